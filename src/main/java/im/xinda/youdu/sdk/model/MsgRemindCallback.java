/*
 * Result handler for MsgRemindTask's upload: on success the requested flag is stored locally and
 * TRUE is returned; on failure the local flag stays and FALSE is returned.
 */
package im.xinda.youdu.sdk.model;

class MsgRemindCallback implements YDHttpCallback<Boolean> {
    final MsgRemindTask task;

    MsgRemindCallback(MsgRemindTask task) {
        this.task = task;
    }

    @Override
    public Boolean onFailure(YDHttpResponse response) {
        return Boolean.FALSE;
    }

    @Override
    public Boolean onSuccess(YDHttpResponse response) {
        this.task.settingModel.setMsgRemindPreferenceLocal(this.task.enabled);
        return Boolean.TRUE;
    }
}
