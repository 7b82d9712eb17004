/*
 * Looks up one message by id and posts the result to LocateMessageUiTask, which scrolls to it or
 * shows a not-found hint.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.YDMessageModel;

class LocateMessageTask extends Task {
    final ChatActivity activity;
    final long msgId;

    LocateMessageTask(ChatActivity chatActivity, long j) {
        this.activity = chatActivity;
        this.msgId = j;
    }

    @Override
    public void run() {
        YDMessageModel msgModel = YDApiClient.INSTANCE.getModelManager().getMsgModel();
        // Queries the range msgId-1 to msgId and keeps only the first element of the returned
        // array.
        MessageInfo synQueryMsg = msgModel.synQueryMsg(this.activity.sessionId, this.msgId - 1, this.msgId)[0];
        TaskManager.getMainExecutor().post(new LocateMessageUiTask(this, synQueryMsg));
    }
}
