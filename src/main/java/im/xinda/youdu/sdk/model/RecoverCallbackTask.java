/*
 * Main-executor step that ends a successful recovery by passing the recovered SessionInfo to the
 * original callback, when one was given.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.utils.TaskCallback;

class RecoverCallbackTask extends Task {
    final RecoverAppSessionTask appTask;

    RecoverCallbackTask(RecoverAppSessionTask appTask) {
        this.appTask = appTask;
    }

    @Override
    public void run() {
        TaskCallback callback = appTask.recoverCallback.callback;
        if ( callback != null ){
            callback.onFinished(appTask.info);
        }
    }
}
