/*
 * Main-executor step that reports a failed app session recovery by calling the original callback,
 * when present, with null.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.utils.TaskCallback;

class RecoverNullTask extends Task {
    final RecoverCallback recoverCallback;

    RecoverNullTask(RecoverCallback recoverCallback) {
        this.recoverCallback = recoverCallback;
    }

    @Override
    protected void run() {
        TaskCallback callback = recoverCallback.callback;
        if ( callback != null ){
            callback.onFinished(null);
        }
    }
}
