/*
 * Applies a freshly queried message list to ChatActivity, then decides whether to load more
 * history or to prefetch around the current id window. With removeOnly, it keeps just the messages
 * the adapter lacks and merges them through updateMsgInfos. Otherwise it replaces messageList,
 * rebinds the list view, and may schedule a highlight of the first unread message.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

class MessageListRefreshTask extends Task {
    final ChatActivity activity;
    final Boolean removeOnly;
    final List messages;
    final int position;

    MessageListRefreshTask(ChatActivity chatActivity, Boolean bool, List list, int i) {
        this.activity = chatActivity;
        this.removeOnly = bool;
        this.messages = list;
        this.position = i;
    }

    /**
     * Finds the entry whose index matches firstUnreadMsgTime and uses its send id as
     * highlightPosition. It then resets pendingMsgId to -1, so the check in run skips later
     * refreshes.
     */
    private void applyHighlightIndex() {
        ChatActivity chatActivity = this.activity;
        chatActivity.highlightPosition = (int) ((ChatMsgInfo) chatActivity.messageList.get(this.activity.indexOfMsgId(this.activity.firstUnreadMsgTime))).getSendId();
        this.activity.setHighLightPosition();
        this.activity.pendingMsgId = -1;
    }

    @Override
    protected void run() {
        int i = 0;
        if (this.removeOnly.booleanValue()) {
            // Drop messages the adapter already holds
            while (i < this.messages.size()) {
                if (this.activity.chatAdapter.containsMsgId(((ChatMsgInfo) this.messages.get(i)).getMsgId())) {
                    // Removing at i and then decrementing keeps the loop on the element that
                    // shifted into slot i.
                    this.messages.remove(i);
                    i--;
                }
                i++;
            }
            if (this.messages.size() > 0) {
                ChatActivity chatActivity = this.activity;
                chatActivity.updateMsgInfos(true, false, chatActivity.minMsgId, this.activity.maxMsgId, this.messages);
            }
        } else {
            this.activity.messageList = this.messages;
            this.activity.bindListView();
            // The highlight runs 300 ms later through the activity handler, and only when a
            // pending id equals firstUnreadMsgTime.
            if (this.activity.pendingMsgId != ((long) -1) && this.activity.firstUnreadMsgTime == this.activity.pendingMsgId) {
                final MessageListRefreshTask messageListRefreshTask = this;
                this.activity.handler.postDelayed(new Runnable() {
                    public void run() {
                        messageListRefreshTask.applyHighlightIndex();
                    }
                }, 300);
            }
        }
        // A full refresh stops here when position is below maxMsgId - minMsgId. For example, with
        // min 100, max 150 and position 30, it returns. removeOnly runs always continue.
        if (!this.removeOnly.booleanValue() && this.position < this.activity.maxMsgId - this.activity.minMsgId) {
            return;
        }
        // With fewer than 20 messages, history is loaded instead of prefetched. loadHistory gets
        // true only when maxMsgId is below the session's first message id.
        if (this.messages.size() < 20) {
            this.activity.historyLoaded = true;
            if (this.activity.maxMsgId < this.activity.sessionInfo.getFirstMsgId()) {
                this.activity.loadHistory(true);
                return;
            } else {
                this.activity.loadHistory(false);
                return;
            }
        }
        this.activity.historyLoaded = true;
        // Outside app or assistant sessions, 20 ids are prefetched on each side of the window.
        // With min 100 and max 150, the ranges are 80 to 100 and 150 to 170.
        if (!this.activity.isAppOrAssistantSession()) {
            ChatActivity chatActivity2 = this.activity;
            chatActivity2.prefetchMessages(chatActivity2.sessionId, this.activity.minMsgId - 20, this.activity.minMsgId);
            chatActivity2 = this.activity;
            chatActivity2.prefetchMessages(chatActivity2.sessionId, this.activity.maxMsgId, this.activity.maxMsgId + 20);
        }
    }
}
