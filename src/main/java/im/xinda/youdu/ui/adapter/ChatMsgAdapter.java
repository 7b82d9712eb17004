/*
 * Turns a list of chat messages into list rows, picking a row layout from each message's numeric
 * type. A recycled row is reused only when its holder records the same type. getView fills the
 * header views shared by all layouts (sender name, avatar, send time, divider) and then passes the
 * row to bindMessage. bindMessage tags the clickable child views with the row position and hands
 * type-specific binding to ChatViewBinder, using one shared options object. Clicks on those
 * children return to onClick, which reads the position tag and forwards an action code to the
 * listener given to setActionListener; while no listener is set, clicks are ignored.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.utils.TimeUtils;
import im.xinda.youdu.ui.widget.AsyImageButton;
import im.xinda.youdu.ui.widget.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatViewBinder;

import im.xinda.youdu.R;

public class ChatMsgAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Caches one row's child views; msgType records which layout was inflated, so getView can tell
     * whether a recycled row fits a new message.
     */
    public class ChatViewHolder {
        TextView nameText;
        TextView timeText;
        HeadPortraitView avatar;
        View divider;
        public int msgType;
    }

    private List messages;
    private Context context;
    /**
     * Holds one Boolean per message, true where the sender differs from the previous message's
     * sender; the first entry is always true. For example, senders A, A, B give true, false, true.
     */
    private List dividerFlags;
    /**
     * The same options object goes to every ChatViewBinder call and carries this adapter as click
     * listener, the preview image load flag and the outside callback.
     */
    private ChatViewBinder.BindOptions actionHelper;

    public ChatMsgAdapter(Context context, List messages) {
        this.context = context;
        this.messages = messages;
        actionHelper = new ChatViewBinder.BindOptions();
        actionHelper.clickListener = this;
        actionHelper.loadFlag = ImageLoader.Flag.CHAT_PREVIEW_MORE;
        dividerFlags = new ArrayList();
        // The flags are computed only here, so they match the list as it was at construction.
        computeDividers();
    }

    private void computeDividers() {
        dividerFlags.clear();
        // An empty list leaves the flag list empty, with no leading true.
        if (messages.size() == 0)
            return;
        dividerFlags.add(true);

        for (int i = 1; i < messages.size(); i++) {
            dividerFlags.add(((ChatMsgInfo) messages.get(i)).getSender() != ((ChatMsgInfo) messages.get(i - 1))
                    .getSender());
        }
    }

    public void setActionListener(ChatAdapter.ItemActionListener listener) {
        this.actionHelper.adapterCallback = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the message at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsgInfo info = (ChatMsgInfo) messages.get(position);
        ChatViewHolder viewHolder = null;

        // A recycled view is reused only if it carries a ChatViewHolder whose msgType matches the
        // message. Example: a recycled image row (type 1) offered for a voice message (type 2)
        // causes the voice layout to be inflated.
        boolean needsInflate = (convertView == null);
        if (!needsInflate) {
            viewHolder = (ChatViewHolder) convertView.getTag();
            if (viewHolder == null) {
                needsInflate = true;
            }
        }
        if (!needsInflate) {
            needsInflate = viewHolder.msgType != info.getMsgType();
        }
        if (needsInflate) {
            // Types 0, 3, 6, 8 and any unlisted type share the text layout; the default branch
            // stores the real type, so only rows of that same type reuse it.
            switch (info.getMsgType()) {
            case 0:
            case 3:
            case 6:
            case 8:
                viewHolder = new ChatViewHolder();
                viewHolder.msgType = info.getMsgType();
                convertView = View.inflate(context, R.layout.item_chat_preview_text, null);
                convertView.setTag(viewHolder);
                break;
            case 1:
                viewHolder = new ChatViewHolder();
                viewHolder.msgType = 1;
                convertView = View.inflate(context, R.layout.item_chat_preview_image, null);
                convertView.setTag(viewHolder);
                break;
            case 2:
                viewHolder = new ChatViewHolder();
                viewHolder.msgType = 2;
                convertView = View.inflate(context, R.layout.item_chat_preview_voice, null);
                convertView.setTag(viewHolder);
                break;
            case 5:
                viewHolder = new ChatViewHolder();
                viewHolder.msgType = 5;
                convertView = View.inflate(context, R.layout.item_chat_preview_photo, null);
                convertView.setTag(viewHolder);
                break;
            case 7:
                viewHolder = new ChatViewHolder();
                viewHolder.msgType = 7;
                convertView = View.inflate(context, R.layout.item_chat_preview_link, null);
                convertView.setTag(viewHolder);
                break;
            case 9:
                viewHolder = new ChatViewHolder();
                viewHolder.msgType = 9;
                convertView = View.inflate(context, R.layout.item_chat_preview_file, null);
                convertView.setTag(viewHolder);
                break;
            default:
                viewHolder = new ChatViewHolder();
                viewHolder.msgType = info.getMsgType();
                convertView = View.inflate(context, R.layout.item_chat_preview_text, null);
                convertView.setTag(viewHolder);
                break;
            }
            // Reads back the holder that was just attached as the tag, so the lookups below fill
            // the new holder.
            viewHolder = (ChatViewHolder) convertView.getTag();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.send_time_text);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.avatar = (HeadPortraitView) convertView.findViewById(R.id.head_portrait);
            // Every inflated layout must contain name_text, send_time_text, divider and
            // head_portrait, because these holder fields are used below with no null check.
            viewHolder.avatar.setBorderWidth(1);
        }

        ChatMsgInfo msg = (ChatMsgInfo) messages.get(position);
        viewHolder.nameText.setText(msg.getSenderName());
        ImageLoader.getInstance().loadHead(viewHolder.avatar, info.getSender());
        // Only the last row hides its divider; with three messages, position 2 gets GONE and
        // positions 0 and 1 stay visible.
        viewHolder.divider.setVisibility(position == messages.size() - 1 ? View.GONE
                : View.VISIBLE);
        viewHolder.timeText.setText(TimeUtils.getNormalTimeString(info.getSendTime()));

        // Runs for reused rows as well, so the position tags on child views are rewritten for the
        // current position.
        bindMessage(convertView, position, info);

        return convertView;
    }

    /**
     * Only the image, voice, photo and file types set an item_tag position, on the views that
     * onClick handles. The text and link types set none, and unlisted types bind nothing beyond
     * the header.
     */
    public void bindMessage(View view, int position, ChatMsgInfo info) {
        switch (info.getMsgType()) {
        case 0:
        case 3:
        case 6:
        case 8:
            ChatViewBinder.bindTextMsg(context, view, info, actionHelper);
            break;
        case 1:
            ImageView msgImage = (ImageView) view.findViewById(R.id.msg_image);
            msgImage.setTag(R.id.item_tag, position);
            ChatViewBinder.bindImageMsg(context, view, info, actionHelper);
            break;
        case 2:
            LinearLayout voiceLayout = (LinearLayout) view.findViewById(R.id.voice_layout);
            voiceLayout.setTag(R.id.item_tag, position);
            ChatViewBinder.bindVoiceMsg(context, view, info, actionHelper);
            break;
        case 5:
            ImageView previewImage = (ImageView) view.findViewById(R.id.msg_image);
            previewImage.setTag(R.id.item_tag, position);
            ImageView closeImage = (ImageView) view.findViewById(R.id.close_image);
            closeImage.setTag(R.id.item_tag, position);
            ChatViewBinder.bindPhotoMsg(context, view, info, actionHelper);
            break;
        case 7:
            ChatViewBinder.bindLinkMsg(context, view, info, actionHelper);
            break;
        case 9:
            AsyImageButton cancelButton = (AsyImageButton) view.findViewById(R.id.cancel_button);
            cancelButton.setTag(R.id.item_tag, position);
            ChatViewBinder.bindFileMsg(context, view, info, actionHelper);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (actionHelper.adapterCallback == null)
            return;
        // Reads the position that bindMessage stored under item_tag on the clicked view.
        Integer position = (Integer) v.getTag(R.id.item_tag);

        int id = v.getId();
        // Voice, image and cancel clicks send action 0, and close_image sends action 1. Image and
        // close pass the view, while voice and cancel pass null; any other id does nothing.
        if (id == R.id.voice_layout) {
            actionHelper.adapterCallback.onItemAction(position, 0, null);
        } else if (id == R.id.msg_image) {
            actionHelper.adapterCallback.onItemAction(position, 0, v);
        } else if (id == R.id.close_image) {
            actionHelper.adapterCallback.onItemAction(position, 1, v);
        } else if (id == R.id.cancel_button) {
            actionHelper.adapterCallback.onItemAction(position, 0, null);
        }
    }
}
