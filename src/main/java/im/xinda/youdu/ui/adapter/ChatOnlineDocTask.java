/*
 * Builds the online-document address for a chat message and a button position. It reads the
 * button's JSON config and replaces the token and the message's file id. It then wraps the encoded
 * address in the jgapp service's openurl redirect and posts OpenDocUrlTask to open it.
 */
package im.xinda.youdu.ui.adapter;

import android.net.Uri;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.ApiWrapper;

class ChatOnlineDocTask extends Task {
    final ChatAdapter adapter;
    final int position;
    final ChatMsgInfo info;

    ChatOnlineDocTask(ChatAdapter adapter, int position, ChatMsgInfo info) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.info = info;
    }

    @Override
    public void run() {
        YDApiClient util = YDApiClient.INSTANCE;
        // The position must index an existing button config, because its URL is read without any
        // check.
        String url = util.getModelManager().getSettingModel().getOnLineDocBtnCfgBtns().getJSONObject(position).getString("url");
        url = url.replace("$TOKEN$", util.getModelManager().getOtherModel().getIdentifyToken()).replace("$YOUDU_FILE_ID$", info.getOnLineDocInfo().getFileId());
        String path = ApiWrapper.getInstance().getServiceUrl("jgapp");
        // strip a trailing slash from the service address
        path = (path.lastIndexOf("/") == path.length() - 1 && path.length() != 0) ? path.substring(0, path.length() - 1) : path;
        // Uri.encode keeps the inner address's own "?" and "&" from splitting the outer query; for
        // example, "a?b=1&c=2" becomes "a%3Fb%3D1%26c%3D2".
        final String finalUrl = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&deviceType=mobile", path, Uri.encode(url));

        // Opening the web screen is handed to the main executor.
        TaskManager.getMainExecutor().post(new OpenDocUrlTask(this, finalUrl));
    }

}
