/*
 * Runs on the main executor after BuildMessageTask has converted a message, and reads all its
 * flags from that task. It may first show a new-message tip built from the prepared text. It then
 * always hands the converted message to ChatActivity and records its links.
 */
package im.xinda.youdu.ui.activities;

import android.text.SpannableStringBuilder;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.utils.Utils;

class ApplyMessageTask extends Task {

    private ChatMsgInfo info;
    private SpannableStringBuilder builder;
    private final BuildMessageTask buildTask;

    ApplyMessageTask(BuildMessageTask buildTask, SpannableStringBuilder builder, ChatMsgInfo info) {
        this.buildTask = buildTask;
        this.builder = builder;
        this.info = info;
    }

    /**
     * The tip needs every condition to hold: withSender (so builder is not null), isInitialized
     * false, isLatest, not fromUser, and no screen lock. The last visible row must also sit more
     * than six below the item count; for example, last visible 10 with 20 items gives 16 < 20, so
     * the tip shows.
     */
    @Override
    public void run() {
        // Show a tip for the new message when the list is scrolled away from the bottom
        if (buildTask.withSender && !buildTask.chatActivity.isInitialized && buildTask.isLatest &&
                !buildTask.fromUser && buildTask.chatActivity.getLastVisiblePosition() + 6 <
                buildTask.chatActivity.chatAdapter.getItemCount() && !Utils.isScreenLocked())
            buildTask.chatActivity.showTip(buildTask.message.getMsgId(), builder);
        buildTask.chatActivity.onNewMessageReceived(info, buildTask.message, buildTask.isLatest);
        buildTask.chatActivity.addUrlLinkArr(info);
    }
}
