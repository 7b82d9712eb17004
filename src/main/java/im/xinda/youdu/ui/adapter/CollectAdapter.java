/*
 * Shows a searchable list of collected messages, each row a swipeable SlideLayout with a delete
 * button behind it. getView reuses or inflates a layout per message type, highlights the search
 * keyword in the sender's name, and fills the avatar, collect time and divider. It then calls
 * bindMessage, which renders the content through ChatMsgViewBinder using a read-only ViewConfig
 * shared by all rows. Row taps and delete taps report the position as a string to two separately
 * set listeners. SlideStateListener tracks open rows in openLayouts and openLayout, so opening or
 * dragging one row closes the others.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.SimpleUser;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.ui.lib.library.SlideLayout;
import im.xinda.youdu.ui.widget.HeadPortraitView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import im.xinda.youdu.R;

import app.chat.view.ChatMsgViewBinder;

public class CollectAdapter extends BaseAdapter {
    private Context context;
    private List items;
    private ChatMsgViewBinder.ViewConfig binderConfig;
    /**
     * Empty means no highlighting; setKeyword changes it, and getView copies it into binderConfig
     * each time a row is bound.
     */
    private String keyword = "";
    private OnItemClickListener itemClickListener;
    private OnItemClickListener deleteListener;
    /**
     * Rows currently slid open, kept by SlideStateListener alongside openLayout, which holds the
     * most recently opened row.
     */
    private Set openLayouts = new HashSet();
    public SlideLayout openLayout = null;
    public CollectAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.binderConfig = new ChatMsgViewBinder.ViewConfig();
        binderConfig.imageFlag = ImageLoader.Flag.CHAT_COLLECT;
        // Read-only binder config shared by every row; imageFlag selects the collect image mode.
        binderConfig.readOnly = true;
    }

    /**
     * The position is sent as its decimal string, so 3 becomes "3"; the view argument is not
     * passed on.
     */
    private void dispatchItemClick(int position, View v) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(position + "");
        }
    }

    public List getItems() {
        return items;
    }

    public class CollectHolder {
        public int type;
        TextView nameView;
        TextView timeView;
        TextView deleteButton;
        View divider;
        LinearLayout clickArea;
        HeadPortraitView avatar;
    }

    /**
     * Unlike the chat adapter, type 3 uses the audio binder and type 8 the record binder; type 40
     * shares the file binder, and unknown types fall back to the text binder instead of being
     * skipped.
     */
    public void bindMessage(View view, int position, ChatMsgInfo msg) {
        switch (msg.getMsgType()) {
            case 0:
            case 6:
                ChatMsgViewBinder.bindTextView(context, view, msg, binderConfig);
                break;
            case 1:
                ChatMsgViewBinder.bindImageMessage(context, view, msg, binderConfig);
                break;
            case 2:
                ChatMsgViewBinder.bindFileView(context, view, msg, binderConfig);
                break;
            case 8:
                ChatMsgViewBinder.bindRecordView(context, view, msg, binderConfig);
                break;
            case 9:
                ChatMsgViewBinder.bindVideoView(context, view, msg, binderConfig);
                break;
            case 5:
                ChatMsgViewBinder.bindMixedView(context, view, msg, binderConfig);
                break;
            case 7:
                ChatMsgViewBinder.bindReferenceView(context, view, msg, binderConfig);
                break;
            case 40:
                ChatMsgViewBinder.bindFileView(context, view, msg, binderConfig);
                break;
            case 3:
                ChatMsgViewBinder.bindAudioView(context, view, msg, binderConfig);
                break;
            default:
                ChatMsgViewBinder.bindTextView(context, view, msg, binderConfig);
                break;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for a null list or an out-of-range position instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ChatMsgInfo msg = (ChatMsgInfo) items.get(position);

        CollectHolder holder = null;

        boolean mustCreate = convertView == null;
        if (!mustCreate) {
            holder = (CollectHolder) convertView.getTag();
            mustCreate |= holder == null;
        }
        // Reuse needs a holder whose stored type matches exactly, so types 2 and 40 share a layout
        // but still inflate again when they alternate.
        mustCreate = mustCreate || holder.type != msg.getMsgType();

        if (mustCreate) {
            // Every branch inflates a fresh row with an empty holder, and the holder's fields are
            // filled after the switch. Unknown types get the text layout, matching the fallback in
            // bindMessage.
            switch (msg.getMsgType()) {
                case 0:
                case 6: {
                    CollectHolder hol = new CollectHolder();
                    convertView = View.inflate(context, R.layout.i1, null);
                    convertView.setTag(hol);
                    break;
                }
                case 1: {
                    CollectHolder hol = new CollectHolder();
                    convertView = View.inflate(context, R.layout.g1, null);
                    convertView.setTag(hol);
                    break;
                }
                case 2:
                case 40: {
                    CollectHolder hol = new CollectHolder();
                    convertView = View.inflate(context, R.layout.f1, null);
                    convertView.setTag(hol);
                    break;
                }
                case 8: {
                    CollectHolder hol = new CollectHolder();
                    convertView = View.inflate(context, R.layout.h1, null);
                    convertView.setTag(hol);
                    break;
                }
                case 9: {
                    CollectHolder hol = new CollectHolder();
                    convertView = View.inflate(context, R.layout.j1, null);
                    convertView.setTag(hol);
                    break;
                }
                case 5: {
                    CollectHolder hol = new CollectHolder();
                    convertView = View.inflate(context, R.layout.n1, null);
                    convertView.setTag(hol);
                    break;
                }
                case 7: {
                    CollectHolder hol = new CollectHolder();
                    convertView = View.inflate(context, R.layout.o1, null);
                    convertView.setTag(hol);
                    break;
                }
                case 3: {
                    CollectHolder hol = new CollectHolder();
                    convertView = View.inflate(context, R.layout.k1, null);
                    convertView.setTag(hol);
                    break;
                }
                default: {
                    CollectHolder hol = new CollectHolder();
                    convertView = View.inflate(context, R.layout.i1, null);
                    convertView.setTag(hol);
                    break;
                }
            }

            holder = (CollectHolder) convertView.getTag();
            // Stores the exact message type, not the layout group, for the next reuse check.
            holder.type = ((ChatMsgInfo) items.get(position)).getMsgType();
            holder.nameView = (TextView) convertView.findViewById(R.id.sc);
            holder.timeView = (TextView) convertView.findViewById(R.id.Ug);
            holder.divider = convertView.findViewById(R.id.e9);
            holder.avatar = (HeadPortraitView) convertView.findViewById(R.id.P7);
            holder.avatar.setBorderWidth(1);

            // clickArea and deleteButton come from the swipe row layout and are given new
            // listeners on each bind.
            holder.clickArea = (LinearLayout) convertView.findViewById(R.id.N0);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.Hb);
        }

        ChatMsgInfo curMsg = (ChatMsgInfo) items.get(position);
        // The displayed sender name comes from the org model's user record rather than from the
        // message; UIModel.toSimpleUser supplies the name that gets highlighted.
        UserInfo userInfo = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(curMsg.getSender());
        SimpleUser user = UIModel.toSimpleUser(userInfo);

        // Highlight every occurrence of the search keyword in the sender name
        if (keyword.length() > 0) {
            SpannableStringBuilder ds = new SpannableStringBuilder(user.name);
            // Pattern.quote makes the keyword match literally, and the match is case-sensitive;
            // for example, keyword "n" in "Anna" colors indexes 1 and 2. Each match needs its own
            // span instance, because setting the same span object again moves it.
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher = pattern.matcher(user.name);
            while (matcher.find()) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtils.getColor(
                        R.color.l));
                ds.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.nameView.setText(ds);
        } else {
            holder.nameView.setText(user.name);
        }
        ImageLoader.getInstance().loadHead(holder.avatar, msg.getSender());

        holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        // Shows when the message was collected, not when it was sent.
        holder.timeView.setText(DateUtils.formatDateTime(msg.getCollecTime()));

        // The binder reads the keyword from the shared config, so it has to be set before
        // bindMessage runs.
        binderConfig.keyword = keyword;
        bindMessage(convertView, position, msg);

        // The cast requires every inflated row layout to have a SlideLayout root. A new listener
        // is attached on each bind, and all of them share the adapter's open-row state.
        SlideLayout slide = (SlideLayout) convertView;
        slide.setOnStateChangeListener(new SlideStateListener());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlideLayout) v.getParent()).close();
                CollectAdapter.this.notifyDataSetChanged();
                if (deleteListener != null) {
                    deleteListener.onItemClick(position + "");
                }
            }
        });

        // The lambda captures the position from this bind, so when a recycled row is bound again
        // its listener is replaced with the current position.
        holder.clickArea.setOnClickListener(v -> CollectAdapter.this.dispatchItemClick(position, v));

        return convertView;
    }

    public void setKeyword(String keyword_) {
        this.keyword = keyword_;
    }

    /**
     * Only swaps the list reference and does not refresh the list by itself.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setDeleteListener(OnItemClickListener onItemDeleteListener) {
        deleteListener = onItemDeleteListener;
    }

    // Keeps at most one row slid open at a time
    class SlideStateListener implements SlideLayout.OnStateChangeListener {
        @Override
        public void onOpen(SlideLayout layout) {
            // Records the newly opened row, closes every row previously tracked as open, and then
            // tracks only this row.
            openLayout = layout;
            if (openLayouts.size() > 0) {
                Iterator iter = openLayouts.iterator();
                while (iter.hasNext()) {
                    SlideLayout opened = (SlideLayout) iter.next();
                    opened.close();
                    openLayouts.remove(opened);
                }
            }
            openLayouts.add(layout);
        }

        @Override
        public void onScrollStart(SlideLayout layout) {
            // When a different row starts sliding, the last opened row is closed and the open set
            // is emptied.
            if (openLayout != null && openLayout != layout) {
                openLayout.close();
            }
            if (openLayouts.size() > 0) {
                Iterator iter = openLayouts.iterator();
                while (iter.hasNext()) {
                    SlideLayout opened = (SlideLayout) iter.next();
                    openLayouts.remove(opened);
                }
            }
        }

        @Override
        public void onClose(SlideLayout layout) {
            // Drops the closed row from tracking and empties any remaining entries; openLayout is
            // cleared only if it is this row.
            if (openLayouts.size() > 0) {
                openLayouts.remove(layout);
            }
            if (openLayouts.size() > 0) {
                Iterator iter = openLayouts.iterator();
                while (iter.hasNext()) {
                    SlideLayout opened = (SlideLayout) iter.next();
                    openLayouts.remove(opened);
                }
            }
            if (openLayout == layout) {
                openLayout = null;
            }
        }
    }
}
