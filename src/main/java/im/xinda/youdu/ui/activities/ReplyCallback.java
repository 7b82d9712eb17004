/*
 * Handles a Boolean task result: false adds the stored ChatMsgInfo as a reply, true shows a
 * reply-unavailable hint.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

import im.xinda.youdu.R;

class ReplyCallback implements TaskCallback {

    private final ChatMsgInfo replyInfo;
    private final ChatActivity chatActivity;

    ReplyCallback(ChatActivity chatActivity, ChatMsgInfo replyInfo) {
        this.chatActivity = chatActivity;
        this.replyInfo = replyInfo;
    }

    /**
     * The result is auto-unboxed for the test, so false leads to addReply and true to the hint.
     */
    public void handleResult(Boolean result) {
        if (!result)
            chatActivity.addReply(replyInfo);
        else
            chatActivity.showHint(chatActivity.getString(R.string.reply_unavailable), false);
    }

    @Override
    public void onFinished(Object object) {
        // The untyped result is cast to Boolean before being handled.
        handleResult((Boolean) object);
    }
}
