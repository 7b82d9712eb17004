/*
 * Final step of BuildOpenUrlTask: opens the built URL as an online document, together with the
 * chat message at the same position and fixed trailing arguments.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;

import app.dialog2.ActivityNavigator;

class OpenUrlUiTask extends Task {
    final String openUrl;
    final BuildOpenUrlTask buildTask;

    OpenUrlUiTask(BuildOpenUrlTask s1, String s2) {
        this.buildTask = s1;
        this.openUrl = s2;
    }

    @Override
    public void run() {
        // The message is read again by position, so messageList must still hold it at that index.
        ActivityNavigator.openOnlineDocWeb(this.buildTask.activity.context, this.openUrl, (ChatMsgInfo) this.buildTask.activity.messageList.get(this.buildTask.position), 0, 0, "", true);
    }
}
