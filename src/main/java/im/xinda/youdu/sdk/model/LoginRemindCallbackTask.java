/*
 * Hands the LoginRemindTask's callback whatever login-remind flag the setting model holds when
 * this runs on the main executor.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;

class LoginRemindCallbackTask extends Task {
    final LoginRemindTask task;

    LoginRemindCallbackTask(LoginRemindTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onFinished(task.settingModel.loginRemindEnabled);
    }
}
