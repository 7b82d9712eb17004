/*
 * Feeds a ListView of chat messages. getView picks or reuses a row layout by message type, fills
 * the shared name, avatar, time and divider views, and then bindMessage hands the row to
 * ChatMsgViewBinder for its type-specific content. A single ViewConfig is shared by all rows: it
 * carries this adapter as click listener and the preview image flag, and setItemClickListener
 * stores the outer callback on it. Tappable child views are tagged with their row position during
 * binding, so onClick can turn a tap back into a position and sub-index. Sender-change flags are
 * computed once from the item list at construction.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.ui.widget.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

import app.chat.view.ChatMsgViewBinder;

public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Raw list of ChatMsgInfo; every read casts its elements, so any other element type fails when
     * a row is bound.
     */
    private List items;
    private ChatMsgViewBinder.ViewConfig binderConfig;
    /**
     * One Boolean per item, true where a message's sender differs from the previous message's
     * sender; the first entry is always true.
     */
    private List headerFlags;

    public ChatMessageAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.binderConfig = new ChatMsgViewBinder.ViewConfig();
        binderConfig.clickListener = this;
        binderConfig.imageFlag = ImageLoader.Flag.CHAT_PREVIEW_MORE;
        headerFlags = new ArrayList();
        computeHeaderFlags();
    }

    /**
     * Rebuilds headerFlags from items; an empty list leaves it empty. Example: senders A, A, B
     * give true, false, true.
     */
    private void computeHeaderFlags() {
        headerFlags.clear();
        if (items.size() == 0) {
            return;
        }
        headerFlags.add(true);
        for (int i = 1; i < items.size(); i++) {
            ChatMsgInfo item = (ChatMsgInfo) items.get(i);
            ChatMsgInfo prev = (ChatMsgInfo) items.get(i - 1);
            headerFlags.add(item.getSender() != prev.getSender());
        }
    }

    public class MessageHolder {
        public int type;
        TextView nameView;
        TextView timeView;
        View divider;
        HeadPortraitView avatar;
    }

    /**
     * Routes a row to the binder method for its message type: types 0, 3, 6 and 8 share the text
     * binder, and unknown types are left as inflated. For image, file and video rows the clickable
     * child is first tagged with the position, which onClick reads back.
     */
    public void bindMessage(View view, int position, ChatMsgInfo msg) {
        switch (msg.getMsgType()) {
            case 0:
            case 3:
            case 6:
            case 8:
                ChatMsgViewBinder.bindTextView(context, view, msg, binderConfig);
                break;
            case 1:
                view.findViewById(R.id.image).setTag(R.id.wg, position);
                ChatMsgViewBinder.bindImageMessage(context, view, msg, binderConfig);
                break;
            case 2:
                view.findViewById(R.id.file_layout).setTag(R.id.wg, position);
                ChatMsgViewBinder.bindFileView(context, view, msg, binderConfig);
                break;
            case 9:
                view.findViewById(R.id.video_layout).setTag(R.id.wg, position);
                ChatMsgViewBinder.bindVideoView(context, view, msg, binderConfig);
                break;

            // Mixed messages have two tappable parts; onClick reports image as sub-index 0 and image2 as
            // sub-index 1.
            case 5: {
                view.findViewById(R.id.image).setTag(R.id.wg, position);
                view.findViewById(R.id.image2).setTag(R.id.wg, position);
                ChatMsgViewBinder.bindMixedView(context, view, msg, binderConfig);
                break;
            }

            case 7:
                ChatMsgViewBinder.bindReferenceView(context, view, msg, binderConfig);
                break;
            default:
                break;
        }
    }

    public void setItemClickListener(ChatAdapter.OnItemClickListener onItemClickListener) {
        this.binderConfig.itemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, boxed, rather than the message; callers that need the message
     * must index items.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ChatMsgInfo msg = (ChatMsgInfo) items.get(position);
        MessageHolder holder = null;

        // A recycled row is reused only when it carries a holder whose type equals this message's
        // exact type, so a row built for type 0 is inflated again for type 3 even though both use
        // the same layout.
        boolean mustCreate = convertView == null;
        if (!mustCreate) {
            holder = (MessageHolder) convertView.getTag();
            mustCreate |= holder == null;
        }
        mustCreate = mustCreate || holder.type != msg.getMsgType();

        if (mustCreate) {
            View view = convertView;
            switch (msg.getMsgType()) {
                // Text-like types share one layout; holder.type keeps the exact type for the reuse
                // check above.
                case 0:
                case 3:
                case 6:
                case 8:
                    holder = new MessageHolder();
                    holder.type = msg.getMsgType();
                    view = View.inflate(context, R.layout.y0, null);
                    view.setTag(holder);
                    break;
                case 1:
                    holder = new MessageHolder();
                    holder.type = 1;
                    view = View.inflate(context, R.layout.w0, null);
                    view.setTag(holder);
                    break;
                case 5:
                    holder = new MessageHolder();
                    holder.type = 5;
                    view = View.inflate(context, R.layout.z0, null);
                    view.setTag(holder);
                    break;
                case 2:
                    holder = new MessageHolder();
                    holder.type = 2;
                    view = View.inflate(context, R.layout.v0, null);
                    view.setTag(holder);
                    break;
                case 9:
                    holder = new MessageHolder();
                    holder.type = 9;
                    view = View.inflate(context, R.layout.a1, null);
                    view.setTag(holder);
                    break;
                case 7:
                    holder = new MessageHolder();
                    holder.type = 7;
                    view = View.inflate(context, R.layout.x0, null);
                    view.setTag(holder);
                    break;
                // For an unknown type with no reusable holder, an empty View is returned and
                // nothing is bound.
                default:
                    if (holder == null) {
                        return new View(context);
                    }
            }
            convertView = view;

            // Child views are looked up once per inflation and cached in the holder; the avatar
            // border is set here because it does not change from row to row.
            holder = (MessageHolder) convertView.getTag();
            holder.nameView = (TextView) convertView.findViewById(R.id.sc);
            holder.timeView = (TextView) convertView.findViewById(R.id.Ug);
            holder.divider = convertView.findViewById(R.id.e9);
            holder.avatar = (HeadPortraitView) convertView.findViewById(R.id.P7);
            holder.avatar.setBorderWidth(1);
        }

        ChatMsgInfo curMsg = (ChatMsgInfo) items.get(position);

        holder.nameView.setText(curMsg.getSenderName());
        ImageLoader.getInstance().loadHead(holder.avatar, msg.getSender());
        // The divider is hidden only on the final row, for example row index 4 of a 5-item list.
        holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        holder.timeView.setText(DateUtils.formatDateTime(msg.getSendTime()));

        bindMessage(convertView, position, msg);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        if (binderConfig.itemClickListener == null) {
            return;
        }
        // The tag is the row position written by bindMessage; it is null if the tapped view was
        // never tagged.
        Integer index = (Integer) view.getTag(R.id.wg);
        int id = view.getId();
        // File and video taps pass no view, while image taps pass the tapped view; image2 reports
        // sub-index 1.
        if (id == R.id.file_layout) {
            binderConfig.itemClickListener.onAction(index, 0, null);

        } else if (id == R.id.image) {
            binderConfig.itemClickListener.onAction(index, 0, view);

        } else if (id == R.id.image2) {
            binderConfig.itemClickListener.onAction(index, 1, view);

        } else if (id == R.id.video_layout) {
            binderConfig.itemClickListener.onAction(index, 0, null);
        }
    }
}
