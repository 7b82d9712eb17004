/*
 * Adapts the (error code, session) Pair from createAppSession for recoverAppSession. A created
 * session goes to RecoverAppSessionTask on the global executor. A null session goes straight to
 * RecoverNullTask on the main executor, so the caller's callback receives null. The error code in
 * the Pair is not passed on.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

class RecoverCallback implements TaskCallback<Pair> {
    final SessionModelImpl sessionModel;
    final TaskCallback callback;

    RecoverCallback(SessionModelImpl sessionModel, TaskCallback callback) {
        this.sessionModel = sessionModel;
        this.callback = callback;
    }

    public void onPairResult(Pair result){
        final SessionInfo info = (SessionInfo)result.second;
        if( info != null ) {
            TaskManager.getGlobalExecutor().post(new RecoverAppSessionTask(this, info));
        }else{
            TaskManager.getMainExecutor().post(new RecoverNullTask(this));
        }
    }

    @Override
    public void onFinished(Pair o) {
        onPairResult((Pair)o);
    }
}
