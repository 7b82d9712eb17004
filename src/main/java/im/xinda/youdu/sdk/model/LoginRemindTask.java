/*
 * Queries the server's login-remind setting through LOGIN_GET, with LoginRemindQueryCallback
 * updating the setting model, then posts LoginRemindCallbackTask to report the cached value.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

class LoginRemindTask extends Task {
    final SettingModelImpl settingModel;
    final TaskCallback callback;

    LoginRemindTask(SettingModelImpl settingModel, TaskCallback callback) {
        this.settingModel = settingModel;
        this.callback = callback;
    }

    @Override
    public void run() {

        CipherHttpRequests.postEmptyJson(YDURL.Multiclient.LOGIN_GET, new LoginRemindQueryCallback(LoginRemindTask.this));

        // The report reads loginRemindEnabled as it stands when the main executor runs it.
        TaskManager.getMainExecutor().post(new LoginRemindCallbackTask(this));
    }
}
