/*
 * Builds the address for the online-document button at a position and opens it in the web
 * activity. It reads that button's JSON config and fills in the identify token and the current
 * message's file id. It then wraps the result in the jgapp service's openurl redirect and posts
 * LoadUrlTask to load it.
 */
package im.xinda.youdu.ui.activities;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.ApiWrapper;

class OpenOnlineDocTask extends Task {
    final WebActivity activity;
    final int position;

    OpenOnlineDocTask(WebActivity activity, int position) {
        super();
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        YDApiClient util = YDApiClient.INSTANCE;
        JSONObject btnCfg = util.getModelManager().getSettingModel().getOnLineDocBtnCfgBtns().getJSONObject(position);
        // If no config exists at this index, a toast is shown and nothing is loaded.
        if (btnCfg == null) {
            Toast.makeText(activity.context, "文档信息获取失败！", Toast.LENGTH_LONG).show();
            return;
        }
        String url = btnCfg.getString("url");
        // String.replace swaps every literal occurrence, so "...?t=$TOKEN$" becomes "...?t="
        // followed by the token.
        url = url.replace("$TOKEN$", util.getModelManager().getOtherModel().getIdentifyToken()).replace("$YOUDU_FILE_ID$", WebActivity.chatMsgInfo.getOnLineDocInfo().getFileId());

        String path = ApiWrapper.getInstance().getServiceUrl("jgapp");
        // strip a trailing slash from the service address
        path = (path.lastIndexOf("/") == path.length() - 1 && path.length() != 0) ? path.substring(0, path.length() - 1) : path;
        final String finalUrl = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&devtype=android&deviceType=mobile", path, url);

        // Loading the page and updating the menu are handed to the main executor.
        TaskManager.getMainExecutor().post(new LoadUrlTask(this, finalUrl));
    }

}
