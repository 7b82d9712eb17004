/*
 * Builds the open-url request for an online document message and posts it to the main executor as
 * an OpenUrlUiTask. The template's $TOKEN$ and $YOUDU_FILE_ID$ placeholders are filled with the
 * identify token and the file id of the message at position.
 */
package im.xinda.youdu.ui.activities;

import android.net.Uri;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.ApiWrapper;

class BuildOpenUrlTask extends Task {
    final String urlTemplate;
    final ChatActivity activity;
    final int position;

    BuildOpenUrlTask(ChatActivity chatActivity, String str, int i) {
        this.activity = chatActivity;
        this.urlTemplate = str;
        this.position = i;
    }

    @Override
    public void run() {
        String token = this.urlTemplate.replace("$TOKEN$", YDApiClient.INSTANCE.getModelManager().getOtherModel().getIdentifyToken()).replace("$YOUDU_FILE_ID$", ((ChatMsgInfo)this.activity.messageList.get(this.position)).getOnLineDocInfo().getFileId());
        String x = ApiWrapper.getInstance().getServiceUrl("jgapp");
        // Strip a trailing slash from the base URL
        if (x.lastIndexOf("/") == x.length() - 1 && x.length() != 0) {
            // Reached only when the last character is a slash. The length check matters because an
            // empty base gives -1 on both sides.
            x = x.substring(0, x.length() - 1);
        }
        // Uri.encode escapes the whole filled template, so its own query characters stay inside
        // the redirect value.
        String format = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&deviceType=mobile", x, Uri.encode(token));
        TaskManager.getMainExecutor().post(new OpenUrlUiTask(this, format));
    }
}
