/*
 * Converts a MessageInfo into a ChatMsgInfo. When withSender is set, it also builds the tip text
 * "sender: message" and passes it through SpannableStringParser.changeExpressionSmall. It then
 * posts ApplyMessageTask to the main executor, which reads this task's fields to decide on the tip
 * and passes isLatest on to onNewMessageReceived.
 */
package im.xinda.youdu.ui.activities;

import android.text.SpannableStringBuilder;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.SpannableStringParser;

import app.activity.SdkBootstrap;

class BuildMessageTask extends Task {

    /**
     * These flags are read later by ApplyMessageTask, not here, except withSender, which also
     * decides whether text is built.
     */
    final boolean withSender;
    final boolean isLatest;
    final boolean fromUser;
    final ChatActivity chatActivity;
    final MessageInfo message;

    BuildMessageTask(ChatActivity chatActivity, MessageInfo message, boolean withSender,
                     boolean isLatest, boolean fromUser) {
        this.chatActivity = chatActivity;
        this.message = message;
        this.withSender = withSender;
        this.isLatest = isLatest;
        this.fromUser = fromUser;
    }

    @Override
    public void run() {
        ChatMsgInfo info = UIModel.toChatMsgInfo(message, chatActivity);
        // Stays null when withSender is false; ApplyMessageTask only uses it when withSender is
        // true.
        SpannableStringBuilder builder = null;

        if (withSender) {
            String messageText =
                    UIModel.getOrgDisplayName(message.getSender()) + ": "
                            + UIModel.messageInfoToString(message);

            builder = new SpannableStringBuilder(messageText);
            SpannableStringParser parser = new SpannableStringParser();
            parser.changeExpressionSmall(SdkBootstrap.getAppContext(), messageText, builder);
        }
        // The finished results move to the main executor, together with this task, so
        // ApplyMessageTask can read its fields.
        TaskManager.getMainExecutor().post(new ApplyMessageTask(this, builder, info));
    }
}
