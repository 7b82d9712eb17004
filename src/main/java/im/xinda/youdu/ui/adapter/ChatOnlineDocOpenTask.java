/*
 * Builds the redirect address for an online document button on a chat message, then posts
 * ChatOpenTask to the main executor to open it. The button template at index comes from the
 * settings, and the identify token and this message's file ID are filled in. The result goes into
 * the server's openurl redirect.
 */
package im.xinda.youdu.ui.adapter;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.ApiWrapper;

class ChatOnlineDocOpenTask extends Task {

    final ChatAdapter adapter;
    final int index;
    final ChatMsgInfo msg;

    ChatOnlineDocOpenTask(ChatAdapter adapter, int index, ChatMsgInfo msg) {
        this.adapter = adapter;
        this.index = index;
        this.msg = msg;
    }

    @Override
    public void run() {
        YDApiClient client = YDApiClient.INSTANCE;
        JSONObject cssObj =
                client.getModelManager().getSettingModel().getOnLineDocBtnCfgBtns()
                        .getJSONObject(index);

        String cssUrl = cssObj.getString("url");
        cssUrl = cssUrl.replace("$TOKEN$",
                client.getModelManager().getOtherModel().getIdentifyToken());
        // Unlike the web page variant, the file ID comes from the message passed to this task.
        cssUrl = cssUrl.replace("$YOUDU_FILE_ID$", this.msg.getOnLineDocInfo().getFileId());

        String serverAddress =
                ApiWrapper.getInstance().getServerAddr("jgapp");
        // strip a trailing slash from the server address
        String redirectUrl = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&deviceType=mobile",
                (serverAddress.lastIndexOf("/") == serverAddress.length() - 1 && serverAddress.length() != 0) ? serverAddress.substring(0, serverAddress.length() - 1) : serverAddress, Uri.encode(cssUrl));

        TaskManager.getMainExecutor().post(new ChatOpenTask(this, redirectUrl));
    }
}
