/*
 * Finishes a message lookup. A null or deleted message shows the message_not_found hint and stops;
 * otherwise the list scrolls to that id.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.lib.task.Task;

class LocateMessageUiTask extends Task {
    final LocateMessageTask locateTask;
    final MessageInfo messageInfo;

    LocateMessageUiTask(LocateMessageTask x1, MessageInfo info) {
        this.locateTask = x1;
        this.messageInfo = info;
    }

    @Override
    public void run() {
        if (this.messageInfo == null || this.messageInfo.isDeleted()) {
            this.locateTask.activity.showHint(this.locateTask.activity.getString(R.string.message_not_found), false);
            return;
        }
        // pendingMsgId is set before scrolling, and MessageListRefreshTask later compares it with
        // firstUnreadMsgTime to decide whether to highlight.
        this.locateTask.activity.pendingMsgId = this.locateTask.msgId;
        this.locateTask.activity.scrollToMessage(this.locateTask.msgId);
    }
}
