/*
 * Calls the activity's sendMsgCallback for the stored message with true as the second argument,
 * and keeps no state of its own.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.lib.task.Task;

class SendMsgCallbackTask extends Task {
    final ChatActivity activity;
    final MessageInfo msg;

    SendMsgCallbackTask(ChatActivity chatActivity, MessageInfo info) {
        this.activity = chatActivity;
        this.msg = info;
    }

    @Override
    public void run() {
        this.activity.sendMsgCallback(this.msg, true);
    }
}
