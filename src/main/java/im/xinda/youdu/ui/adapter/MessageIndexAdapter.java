/*
 * Shows message search results as rows with a highlighted match, a send time, the sender's
 * organisation name and the sender's avatar. The list is kept by reference and can be swapped with
 * setItems. Each MessageIndexInfo is bound in getView, which looks up the sender's UserInfo
 * through the client's org model to fill the organisation text. Text styling is applied once when
 * a row is inflated; the per-row data is applied on every bind.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.widget.HeadPortraitView;

import java.util.List;

import im.xinda.youdu.R;

public class MessageIndexAdapter extends BaseAdapter {
    private Context context;
    private List items;

    public MessageIndexAdapter(Context context, List items) {
        this.context = context;
        // Keeps the caller's list itself, so changes the caller makes to it appear here once the
        // view is refreshed.
        this.items = items;
    }

    @Override
    public MessageIndexInfo getItem(int position) {
        return (MessageIndexInfo) items.get(position);
    }

    /**
     * Only swaps the reference. It does not call notifyDataSetChanged, so rows show the new data
     * after that is called.
     */
    public void setItems(List data) {
        this.items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder messageViewHolder;
        if (convertView == null) {
            messageViewHolder = new MessageViewHolder();
            // Inflated without a parent, so the root layout parameters of item_message_index are
            // not applied from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_index, null);
            messageViewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            // The colours and sizes are set only at inflation. No bind changes them, so recycled
            // rows keep the same style.
            messageViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.black01));
            messageViewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageViewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            messageViewHolder.orgText = (TextView) convertView.findViewById(R.id.key);
            messageViewHolder.orgText.setTextColor(context.getResources().getColor(R.color.gray08));
            messageViewHolder.orgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageViewHolder.iconView = (ImageView) convertView.findViewById(R.id.search_tag);
            messageViewHolder.avatar = (HeadPortraitView) convertView.findViewById(R.id.search_portrait);
            messageViewHolder.hiddenText = (TextView) convertView.findViewById(R.id.all_hidden_tip);
            // The hidden-tip text and tag icon are hidden here once. getView never shows them, so
            // they stay hidden on reuse.
            messageViewHolder.hiddenText.setVisibility(View.GONE);
            messageViewHolder.iconView.setVisibility(View.GONE);
            convertView.setTag(messageViewHolder);
        } else {
            messageViewHolder = (MessageViewHolder) convertView.getTag();
        }
        MessageIndexInfo messageIndexInfo = (MessageIndexInfo) items.get(position);
        // Looks up the sender by id to get the organisation name below. The same sender id also
        // drives the avatar load.
        UserInfo sender = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(messageIndexInfo.getSender());
        // Builds the title from the indexed key text and its match position, so the matched part
        // is highlighted.
        messageViewHolder.titleText.setText(DisplayUtils.buildHighlightText(messageIndexInfo.getKey(), messageIndexInfo.getMatchPlace()));
        // The send time is formatted by DateUtils.formatDateTime.
        messageViewHolder.timeText.setText(DateUtils.formatDateTime(messageIndexInfo.getTime()));
        messageViewHolder.orgText.setText(UIModel.getOrgDisplayName(sender));
        // The avatar is loaded by sender id. Because this runs on every bind, a recycled row gets
        // the new sender's picture.
        ImageLoader.getInstance().loadHead(messageViewHolder.avatar, messageIndexInfo.getSender());
        return convertView;
    }

    class MessageViewHolder {
        TextView titleText;
        ImageView iconView;
        TextView timeText;
        TextView orgText;
        HeadPortraitView avatar;
        TextView hiddenText;
    }

}
