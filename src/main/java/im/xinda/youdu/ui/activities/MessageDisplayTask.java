/*
 * Converts one MessageInfo into a ChatMsgInfo and, when withSender is set, builds a styled preview
 * text. Both are then posted to MessageUiUpdateTask on the main executor. isNew and suppressScroll
 * are only carried along for that UI step.
 */
package im.xinda.youdu.ui.activities;

import android.text.SpannableStringBuilder;

import app.activity.SdkBootstrap;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.SpannableStringParser;

class MessageDisplayTask extends Task {
    final boolean isNew;
    final ChatActivity activity;
    final MessageInfo msg;
    final boolean withSender;
    final boolean suppressScroll;

    MessageDisplayTask(ChatActivity activity2, MessageInfo info, boolean z, boolean z2, boolean z3) {
        this.activity = activity2;
        this.msg = info;
        this.withSender = z;
        this.isNew = z2;
        this.suppressScroll = z3;
    }

    @Override
    public void run() {
        ChatMsgInfo chat;
        SpannableStringBuilder spannableStringBuilder;
        chat = UIModel.toChatMsgInfo(this.msg, this.activity);
        if (this.withSender) {
            // The preview is the sender's getOrgDisplayName, a colon and a space, then the message
            // rendered as text. SpannableStringParser applies its spans onto the builder over that
            // same text.
            String text = UIModel.getOrgDisplayName(this.msg.getSender()) + ": " + UIModel.messageInfoToString(this.msg);
            spannableStringBuilder = new SpannableStringBuilder(text);
            new SpannableStringParser().parse(SdkBootstrap.getAppContext(), text, spannableStringBuilder);
        } else {
            // The builder stays null here, and MessageUiUpdateTask only uses it when withSender is
            // true.
            spannableStringBuilder = null;
        }
        TaskManager.getMainExecutor().post(new MessageUiUpdateTask(this, spannableStringBuilder, chat));
    }
}
