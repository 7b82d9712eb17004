/*
 * Stores the given list on the activity as savedMessageList, replacing any earlier one. The same
 * list object is kept, not a copy.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

class ListUpdateTask extends Task {
    final ChatActivity activity;
    final List messages;

    ListUpdateTask(ChatActivity chatActivity, List list) {
        this.activity = chatActivity;
        this.messages = list;
    }

    @Override
    protected void run() {
        this.activity.savedMessageList = this.messages;
    }
}
