/*
 * Renders chat text messages as left or right bubbles, depending on whether each message is the
 * user's own. getView picks the own or the other-sender layout, reusing a recycled row only when
 * its side and type match. It then sets the avatar and calls bindContent, which parses the text
 * into spans with clickable links at the current font size. fontSize is read from the chat font
 * setting at construction, and applyFontSizeMode changes it and rebinds all rows.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.widget.HeadPortraitView;

import java.util.List;

import im.xinda.youdu.R;

public class TextMessageAdapter extends BaseAdapter {
    private Context context;
    private List items;
    /**
     * A pixel size, applied with COMPLEX_UNIT_PX on every bind.
     */
    private float fontSize;

    public TextMessageAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        fontSize = UIModel.getFontSize(YDApiClient.INSTANCE.getModelManager()
                .getSettingModel().getChatFontSizeMode());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class TextMessageHolder {
        HeadPortraitView avatar;
        TextView contentView;
        TextView timeView;
        public boolean mine;
        public int msgType;
        ProgressBar progressBar;
    }

    /**
     * Null or empty content clears the text so a recycled row shows nothing old; otherwise
     * SpannableStringParser builds the spans, with the message's mine flag passed to it.
     */
    private void bindContent(TextMessageHolder holder, final int i, final ChatMsgInfo msg) {
        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        if (!StringUtils.isEmptyOrNull(msg.getUiTextInfo().getContent())) {
            holder.contentView.setText(new SpannableStringParser().parse(context,
                    msg.getUiTextInfo().getContent(), msg.isMine()));
        } else {
            holder.contentView.setText("");
        }
    }

    public void applyFontSizeMode(int mode) {
        fontSize = UIModel.getFontSize(mode);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ChatMsgInfo msg = (ChatMsgInfo) items.get(i);
        TextMessageHolder holder = null;

        // A recycled view is only reused for the same side and message type
        boolean mustCreate = convertView == null;
        if (!mustCreate) {
            boolean mine = msg.isMine();
            holder = (TextMessageHolder) convertView.getTag();
            // XOR is true when the sides differ, for example an own message landing in a row built
            // for another sender.
            mustCreate |= mine ^ holder.mine;
        }
        mustCreate = mustCreate || holder.msgType != msg.getMsgType();

        if (mustCreate) {
            holder = new TextMessageHolder();
            // msgType is always stored as 0, so a message of any other type never reuses a row.
            holder.msgType = 0;
            holder.mine = msg.isMine();
            View view;
            if (msg.isMine()) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.b0, null);
                // Only the own-message layout is searched for a progress bar; for other rows the
                // field stays null.
                holder.progressBar = (ProgressBar) view.findViewById(R.id.fa);
            } else {
                view = LayoutInflater.from(context).inflate(
                        R.layout.m0, null);
            }
            holder.contentView = (TextView) view.findViewById(R.id.U3);
            holder.avatar = (HeadPortraitView) view
                    .findViewById(R.id.P7);
            holder.timeView = (TextView) view.findViewById(R.id.sc);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (TextMessageHolder) convertView.getTag();
        }
        // Hidden only in other senders' rows; in both layouts this view is found by id sc.
        if (!msg.isMine()) {
            holder.timeView.setVisibility(View.GONE);
        }

        // Runs only for own messages, whose rows were built from the own-message layout because of
        // the side check above.
        if (msg.isMine())
            holder.progressBar.setVisibility(View.GONE);

        ImageLoader.getInstance().loadHead(holder.avatar, msg.getSender());
        // Sender 0 gets a fixed drawable in place of a loaded head; other senders load theirs
        // through ImageLoader.
        if (msg.getSender() == 0) {
            holder.avatar.setImageDrawable(ResourceUtils.getDrawable(R.drawable.n1));
        } else {
            ImageLoader.getInstance().loadHead(holder.avatar, msg.getSender());
        }

        bindContent(holder, i, msg);
        return convertView;
    }
}
