/*
 * Hands url, unchanged, to ActivityNavigator.openWebUrl along with the chat activity's context,
 * and does nothing else.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

import app.dialog2.ActivityNavigator;

class OpenLinkTask extends Task {
    final ChatActivity activity;
    final String url;

    OpenLinkTask(ChatActivity chatActivity, String url) {
        this.activity = chatActivity;
        this.url = url;
    }

    @Override
    public void run() {
        ActivityNavigator.openWebUrl(this.activity.context, this.url);
    }
}
