/*
 * Shows system messages, broadcasts or SMS in a RecyclerView, with the row content chosen by type,
 * and handles read state, multi-selection and a long-press menu. items holds UISystemMsgInfo
 * objects ordered by msgId descending, with an optional fake item at the end that renders as a
 * loading placeholder. A row click either toggles selection while multiMode is on, or marks the
 * message read and opens its detail screen. Several steps cast context to
 * SystemAndBroadcastActivity to report reads, show the selection bar, refresh the menu and signal
 * that the last row was bound, so the adapter must be created with that activity.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UISystemMsgInfo;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.SystemAndBroadcastActivity;
import im.xinda.youdu.ui.dialog.ListDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.chat.view.AppNavigator;
import im.xinda.youdu.R;

public class SystemBroadcastAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Real messages use the message layout and fake items the placeholder layout, as chosen by
     * getItemViewType.
     */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_PLACEHOLDER = 1;

    private Context context;
    private SystemAndBroadcastActivity.Type type;
    private List items;
    private boolean multiMode;
    /**
     * Ids of selected messages, and those among them that were unread when selected.
     */
    private HashSet selectedIds, unreadSelectedIds;
    /**
     * Handler bound to the thread that builds the adapter, used to delay a row refresh after
     * marking it read.
     */
    private Handler handler = new Handler();

    public SystemBroadcastAdapter(Context context, SystemAndBroadcastActivity.Type type, List items) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_MESSAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_system_msg_layout, viewGroup, false);
            MessageViewHolder messageViewHolder = new MessageViewHolder(view);
            return messageViewHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.message_placeholder, viewGroup, false);
            PlaceholderViewHolder placeholderViewHolder = new PlaceholderViewHolder(view);
            return placeholderViewHolder;
        }
    }

    /**
     * Returns null for positions outside items instead of throwing; getItemId then falls back to
     * 0.
     */
    public UISystemMsgInfo getMessageAt(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return (UISystemMsgInfo) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        UISystemMsgInfo msg = getMessageAt(position);
        if (msg != null) {
            return msg.getMsgId();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows carry no data, so nothing is bound for them.
        if (isFakeItem(position)) {
            return;
        } else {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            UISystemMsgInfo item = (UISystemMsgInfo) items.get(position);

            messageViewHolder.container.setOnClickListener(this);
            // The container and the item layout both carry the message under item_tag for onClick;
            // the item layout also carries the plain text under text_tag for the Copy menu entry.
            messageViewHolder.container.setTag(R.id.item_tag, item);
            SpannableStringBuilder msg = UIModel.getSystemText(context, ((UISystemMsgInfo) items.get(position)).getContent());
            // Background and check box depend on multiMode, so after switching mode the rows must
            // be rebound to show the change.
            messageViewHolder.itemLayout.setBackgroundResource(multiMode ? R.drawable.selectable_item_background2 : R.drawable.selectable_item_background);
            messageViewHolder.itemLayout.setOnClickListener(this);
            messageViewHolder.itemLayout.setOnLongClickListener(this);
            messageViewHolder.itemLayout.setTag(R.id.item_tag, item);
            messageViewHolder.itemLayout.setTag(R.id.text_tag, msg.toString());
            messageViewHolder.contentText.setText(msg);
            messageViewHolder.unreadDot.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
            String title = item.getTitle();
            SpannableStringBuilder spannable = new SpannableStringBuilder(title);
            new SpannableStringParser().parse(context, title, spannable);
            messageViewHolder.titleText.setText(spannable);
            messageViewHolder.checkBox.setVisibility(multiMode ? View.VISIBLE : View.GONE);
            if (multiMode) {
                // isSelected reads selectedIds, which exists only in multi mode; the guard keeps
                // this call within that case.
                messageViewHolder.checkBox.setImageBitmap(isSelected(item.getMsgId()) ?
                        ChatViewUtils.INSTANCE.getSmsIcon() :
                        ChatViewUtils.INSTANCE.getDialIcon());
            }
            messageViewHolder.timeText.setText(DateUtils.formatDateTimeOptional(item.getTime(), true));
            // Only broadcasts look up the sender in the org model and fill the sender and
            // receivers lines; the visibility settings below hide those lines for other types.
            if (type == SystemAndBroadcastActivity.Type.Broadcast) {
                UserInfo user = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(item.getGid());
                messageViewHolder.orgText.setText(ResourceUtils.getFormattedString(R.string.sender_format, UIModel.getOrgDisplayName(user)));
                messageViewHolder.receiveText.setText(ResourceUtils.getFormattedString(R.string.receivers_format, item.getReceiveString()));
            }


            // The receiver layout shows for every type but Broadcast, the org and receive texts
            // only for Broadcast, and the sender icon only for Sms.
            messageViewHolder.receiverLayout.setVisibility(type != SystemAndBroadcastActivity.Type.Broadcast ? View.VISIBLE : View.GONE);
            messageViewHolder.receiveText.setVisibility(type != SystemAndBroadcastActivity.Type.Broadcast ? View.GONE : View.VISIBLE);
            messageViewHolder.orgText.setVisibility(type != SystemAndBroadcastActivity.Type.Broadcast ? View.GONE : View.VISIBLE);
            messageViewHolder.senderIcon.setVisibility(type != SystemAndBroadcastActivity.Type.Sms ? View.GONE : View.VISIBLE);

            // 如果当前是短信类型，取出Gid和自己Gid 进行匹配
            if (type == SystemAndBroadcastActivity.Type.Sms) {
                long selfGid = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid();

                long gid = item.getGid();
                UserInfo myInfo = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(selfGid);
                // A message counts as sent by this user when its gid is the own gid or its from
                // value equals the own mobile number; e.g. own mobile "123" and from "123" give
                // the send icon.
                if (gid == selfGid || (myInfo.getMobile() != null && myInfo.getMobile().equals(item.getFrom()))) {
                    messageViewHolder.senderIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.send));
                } else {
                    // Incoming SMS replace the parsed title set above with the raw from value.
                    messageViewHolder.titleText.setText(item.getFrom());
                    messageViewHolder.senderIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.receive));
                }
            }
            // Binding the last position tells the activity the end was reached; this only happens
            // when the last item is a real message, since placeholder rows return before this
            // point.
            if (position == this.getItemCount() - 1) {
                ((SystemAndBroadcastActivity) context).onScolledEnd();
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return isFakeItem(position) ? TYPE_PLACEHOLDER : TYPE_MESSAGE;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView contentText, titleText, timeText, orgText, extraText, receiveText;
        ImageView unreadDot, checkBox, senderIcon;
        LinearLayout itemLayout, receiverLayout;
        View container;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.check_box);
            this.container = itemView.findViewById(R.id.container);
            this.itemLayout = itemView.findViewById(R.id.item_layout);
            this.contentText = itemView.findViewById(R.id.content_text);
            this.titleText = itemView.findViewById(R.id.title_text);
            this.unreadDot = itemView.findViewById(R.id.unread_dot);
            this.receiveText = itemView.findViewById(R.id.receive_text);
            this.timeText = itemView.findViewById(R.id.time_text);
            this.orgText = itemView.findViewById(R.id.org_text);
            this.senderIcon = itemView.findViewById(R.id.sender_icon);
            this.receiverLayout = itemView.findViewById(R.id.receiver_layout);
            this.extraText = itemView.findViewById(R.id.extra_text);
        }
    }

    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    /**
     * Inserts one message where msgId descending order is kept, ignoring an id already present;
     * e.g. ids [9, 7, 3] and new id 5: the scan passes 9 and 7, stops at index 2, and the list
     * becomes [9, 7, 5, 3].
     */
    public void addMessage(UISystemMsgInfo msg) {
        if (containsMessage(msg.getMsgId())) {
            return;
        }
        // items are sorted by msgId in descending order
        int insertPos = 0;
        // Linear scan to the first item whose id is not greater than the new one; a new smallest
        // id ends at items.size() and is appended.
        while (insertPos < items.size() && ((UISystemMsgInfo) items.get(insertPos)).getMsgId() > msg.getMsgId()) {
            insertPos++;
        }
        if (insertPos == items.size() || ((UISystemMsgInfo) items.get(insertPos)).getMsgId() != msg.getMsgId())
            insertItem(insertPos, msg);
    }

    /**
     * With an empty list the messages are appended in the given order with one full refresh, so
     * they must already be sorted by msgId descending; otherwise each goes through addMessage,
     * which places it in order and skips duplicates one by one.
     */
    public void addMessages(List messages) {
        if (items.size() == 0) {
            for (int i = 0; i < messages.size(); i++) {
                items.add(messages.get(i));
            }
            notifyDataSetChanged();
        } else {
            Iterator i = messages.iterator();
            while (i.hasNext()) {
                UISystemMsgInfo event = (UISystemMsgInfo) i.next();
                addMessage(event);
            }
        }
    }

    /**
     * Removes the message with this id if present; an unknown id is ignored.
     */
    public void removeItem(long msgId) {
        int removePos = indexOfMessage(msgId);
        if (removePos != -1) {
            notifyItemRemoved(removePos);
            items.remove(removePos);
        }
    }

    private void insertItem(int pos, UISystemMsgInfo msg) {
        items.add(pos, msg);
        notifyItemInserted(pos);
    }

    private void refreshItem(final int pos) {
        notifyItemChanged(pos);
    }

    public boolean containsMessage(long msgId) {
        return indexOfMessage(msgId) != -1;
    }

    public long getFirstItemId() {
        return getItemId(0);
    }

    /**
     * Linear search by msgId, giving -1 when absent; containsMessage, removeItem, select, unselect
     * and the read marking all rely on it.
     */
    public int indexOfMessage(long msgId) {
        for (int i = 0; i < items.size(); i++) {
            if (((UISystemMsgInfo) items.get(i)).getMsgId() == msgId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only a message still in the list and still new is changed: its flag is cleared, the activity
     * is told the id, and the row is redrawn 300 ms later at the position found now.
     */
    private void markItemRead(UISystemMsgInfo item) {
        int pos = indexOfMessage(item.getMsgId());
        if (pos == -1) {
            return;
        }
        if (item.isNew()) {
            item.setIsNew(false);
            ((SystemAndBroadcastActivity) context).addReadMsg(item.getMsgId());
            handler.postDelayed(() -> {
                refreshItem(pos);
            }, 300L);
        }
    }

    /**
     * Clears the new flag of each listed id that is present and unread, then sends one range
     * notification from the lowest to the highest changed position; e.g. changes at 2 and 5 give
     * notifyItemRangeChanged(2, 4), which also rebinds rows 3 and 4.
     */
    public void markItemsRead(List<Long> msgids) {
        boolean changed = false;
        int startPos = -1;
        int endPos = -1;
        for (long msgid : msgids) {
            int pos = indexOfMessage(msgid);
            if (pos != -1 && ((UISystemMsgInfo) items.get(pos)).isNew()) {
                ((UISystemMsgInfo) items.get(pos)).setIsNew(false);
                changed = true;
                startPos = startPos == -1 ? pos : Math.min(startPos, pos);
                endPos = endPos == -1 ? pos : Math.max(endPos, pos);
            }
        }
        if (changed) {
            notifyItemRangeChanged(startPos, endPos - startPos + 1);
        }
    }

    /**
     * Entering multi mode starts both selection sets empty; leaving sets them to null, which is
     * why isSelected and the selection methods are only valid in multi mode.
     */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        if (multiMode) {
            selectedIds = new HashSet<>();
            unreadSelectedIds = new HashSet<>();
        } else {
            selectedIds = null;
            unreadSelectedIds = null;
        }
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    // shows or hides the placeholder item at the end of the list
    public void setShowLoadingMore(boolean show) {
        if (show) {
            if (items.size() != 0 && ((UISystemMsgInfo) items.get(items.size() - 1)).isFake()) {
                return;
            }
            UISystemMsgInfo fakeItem = new UISystemMsgInfo();
            fakeItem.setFake(true);
            items.add(fakeItem);
            notifyItemInserted(items.size() - 1);
        } else if (items.size() > 0 && ((UISystemMsgInfo) items.get(items.size() - 1)).isFake()) {
            notifyItemRemoved(items.size() - 1);
            items.remove(items.size() - 1);
        }
    }

    /**
     * Indexes items directly, so position must be within range.
     */
    public boolean isFakeItem(int position) {
        return ((UISystemMsgInfo) items.get(position)).isFake();
    }

    public boolean isSelected(long msgId) {
        return selectedIds.contains(msgId);
    }

    public boolean isAllSelected() {
        // Full selection means as many selected ids as items in the list; outside multi mode it is
        // always false.
        return multiMode && selectedIds.size() == items.size();
    }

    /**
     * pos must index the message in items; an unread message is also recorded in
     * unreadSelectedIds.
     */
    public void addSelection(long msgId, int pos) {
        selectedIds.add(msgId);
        if (((UISystemMsgInfo) items.get(pos)).isNew()) {
            unreadSelectedIds.add(msgId);
        }
    }

    public void removeSelection(long msgId) {
        selectedIds.remove(msgId);
        unreadSelectedIds.remove(msgId);
    }

    public void select(long msgId) {
        // The first selection shows the activity's selection bar, and reaching full selection
        // below refreshes the options menu.
        if (selectedIds.size() == 0) {
            ((SystemAndBroadcastActivity) context).setShowMoreBar(true);
        }
        int pos = indexOfMessage(msgId);
        addSelection(msgId, pos);
        if (pos != -1) {
            notifyItemChanged(pos);
        }
        if (isAllSelected()) {
            ((SystemAndBroadcastActivity) context).invalidateOptionsMenu();
        }
    }

    public void unselect(long msgId) {
        // Checked before removal, since afterwards the selection no longer matches the whole list
        // and the menu refresh would be skipped.
        if (isAllSelected()) {
            ((SystemAndBroadcastActivity) context).invalidateOptionsMenu();
        }
        removeSelection(msgId);
        int pos = indexOfMessage(msgId);
        if (pos != -1) {
            notifyItemChanged(pos);
        }
        // Removing the last selection hides the selection bar again.
        if (selectedIds.size() == 0) {
            ((SystemAndBroadcastActivity) context).setShowMoreBar(false);
        }
    }

    /**
     * Copies the ids into a new list in HashSet iteration order, not list order.
     */
    public ArrayList getSelectedIdList() {
        ArrayList list = new ArrayList<>();
        for (long msgId : (HashSet<Long>) selectedIds) {
            list.add(msgId);
        }
        return list;
    }

    /**
     * Returns the live set, which is null outside multi mode.
     */
    public HashSet getSelectedIds() {
        return selectedIds;
    }

    public HashSet getUnreadSelectedIds() {
        return unreadSelectedIds;
    }

    /**
     * Handles the delete confirmation: the "/out_side" value returns without dismissing, and only
     * the first entry, the confirmation text, deletes the message through the message model by
     * session and msg id; the list itself is not changed here.
     */
    private static void confirmDelete(ListDialog dialog, List menuItems, View view, String menuItem) {
        if (menuItem.equals("/out_side"))
            return;
        dialog.dismiss();
        if (menuItems.get(0).equals(menuItem)) {
            UISystemMsgInfo uiMsg = (UISystemMsgInfo) view.getTag(R.id.item_tag);
            YDApiClient.INSTANCE.getModelManager().getMsgModel().deleteMessageInfo(uiMsg.getSessionId(), uiMsg.getMsgId());
        }
    }

    private void onItemMenuChosen(ListDialog dialog, View view, String menuItem) {
        if (menuItem.equals("/out_side"))
            return;
        dialog.dismiss();
        // Entries are matched by their localized text, so these strings must stay the same as
        // those built in onLongClick.
        if (menuItem.equals(ResourceUtils.getFormattedString(R.string.copy))) {
            // copy the clicked content
            String msgContent = (String) view.getTag(R.id.text_tag);
            // Copies the plain message text stored under text_tag at bind time, then shows a hint
            // through the BaseActivity context.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(msgContent);
            ((BaseActivity) context).showHint(ResourceUtils.getFormattedString(R.string.copied), true);
        } else if (menuItem.equals(ResourceUtils.getFormattedString(R.string.multi_select))) {
            // enter editing mode for multiple select
            UISystemMsgInfo uiMsgInfo = (UISystemMsgInfo) view.getTag(R.id.item_tag);
            ((SystemAndBroadcastActivity) context).setMultiMode(true, uiMsgInfo);
        } else if (menuItem.equals(ResourceUtils.getFormattedString(R.string.delete))) {
            // delete this message
            List strings = new ArrayList();
            // Opens a second dialog with a single confirmation entry, handled by confirmDelete
            // with the same long-pressed view.
            strings.add(ResourceUtils.getFormattedString(R.string.delete_confirm));
            ListDialog listDialog = new ListDialog(context, strings);
            listDialog.setItemClickListener((String item) -> {
                confirmDelete(listDialog, strings, view, item);
            });
            listDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        UISystemMsgInfo item = (UISystemMsgInfo) v.getTag(R.id.item_tag);
        int id = v.getId();
        // Both the container and the item layout act as the row click; other views with this
        // listener do nothing here.
        if (id == R.id.container || id == R.id.item_layout) {
            if (multiMode) {
                long msgId = item.getMsgId();
                if (isSelected(msgId)) {
                    unselect(msgId);
                } else {
                    select(msgId);
                }
            } else {
                markItemRead(item);
                // Any type other than System and Sms opens the broadcast detail; System and Sms
                // open the system detail with 0 or 1 respectively, using from as the title when
                // the title is empty.
                if (type != SystemAndBroadcastActivity.Type.System && type != SystemAndBroadcastActivity.Type.Sms) {
                    AppNavigator.showBroadcastDetail(context, item.getGid(), item.getTitle(), item.getContent(),
                            DateUtils.formatDateTimeOptional(item.getTime(), true), item.getReceiveString(), 1);
                } else {
                    AppNavigator.showSystemMsgDetail(context, type == SystemAndBroadcastActivity.Type.System ? 0 : 1,
                            StringUtils.isEmptyOrNull(item.getTitle()) ? item.getFrom() : item.getTitle(),
                            item.getContent(), DateUtils.formatDateTimeOptional(item.getTime(), true));
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // In multi mode a long press is consumed without a menu; otherwise only the item layout
        // opens the Copy, Delete and Multi-select menu.
        if (multiMode) {
            return true;
        }
        if (v.getId() == R.id.item_layout) {
            List items = new ArrayList();

            items.add(ResourceUtils.getFormattedString(R.string.copy));
            items.add(ResourceUtils.getFormattedString(R.string.delete));
            items.add(ResourceUtils.getFormattedString(R.string.multi_select));

            ListDialog dialog = new ListDialog(context, items);
            dialog.setItemClickListener((String item) -> {
                onItemMenuChosen(dialog, v, item);
            });
            dialog.show();
        }
        return true;
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the notifications above.
     */
    public List getItems() {
        return items;
    }
}
