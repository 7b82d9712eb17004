/*
 * Handles the verification-code lookup result on the posted executor. It first re-enables input,
 * hides the progress bar and cancels the pending login timeout on the owning activity, then
 * branches on the status code. With status 0, the size of the account list decides between opening
 * account selection, opening password reset for the single account, or showing a no-account hint.
 * Any other status shows the model's message for that code.
 */
package im.xinda.youdu.ui.activities;

import android.util.Pair;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.EntAccount;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.model.YDLoginModel;

import java.util.ArrayList;

import app.chat.IntentNavigator;

import im.xinda.youdu.R;

class EnterpriseLoginTask extends Task {
    final EnterpriseCallback callback;
    final Pair result;

    EnterpriseLoginTask(EnterpriseCallback callback, Pair result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    protected void run() {
        //关闭动画
        callback.activity.enableInput();
        callback.activity.progressBar.setVisibility(View.GONE);
        //取消延时
        callback.activity.handler.removeCallbacks(callback.activity.loginTimeoutTask);


        // Pair.first holds the status code and second the account list; auto-unboxing throws
        // NullPointerException if first is null.
        Integer verify = (Integer) result.first;
        if (verify == 0) {
            ArrayList<EntAccount> accounts = (ArrayList<EntAccount>) result.second;
            // Two or more accounts open the chooser with the code; exactly one skips the chooser
            // and passes that account to the reset screen as a JSON string.
            if (accounts.size() > 1) {
                callback.activity.waitingEnterpriseInfo = false;
                callback.activity.codeInput.setText("");
                IntentNavigator.openForgotChooseAccount(callback.activity.activityContext, callback.account, callback.activity.findType,
                        callback.activity.needSecondVerify, callback.code);
            } else if (accounts.size() == 1) {
                callback.activity.waitingEnterpriseInfo = false;
                callback.activity.codeInput.setText("");
                EntAccount accInfo = accounts.get(0);
                JSONObject accountsObject = new JSONObject();
                accountsObject.put("account", accInfo.getAccount());
                accountsObject.put("buin", Integer.valueOf(accInfo.getBuin()));
                accountsObject.put("entname", accInfo.getEntName());
                accountsObject.put("name", accInfo.getName());
                accountsObject.put("gid", Long.valueOf(accInfo.getGid()));
                IntentNavigator.openForgotResetPwd(callback.activity.activityContext, callback.activity.needSecondVerify, accountsObject.toJSONString(), callback.activity.findValue, callback
                        .code);
            } else {
                // A findType of 0 picks the phone message, and any other value picks the email
                // message.
                callback.activity.showHintNoIcon(callback.activity.findType == 0 ? callback.activity.getString(R.string.no_account_for_phone) : callback.activity.getString(R.string.no_account_for_email));
            }

        } else {
            callback.activity.showHintNoIcon(YDLoginModel.getInstance().getPwdErrorCodeMessage(verify));
        }


    }
}
