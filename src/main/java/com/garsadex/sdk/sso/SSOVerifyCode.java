/*
 * Shows a dialog that asks for a verification code and checks it on a background task, reporting
 * the outcome to an optional listener. The positive button accepts only a four-character code and
 * starts VerifyCodeTask. The task shows a progress dialog, sends the code through
 * VerifyCodeRequest and, on failure, shows a toast and calls execute again. So a wrong code never
 * reaches the listener; it receives true on success and false only when the user cancels.
 */
package com.garsadex.sdk.sso;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.sdk.sso.ui.dialog.NoTitleProgressDialog;
import com.garsadex.sdk.sso.util.text.SSOStrings;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;

/**
 * 输入验证码对话框
 * 
 */
public class SSOVerifyCode {
    private static final String TAG = "SSOVerifyCode";
    /**
     * Held weakly, so getHostActivity can return null once the activity has been collected.
     */
    private final WeakReference<Activity> mHostActivity;
    private final Context mContext;
    private final OnVerifyResultListener mOnVerifyResultListener;
    private com.garsadex.sdk.sso.ui.dialog.VerifyCodeDialog mDialog;

    public interface OnVerifyResultListener {
        public void onVerifyResult(boolean verfied);
    }

    /**
     * With a null listener the result is dropped.
     */
    private void onVerifyResult(boolean verfied) {
        if (mOnVerifyResultListener != null) {
            mOnVerifyResultListener.onVerifyResult(verfied);
        }
    }

    /**
     * 构造一个验证码输入对话框
     * 
     * @param context
     * @param listener
     *            验证结果回调
     */
    public SSOVerifyCode(Activity context, OnVerifyResultListener listener) {
        mHostActivity = new WeakReference<Activity>(context);
        // All dialogs and toasts use this context wrapped with the Holo light dialog theme, not
        // the activity itself.
        mContext = new ThemedContext(context, android.R.style.Theme_Holo_Light_Dialog);
        mOnVerifyResultListener = listener;
    }

    public void execute() {

        // Every call builds a new dialog and replaces mDialog, and the button handlers read
        // mDialog at click time, so they always act on the dialog shown most recently.
        mDialog = new com.garsadex.sdk.sso.ui.dialog.VerifyCodeDialog.Builder(mContext).setTitle(
                SSOStrings.verifyCodeTitle).setPositiveButton(SSOStrings.okText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String code = mDialog.getInputCode();
                mDialog.dismiss();
                // The code must be exactly four characters: "12345" shows a toast and reopens the
                // dialog through a new call to execute.
                if (code.length() != 4) {
                    Toast.makeText(mContext, SSOStrings.invalidCodeText, Toast.LENGTH_SHORT).show();
                    execute();
                    return;
                }
                new VerifyCodeTask(SSOVerifyCode.this, code).execute();
            }
        }).setNegativeButton(SSOStrings.cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                mDialog.dismiss();
                onVerifyResult(false);

            }
        }).setCancelable(false).create();
        mDialog.show();
    }

    /**
     * Dismisses only the current dialog; a task that is already running can still report back
     * later.
     */
    public void finish() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public Activity getHostActivity() {
        return mHostActivity.get();
    }

    /**
     * 判断该对话框是否显示中
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * The task is static and keeps its owner only weakly, so it does not keep SSOVerifyCode
     * reachable; if the owner has been collected, the callbacks are skipped.
     */
    private static class VerifyCodeTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private NoTitleProgressDialog fallbackDialog;
        private WeakReference<SSOVerifyCode> hostRef;
        private String code;
        /**
         * A null or empty result means success; otherwise it holds the message shown to the user.
         */
        private String result;

        public VerifyCodeTask(SSOVerifyCode host, String code) {
            this.hostRef = new WeakReference<SSOVerifyCode>(host);
            this.code = code;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Building the request sits inside the try, so any exception it throws is reported
                // as a connection failure. If the server's error message is empty, onPostExecute
                // treats the attempt as a success.
                VerifyCodeRequest verifyServer = new VerifyCodeRequest("", code);
                if (!verifyServer.isSuccess()) {
                    result = verifyServer.getErrorMessage();
                }
            } catch (Exception e) {
                SFLogN.error(SSOVerifyCode.TAG, "connect server fail", e);
                this.result = SSOStrings.connectFailedText;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            SSOVerifyCode host = hostRef.get();
            if (host != null) {
                // If showing the ProgressDialog throws, the catch falls back to
                // NoTitleProgressDialog.
                try {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(host.mContext);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setTitle("");
                        progressDialog.setMessage(SSOStrings.verifyingText);
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.show();
                } catch (Exception e) {
                    SFLogN.error2(TAG, "show ProgressDialog error. will show NoTitleProgressDialog.", "");
                    progressDialog = null;

                    if (fallbackDialog == null) {
                        fallbackDialog = new NoTitleProgressDialog(host.mContext);
                        fallbackDialog.setCancelable(false);
                        fallbackDialog.setMessage(SSOStrings.verifyingText);
                    }
                    fallbackDialog.show();
                }

            }
        }

        @Override
        protected void onPostExecute(Void v) {
            // Both possible dialogs are dismissed even when the owner is gone; only the callback
            // depends on the owner.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (fallbackDialog != null) {
                fallbackDialog.dismiss();
            }

            SSOVerifyCode host = hostRef.get();
            if (host != null) {
                if (TextUtils.isEmpty(result)) {
                    host.onVerifyResult(true);
                } else {
                    Toast.makeText(host.mContext, result, Toast.LENGTH_LONG).show();
                    // A failed check reopens a fresh input dialog, so the user can retry until
                    // they succeed or cancel.
                    host.execute();
                }
            }
        }

    }

}
