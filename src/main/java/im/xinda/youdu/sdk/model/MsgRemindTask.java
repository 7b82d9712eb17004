/*
 * Uploads a message-remind choice as {"on": enabled} to MSGALWAYS_SET, then broadcasts
 * kMsgRemindNotification with the request's Boolean result and the local flag, which
 * MsgRemindCallback changes only on success.
 */
package im.xinda.youdu.sdk.model;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;

class MsgRemindTask extends Task {
    final SettingModelImpl settingModel;
    final boolean enabled;

    MsgRemindTask(SettingModelImpl settingModel, boolean enabled) {
        this.settingModel = settingModel;
        this.enabled = enabled;
    }

    @Override
    protected void run() {
        JSONObject obj = new JSONObject();
        obj.put("on", enabled);

        Boolean result = CipherHttpRequests.post(YDURL.Multiclient.MSGALWAYS_SET, obj.toJSONString(),
                new MsgRemindCallback(this));
        NotificationCenter.post("kMsgRemindNotification", result, this.settingModel.msgRemindLocal);
    }
}
