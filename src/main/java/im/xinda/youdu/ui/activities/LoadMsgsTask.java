/*
 * Records a history load in ChatActivity. It re-enables history loading, moves minMsgId or
 * maxMsgId to the edge of the batch, and passes the batch to updateMsgInfos. fromId 0 works on the
 * minMsgId side and sets reachedOldest when empty; any other fromId works on the maxMsgId side.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

class LoadMsgsTask extends Task {

    private final long fromId;
    private final List msgs;
    private final ChatActivity chatActivity;

    LoadMsgsTask(ChatActivity chatActivity, List msgs, long fromId) {
        this.chatActivity = chatActivity;
        this.msgs = msgs;
        this.fromId = fromId;
    }

    @Override
    protected void run() {
        // Set first, so another load may start whatever the outcome below.
        chatActivity.canLoadHistory = true;
        if (msgs.size() == 0) {
            // With fromId 0, an empty result only sets reachedOldest.
            if (fromId == 0L) {
                chatActivity.reachedOldest = true;
            }
            else {
                // An empty batch at a nonzero fromId sets maxMsgId to the session's first message
                // id and starts loadHistory(true).
                chatActivity.maxMsgId = chatActivity.sessionInfo.getFirstMsgId();
                chatActivity.loadHistory(true);
            }
        }
        else {
            if (fromId == 0L) {
                // One below the batch's first id, e.g. first id 120 gives minMsgId 119.
                chatActivity.minMsgId = ((ChatMsgInfo) msgs.get(0)).getMsgId() - 1L;
            }
            else {
                chatActivity.maxMsgId = ((ChatMsgInfo) msgs.get(msgs.size() - 1)).getMsgId();
            }
            // The second argument is true only for a nonzero fromId; both window bounds are passed
            // after the update above.
            chatActivity.updateMsgInfos(false, fromId != 0L, chatActivity.minMsgId, chatActivity.maxMsgId, msgs);
        }
    }
}
