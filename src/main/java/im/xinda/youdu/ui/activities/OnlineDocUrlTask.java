/*
 * Builds the link that opens an online document shown at a list position, then posts OpenUrlTask
 * with that link and position to the main executor. It fills $TOKEN$ and $YOUDU_FILE_ID$ in the
 * template. It then wraps the encoded result as the redirect parameter of the jgapp openurl path
 * on the server address.
 */
package im.xinda.youdu.ui.activities;

import android.net.Uri;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.ApiWrapper;

class OnlineDocUrlTask extends Task {

    private final String urlTemplate;
    final int position;
    final ChatActivity chatActivity;

    OnlineDocUrlTask(ChatActivity chatActivity, String urlTemplate, int position) {
        this.chatActivity = chatActivity;
        this.urlTemplate = urlTemplate;
        this.position = position;
    }

    @Override
    public void run() {
        // String.replace swaps every occurrence of each placeholder; the file id comes from the
        // ChatMsgInfo at position in msgList.
        String redirectUrl = urlTemplate.replace("$TOKEN$",
                YDApiClient.INSTANCE.getModelManager().getOtherModel().getIdentifyToken())
                .replace("$YOUDU_FILE_ID$", ((ChatMsgInfo) chatActivity.msgList.get(position)).getOnLineDocInfo().getFileId());
        String serverAddr = ApiWrapper.getInstance().getServerAddr("jgapp");
        // Strip a trailing slash from the server address
        if (serverAddr.lastIndexOf("/")==serverAddr.length() - 1 && serverAddr.length() != 0 ) {
            // The length check matters for an empty address: lastIndexOf gives -1, which equals
            // length - 1, and substring(0, -1) would throw.
            serverAddr = serverAddr.substring(0,serverAddr.length() - 1);
        }
        // Uri.encode escapes the redirect URL, so its own query characters stay inside the single
        // redirect parameter.
        String url = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&deviceType=mobile", serverAddr, Uri.encode(redirectUrl));
        TaskManager.getMainExecutor().post(new OpenUrlTask(chatActivity, url, position));
    }
}
