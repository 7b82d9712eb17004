/*
 * Handles the Boolean result of a reply check. False adds a reply to the message, while true shows
 * the reply_unavailable hint instead.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

class ReplyCheckCallback implements TaskCallback {
    final ChatActivity activity;
    final ChatMsgInfo msg;

    ReplyCheckCallback(ChatActivity chatActivity, ChatMsgInfo info) {
        this.activity = chatActivity;
        this.msg = info;
    }

    public void onReplyChecked(Boolean bool) {
        if (!bool.booleanValue()) {
            this.activity.addReply(this.msg);
        } else {
            this.activity.showHint(this.activity.getString(R.string.reply_unavailable), false);
        }
    }

    @Override
    public void onFinished(Object obj) {
        // A result that is not a Boolean fails the cast, and a null result fails when it is
        // unboxed.
        onReplyChecked((Boolean) obj);
    }
}
