/*
 * Looks up one message by id in the activity's current session, then posts HighlightMessageTask
 * with the result to the main executor. That task either jumps to the message or reports it
 * missing.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;

class FetchMessageTask extends Task {

    final long msgId;
    final ChatActivity chatActivity;

    FetchMessageTask(ChatActivity chatActivity, long msgId) {
        this.chatActivity = chatActivity;
        this.msgId = msgId;
    }

    @Override
    public void run() {
        // Queries from msgId - 1 to msgId and takes element 0; for example, msgId 500 queries 499
        // to 500. A null result is passed on as is.
        MessageInfo messageInfo = YDApiClient.INSTANCE.getModelManager().getMsgModel().synQueryMsg(chatActivity.sessionId, msgId - 1L, msgId)[0];
        TaskManager.getMainExecutor().post(new HighlightMessageTask(this, messageInfo));
    }
}
