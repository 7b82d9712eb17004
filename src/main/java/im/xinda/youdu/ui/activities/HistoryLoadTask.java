/*
 * Applies a loaded batch of history messages to ChatActivity and always sets historyLoaded.
 * Whether anchorMsgId is zero decides how the batch moves the activity's message-id window.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

class HistoryLoadTask extends Task {
    final ChatActivity activity;
    final List messages;
    final long anchorMsgId;

    HistoryLoadTask(ChatActivity chatActivity, List list, long j) {
        this.activity = chatActivity;
        this.messages = list;
        this.anchorMsgId = j;
    }

    @Override
    protected void run() {
        this.activity.historyLoaded = true;
        if (this.messages.size() == 0) {
            // With an empty batch and no anchor, only isReferenceShown is set. With an anchor,
            // maxMsgId falls back to the session's first message id and history loads again.
            if (this.anchorMsgId == 0) {
                this.activity.isReferenceShown = true;
            } else {
                this.activity.maxMsgId = this.activity.sessionInfo.getFirstMsgId();
                this.activity.loadHistory(true);
            }
        } else if (this.anchorMsgId == 0) {
            // Example: if the first message has id 50, minMsgId becomes 49.
            this.activity.minMsgId = ((ChatMsgInfo) this.messages.get(0)).getMsgId() - 1;
            this.activity.updateMsgInfos(false, false, this.activity.minMsgId, this.activity.maxMsgId, this.messages);
        } else {
            List list = this.messages;
            this.activity.maxMsgId = ((ChatMsgInfo) list.get(list.size() - 1)).getMsgId();
            this.activity.updateMsgInfos(false, true, this.activity.minMsgId, this.activity.maxMsgId, this.messages);
        }
    }
}
