/*
 * Acts on the lookup done by FetchMessageTask: a null or deleted message produces a not-found
 * hint, and any other message makes the activity jump to its id.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.lib.task.Task;

import im.xinda.youdu.R;

class HighlightMessageTask extends Task {

    final MessageInfo message;
    private final FetchMessageTask fetchTask;

    HighlightMessageTask(FetchMessageTask fetchTask, MessageInfo message) {
        this.fetchTask = fetchTask;
        this.message = message;
    }

    @Override
    public void run() {
        if (message == null || message.isDeleted())
            fetchTask.chatActivity.showHint(fetchTask.chatActivity.getString(R.string.message_not_found), false);
        else {
            // pendingTime is set before the jump; UpdateMsgListTask compares it with
            // jumpStartMsgId to highlight the message after the list is bound, then resets it to
            // -1.
            fetchTask.chatActivity.pendingTime = fetchTask.msgId;
            fetchTask.chatActivity.jumpToMsg(fetchTask.msgId);
        }
    }
}
