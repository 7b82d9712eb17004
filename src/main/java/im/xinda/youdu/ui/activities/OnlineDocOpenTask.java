/*
 * Builds the address for an online document button and hands it to LoadUrlTask on the main
 * executor. It takes the button's URL template at index from the settings, fills in the identify
 * token and the current chat message's file ID, and wraps the result in the server's openurl
 * redirect.
 */
package im.xinda.youdu.ui.activities;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.ApiWrapper;

class OnlineDocOpenTask extends Task {

    final WebActivity webActivity;
    final int index;

    OnlineDocOpenTask(WebActivity webActivity, int index) {
        this.webActivity = webActivity;
        this.index = index;
    }

    @Override
    public void run() {
        YDApiClient client = YDApiClient.INSTANCE;
        JSONObject cssObj =
                client.getModelManager().getSettingModel().getOnLineDocBtnCfgBtns()
                        .getJSONObject(index);
        // A missing button entry at this index shows a failure toast and stops before any URL is
        // built.
        if (cssObj == null) {
            Toast.makeText(this.webActivity.context, "文档信息获取失败！", Toast.LENGTH_LONG).show();
            return;
        }

        String cssUrl = cssObj.getString("url");
        // Each placeholder is swapped for its live value; a template without the placeholder is
        // left unchanged.
        cssUrl = cssUrl.replace("$TOKEN$",
                client.getModelManager().getOtherModel().getIdentifyToken());
        cssUrl = cssUrl.replace("$YOUDU_FILE_ID$",
                WebActivity.chatMsgInfo.getOnLineDocInfo().getFileId());

        String serverAddress =
                ApiWrapper.getInstance().getServerAddr("jgapp");
        // strip a trailing slash from the server address
        String redirectUrl = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&devtype=android&deviceType=mobile",
                (serverAddress.lastIndexOf("/") == serverAddress.length() - 1 && serverAddress.length() != 0) ? serverAddress.substring(0, serverAddress.length() - 1) : serverAddress, cssUrl);

        TaskManager.getMainExecutor().post(new LoadUrlTask(this, redirectUrl));

    }
}
