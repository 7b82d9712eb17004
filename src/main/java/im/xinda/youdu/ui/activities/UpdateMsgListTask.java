/*
 * Applies a message list to ChatActivity in one of two modes, then decides whether to load more.
 * With deleting true, messages the adapter already holds are dropped and the rest go through
 * updateMsgInfos. Otherwise the list replaces msgList, the view is rebound, and a pending jump
 * target is highlighted 300 ms later. Afterwards, in deleting mode or when fromId reaches the id
 * window's width, history loading is re-enabled. It then either requests more history or
 * prefetches around the window.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

class UpdateMsgListTask extends Task {

    private final int fromId;
    private final Boolean deleting;
    private final List msgs;
    private final ChatActivity chatActivity;

    UpdateMsgListTask(ChatActivity chatActivity, Boolean deleting, List msgs, int fromId) {
        this.chatActivity = chatActivity;
        this.deleting = deleting;
        this.msgs = msgs;
        this.fromId = fromId;
    }

    @Override
    protected void run() {
        if (deleting) {
            // Removes from the list passed in, so the caller's list shrinks as well. i steps back
            // after each removal because the next element shifts into index i; for example,
            // removing index 2 of 5 moves the old index 3 to 2, which is checked next.
            for (int i = 0; i < msgs.size(); i++)
                if (chatActivity.chatAdapter.containsMsg(((ChatMsgInfo) msgs.get(i)).getMsgId())) {
                    msgs.remove(i);
                    i--;
                }
            if (msgs.size() > 0)
                chatActivity.updateMsgInfos(true, false, chatActivity.minMsgId, chatActivity.maxMsgId, msgs);
        }
        else {
            chatActivity.msgList = msgs;
            chatActivity.bindListView();
            // Only runs when the pending target equals jumpStartMsgId, and then through the
            // activity handler after 300 ms.
            if (chatActivity.pendingTime != -1L && chatActivity.jumpStartMsgId == chatActivity.pendingTime)
                chatActivity.handler.postDelayed(this::locateHighlightMessage, 300L);
        }

        // fromId is compared with the window width; for example, minMsgId 100 and maxMsgId 150
        // need fromId of at least 50.
        if (deleting || fromId >= chatActivity.maxMsgId - chatActivity.minMsgId) {
            chatActivity.canLoadHistory = true;
            // With fewer than 20 messages, history loads with true when maxMsgId is below the
            // session's first message id, and with false otherwise.
            if (msgs.size() < 20) {
                if (chatActivity.maxMsgId < chatActivity.sessionInfo.getFirstMsgId())
                    chatActivity.loadHistory(true);
                else
                    chatActivity.loadHistory(false);
            }
            else if (!chatActivity.isAppMode()) {
                // Prefetch the messages around the loaded range
                chatActivity.beforehandPullMessages(chatActivity.sessionId, chatActivity.minMsgId - 20, chatActivity.minMsgId);
                // Requests 20 ids on each side, e.g. window 100 to 150 asks for 80 to 100 and 150
                // to 170; app mode skips this.
                chatActivity.beforehandPullMessages(chatActivity.sessionId, chatActivity.maxMsgId, chatActivity.maxMsgId + 20);
            }
        }
    }

    /**
     * Finds jumpStartMsgId's index in msgList and stores that message's sendId as highlightViewId
     * before highlighting. It clears pendingTime to -1 so the check in run does not match again.
     */
    private void locateHighlightMessage() {
        chatActivity.highlightViewId = (int) ((ChatMsgInfo) chatActivity.msgList.get(chatActivity.indexOfMsgId(chatActivity.jumpStartMsgId))).getSendId();
        chatActivity.setHighLightPosition();
        chatActivity.pendingTime = -1L;
    }
}
