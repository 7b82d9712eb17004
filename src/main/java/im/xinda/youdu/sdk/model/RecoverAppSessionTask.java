/*
 * Runs on the global executor once an app session has been recreated. It stores the session's max
 * msg id as its recover point in the app state cache and posts kRecoverAppSession with the session
 * id. It then queues RecoverCallbackTask on the main executor to hand the session to the caller's
 * callback.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;

class RecoverAppSessionTask extends Task {
    final RecoverCallback recoverCallback;
    final SessionInfo info;

    RecoverAppSessionTask(RecoverCallback recoverCallback, SessionInfo info) {
        this.recoverCallback = recoverCallback;
        this.info = info;
    }

    @Override
    public void run() {
        recoverCallback.sessionModel.mainModel.getDataManager().getAppStateCache().setRecoverMsg(info.getSessionId(),
                info.getMaxMsgId());
        NotificationCenter.post("kRecoverAppSession", new Object[] { info.getSessionId() });
        TaskManager.getMainExecutor().post(new RecoverCallbackTask(this));
    }
}
