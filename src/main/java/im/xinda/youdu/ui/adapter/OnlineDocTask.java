/*
 * Builds and opens an online-document link for a chat message. The URL template is read from the
 * online-doc button config at this position. The identity token and the message's file id are put
 * into it, and it is wrapped in the "jgapp" server's openurl redirect. The result is posted to the
 * main executor as an OnlineDocOpenTask.
 */
package im.xinda.youdu.ui.adapter;

import android.net.Uri;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.ApiWrapper;

class OnlineDocTask extends Task {
  final ChatAdapter adapter;
  final int position;
  final ChatMsgInfo msgInfo;

  OnlineDocTask(ChatAdapter adapter, int position, ChatMsgInfo msgInfo) {
    super();
    this.adapter = adapter;
    this.position = position;
    this.msgInfo = msgInfo;
  }

  @Override public void run() {
    String token =
        YDApiClient.INSTANCE.getModelManager().getOtherModel().getIdentifyToken();

    // position indexes the configured online-doc button list, and that entry's "url" field is the
    // template.
    String idx =
        YDApiClient.INSTANCE.getModelManager().getSettingModel().getOnLineDocBtnCfgBtns()
            .getJSONObject(position).getString("url");
    String fileId = msgInfo.getOnLineDocInfo().getFileId();
    String url = idx.replace("$TOKEN$", token);
    url = url.replace("$YOUDU_FILE_ID$", fileId);
    String base = ApiWrapper.getInstance().getServerAddr("jgapp");
    // Strip a trailing slash from the server address.
    if ((base.lastIndexOf("/") == (base.length() - 1)) && (base.length() != 0)) {
      base = base.substring(0, base.length() - 1);
    }
    // The inner URL is encoded so that its own "?" and "&" stay inside the single redirect
    // parameter.
    String redirectUrl = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&deviceType=mobile", base, Uri.encode(url));
    TaskManager.getMainExecutor().post(new OnlineDocOpenTask(this, redirectUrl));
  }
}
