/*
 * Receives the result of an account lookup as a Pair and posts an EnterpriseLoginTask, carrying
 * the Pair and this callback's activity, account and code, to the executor from
 * TaskManager.getMainExecutor().
 */
package im.xinda.youdu.ui.activities;

import android.util.Pair;

import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

class EnterpriseCallback implements TaskCallback {
    final LoginForgotPwdCodeActivity activity;
    final String account;
    final String code;

    EnterpriseCallback(LoginForgotPwdCodeActivity activity, String account, String code) {
        this.activity = activity;
        this.account = account;
        this.code = code;

    }

    @Override
    public void onFinished(final Object result) {
        // The cast is unchecked, so a result that is not a Pair throws ClassCastException here.
        onResult((Pair) result);
    }

    public void onResult(Pair result) {

        TaskManager.getMainExecutor().post(new EnterpriseLoginTask(this, result));

    }
}
