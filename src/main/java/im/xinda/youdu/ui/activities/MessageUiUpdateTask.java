/*
 * Runs the UI half of MessageDisplayTask. It may show a new-message tip with the styled preview,
 * then always passes the message to onNewMessage and registers its links through addUrlLinkArr.
 */
package im.xinda.youdu.ui.activities;

import android.text.SpannableStringBuilder;

import util.DensityUtils;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;

class MessageUiUpdateTask extends Task {
    final MessageDisplayTask displayTask;
    final SpannableStringBuilder builder;
    final ChatMsgInfo info;

    MessageUiUpdateTask(MessageDisplayTask c, SpannableStringBuilder builder, ChatMsgInfo info) {
        this.displayTask = c;
        this.builder = builder;
        this.info = info;
    }

    @Override
    public void run() {
        // Show a new-message tip only when the list is scrolled well above the bottom
        if (this.displayTask.withSender && !this.displayTask.activity.autoScrollSuppressed && this.displayTask.isNew && !this.displayTask.suppressScroll && this.displayTask.activity.getLastVisiblePosition() + 6 < this.displayTask.activity.chatAdapter.getItemCount() && !DensityUtils.isNewMessageTipHidden()) {
            // Example: with the last visible position at 10, the tip needs more than 16 adapter
            // items. A message without sender text never reaches this line, so the null builder is
            // never shown.
            this.displayTask.activity.showTip(this.displayTask.msg.getMsgId(), this.builder);
        }
        this.displayTask.activity.onNewMessage(this.info, this.displayTask.msg, this.displayTask.isNew);
        this.displayTask.activity.addUrlLinkArr(this.info);
    }
}
