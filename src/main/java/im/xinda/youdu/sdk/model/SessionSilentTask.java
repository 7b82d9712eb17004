/*
 * Stores one session's silent flag through MemoDao.setSilentSession on the executor that runs it,
 * then passes the returned int code to SessionSilentResultTask on the main executor.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

class SessionSilentTask extends Task {
    final SettingModelImpl settingModel;
    final String sessionId;
    final boolean enabled;
    /**
     * May be null; SessionSilentResultTask checks it before calling.
     */
    final TaskCallback callback;

    SessionSilentTask(SettingModelImpl settingModel, String sessionId,
                      boolean enabled, TaskCallback callback) {
        this.settingModel = settingModel;
        this.sessionId = sessionId;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public void run() {

        final int ret = this.settingModel.modelHolder.getDataManager().getMemoDao().setSilentSession(sessionId,enabled);
        TaskManager.getMainExecutor().post(new SessionSilentResultTask(this, ret));


    }
}
