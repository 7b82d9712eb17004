/*
 * Drives the verification-code screen used both for second-step login and for forgotten-password
 * recovery. On start it requests a code through requestCode, runs a resend countdown on the shared
 * Handler, and submits by itself once the code view reports a complete entry (exec). With no
 * account JSON in the intent, send and login results arrive as named notifications handled by the
 * annotated methods. Otherwise callbacks verify the code, look up enterprise accounts by findStr,
 * and open either the account chooser or the reset-password screen. The timeout runnables, the
 * error counter and countdownLeft are state shared by every result path, and all of those paths
 * update it on the main thread.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fraggjkee.smsconfirmationview.SmsConfirmationView;
import com.fraggjkee.smsconfirmationview.SmsConfirmationViewExtKt;

import im.xinda.youdu.jgapi.EntAccount;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;

import im.xinda.youdu.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.AlertDialogBuilder;

import app.chat.view.AppNavigator;

public class LoginForgotPwdCodeActivity extends BaseActivity implements View.OnClickListener {
    public static final int VERIFY_CODE_TYPE_LOGIN_AUTH = 1;//验证码用于登录验证
    public static final int VERIFY_CODE_TYPE_FORGOT_PWD = 0;//验证码用于忘记密码
    final Context context = this;
    final Handler handler = new Handler();
    /**
     * Delay in milliseconds before resendRuner treats a code request as failed; MAX_CONNECT_TIME
     * is the matching limit for the code check started in exec.
     */
    public static final int MAX_RECEIVER_CODE_TIME = 10000;
    public static final int MAX_CONNECT_TIME = 30000;
    ProgressBar progressBar;
    /**
     * Channel flags: 0 and 3 are handled as special cases, otherwise mask 1 selects phone wording
     * and SMS login, and mask 2 selects the email title.
     */
    int validity;
    /**
     * True while a code is taken to be sent; the back button asks for confirmation only when this
     * is set and input is not locked.
     */
    private boolean codeSent;
    private ColorGradButton confirmButton;
    private TextView helpButton;
    private TextView resendButton;
    private TextView warningText;
    private TextView tipText;
    /**
     * Account JSON from the intent; null selects the login-verification path driven by
     * notifications, and non-null selects the forgotten-password path driven by callbacks.
     */
    private String accountObject;
    private TextView hintText;
    SmsConfirmationView codeInput;
    private LinearLayout errorContainer;
    String findStr;
    /**
     * Set once the code has passed the check and an enterprise lookup has started; while it is
     * true, exec skips the check and repeats the lookup with the stored isStrongPwd.
     */
    boolean enterpriseLookup = false;
    boolean isStrongPwd = false;
    /**
     * Time in milliseconds of the last counted error, used to count at most one error per second.
     */
    private long lastErrorTime;
    /**
     * Guards connectRun so the timeout hint shows at most once per exec; the login result handlers
     * set it to true so a late timeout stays silent.
     */
    private boolean timeout;
    private int errorCount = 0;
    /**
     * One-shot guard for code requests: requestCode resets it to false, and whichever of
     * resendRuner or the failure notification runs first sets it.
     */
    private boolean resendTimeout;
    private int verifyCodeType = VERIFY_CODE_TYPE_FORGOT_PWD;
    /**
     * Seconds still shown on the resend button; 0 means no countdown is running and lets
     * enableResend turn the button back on.
     */
    private int countdownLeft;
    /**
     * Reads the field when the tick runs, not when the lambda is built, so each tick continues
     * from the latest value that updateResendButton stored.
     */
    private final Runnable countdownRun = () -> onCountdownTick(countdownLeft);

    /**
     * Fires MAX_CONNECT_TIME after exec unless a result removed it first, then shows a timeout
     * hint, hides the progress bar and unlocks resend.
     */
    Runnable connectRun = new Runnable() {
        @Override
        public void run() {
            if (!timeout) {
                timeout = true;
                showHintNoIcon(getString(R.string.connect_timeout));
                progressBar.setVisibility(View.GONE);
                enableResend();
            }
        }
    };
    /**
     * Fires MAX_RECEIVER_CODE_TIME after requestCode unless a send result removed it; it marks the
     * code as not sent and shows both the failure text and a dialog.
     */
    private Runnable resendRuner = new Runnable() {
        @Override
        public void run() {
            if (!resendTimeout) {
                codeSent = false;
                resendTimeout = true;
                enableResend();
                hintText.setText(getString(R.string.send_code_failed));
                new AlertDialogBuilder(context).setMessage(getString(R.string.send_code_failed_tip)).setConfirmButton(getString(R.string.confirm)).show();
            }
        }
    };

    private void disableButtons() {
        resendButton.setEnabled(false);
        confirmButton.setEnabled(false);
    }

    /**
     * Submits the entered code. When accountObject is null the channel follows validity: 0 or 1
     * logs in with loginForSMSCode, while 3 or 2 uses loginForSMSOrEmailCode.
     */
    private void exec() {
        timeout = false;
        disableButtons();
        progressBar.setVisibility(View.VISIBLE);
        codeInput.startListeningForIncomingMessages();
        try {
            if (accountObject == null) {
                if (validity == 3) {
                    YDLoginModel.getInstance().loginForSMSOrEmailCode(codeInput.getEnteredCode().toString());
                } else if (validity == 0) {
                    YDLoginModel.getInstance().loginForSMSCode(codeInput.getEnteredCode().toString());
                } else {
                    if ((validity & 1) != 0) {
                        YDLoginModel.getInstance().loginForSMSCode(codeInput.getEnteredCode().toString());
                    } else {
                        YDLoginModel.getInstance().loginForSMSOrEmailCode(codeInput.getEnteredCode().toString());
                    }
                }
                // 此路径不设置连接超时
                return;
            } else {
                if (enterpriseLookup) {
                    lookupEnterpriseByEmail(findStr, isStrongPwd, codeInput.getEnteredCode().toString());
                    // 此路径不设置连接超时
                    return;
                } else {
                    // 账号信息不是合法 JSON 时抛出 JSONException
                    new JSONObject(accountObject);
                    // The JSON is parsed only as a check; the request itself uses findStr, and its
                    // Pair result goes to post, which handles it on the main thread.
                    YDLoginModel.getInstance().fetchVerifycodeCheckWithEmailOrPhoneNew(findStr, 0, codeInput.getEnteredCode().toString(), new TaskCallback() {
                        @Override
                        public void onFinished(Object result) {
                            post((Pair) result);
                        }
                    });
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Removed by post, VerifyResultTask and the login notifications once a result arrives.
        handler.postDelayed(connectRun, MAX_CONNECT_TIME);
    }

    /**
     * Unpacks the check result: first is a Pair of a success flag and an integer, second is the
     * message shown on failure. On success an integer of 1 or more marks the password as strong,
     * so (true, 1) looks up accounts with isStrongPwd true, while a failure unlocks resend, counts
     * an error and clears the entered code.
     */
    private void post(final Pair result) {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            protected void run() {
                Pair<Boolean, Integer> pair = (Pair<Boolean, Integer>) result.first;
                Boolean succ = pair.first;
                Integer code = pair.second;
                if (succ) {
                    lookupEnterpriseByEmail(findStr, code >= 1, codeInput.getEnteredCode().toString());
                } else {
                    enableResend();
                    progressBar.setVisibility(View.GONE);
                    handler.removeCallbacks(connectRun);
                    recordErrorThrottled();
                    // The keyboard opens only while input is not locked by three errors.
                    if (codeInput.isEnabled()) {
                        DisplayUtils.showKeyboard(context, codeInput);
                    }
                    codeInput.setEnteredCode("");
                    showHintNoIcon((String) result.second);
                }
            }
        });
    }

    /**
     * Stores enterpriseLookup and the strength flag so that a retried exec can repeat this lookup;
     * the result is posted to the main thread through postEnterpriseResult.
     */
    private void lookupEnterpriseByEmail(String email, Boolean ispasswordStrong, String code) {
        enterpriseLookup = true;
        isStrongPwd = ispasswordStrong;
        YDLoginModel.getInstance().fetchEnterpriseInfoWithEmailNew(email, (result) -> {
            postEnterpriseResult(email, code, result);
        });
    }

    private void http(String url) {
        AppNavigator.openWebDefault(context, url, 0, null, false, true);
    }

    // 输入验证码错误3次后，关闭输入
    private void increaseErrorCount() {
        errorCount++;
        // Locking also blocks paste, recolours the cell borders and hides the error container;
        // after that, onClick ignores resend and the back button no longer asks for confirmation.
        if (errorCount >= 3) {
            codeInput.setEnabled(false);
            SmsConfirmationViewExtKt.setAllowCodePaste(codeInput, false);
            SmsConfirmationViewExtKt.setSymbolBorderColor(codeInput, getResources().getColor(R.color.code_locked));
            errorContainer.setVisibility(View.GONE);
        }
    }

    private void recordErrorThrottled() {
        // 同一秒内，错误次数只记1次
        long time = System.currentTimeMillis();
        // The comparison is strictly greater than 1000 ms: failures 1000 ms apart count once,
        // while failures 1001 ms apart count twice.
        if (time - lastErrorTime > 1000) {
            lastErrorTime = time;
            increaseErrorCount();
        }
    }

    /**
     * Setting timeout and removing connectRun stop a late timeout hint. Error code 103 shows the
     * message for password error code 23, and any other code shows the text it came with.
     */
    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(int code, String errorMessage) {
        timeout = true;
        handler.removeCallbacks(connectRun);
        enableResend();
        progressBar.setVisibility(View.GONE);
        recordErrorThrottled();
        codeInput.setEnteredCode("");
        if (code == 103) {
            showHintNoIcon(YDLoginModel.getInstance().getPwdErrorCodeMessage(23));
        } else {
            showHintNoIcon(errorMessage);
        }
    }

    /**
     * On login success this stops the timeout, hides the progress bar and closes this screen.
     */
    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long msgId) {
        timeout = true;
        handler.removeCallbacks(connectRun);
        enableResend();
        progressBar.setVisibility(View.GONE);
        finish();
    }

    /**
     * If resendRuner already fired, its failure report stands and this only clears codeSent;
     * otherwise it cancels resendRuner, shows the failure and counts it as an error.
     */
    @NotificationHandler(name = "kSendSmsOrEmailLoginCodeFailed")
    private void onSendSmsLoginCodeFailed(int code, String errorMessage) {
        codeSent = false;
        if (resendTimeout) {
            return;
        }
        handler.removeCallbacks(resendRuner);
        resendTimeout = true;
        enableResend();
        showHintNoIcon(getString(R.string.send_code_failed));
        recordErrorThrottled();
    }

    /**
     * Cancels the request timeout and starts the countdown from the second argument; resend stays
     * disabled until the countdown reaches 0.
     */
    @NotificationHandler(name = "kSendSmsOrEmailLoginCodeSucc")
    private void onSendSmsLoginCodeSucc(int limit, int code) {
        codeSent = true;
        handler.removeCallbacks(resendRuner);
        enableResend();
        resendButton.setEnabled(false);
        startCountdown(code);
    }

    private void postEnterpriseResult(final String email, final String code, Pair result) {
        TaskManager.getMainExecutor().post(new VerifyResultTask(result, email, code));
    }

    /**
     * Shows an inline hint when no account matches; the wording follows validity as in exec, so 0
     * or 5 get the phone text, 3 the general text and 2 the other text.
     */
    private void showEmptyAccountDialog() {
        if (validity == 3) {
            showHintNoIcon(getString(R.string.no_account_hint));
        } else if (validity == 0) {
            showHintNoIcon(getString(R.string.no_account_hint_phone));
        } else {
            if ((validity & 1) != 0) {
                showHintNoIcon(getString(R.string.no_account_hint_phone));
            } else {
                showHintNoIcon(getString(R.string.no_account_hint_other));
            }
        }
    }

    private void showCancelDialog() {
        new AlertDialogBuilder(context).setMessage(getString(R.string.quit_verify_tip)).setConfirmButton(getString(R.string.confirm)).setCancelButton(getString(R.string.cancel)).setOnButtonClickListener(item -> {
            if (item.equals(getString(R.string.confirm))) {
                finish();
            }
        }).show();
    }

    /**
     * One countdown step that shows one second less, so a countdownLeft of 60 becomes 59.
     */
    private void onCountdownTick(int second) {
        int current = second;
        updateResendButton(current - 1);
    }

    /**
     * Keeps the button disabled while a countdown runs, so success and failure paths can call this
     * without cutting the countdown short.
     */
    final void enableResend() {
        resendButton.setEnabled(countdownLeft == 0);
    }

    /**
     * Sets codeSent and clears resendTimeout, then arms resendRuner after 10 s. With no account
     * JSON the outcome comes from the send-code notifications; otherwise the callback removes
     * resendRuner, sets codeSent only for code 0 and starts a 60-second countdown, or shows the
     * returned message.
     */
    private void requestCode() {
        codeSent = true;
        resendTimeout = false;
        disableButtons();
        if (accountObject == null) {
            YDLoginModel.getInstance().requestNeedSecondVerifySmsCode();
        } else {
            //请求验证码
            YDLoginModel.getInstance().fetchVerificationWithEmailOrPhoneNew(findStr, new TaskCallback() {
                @Override
                public void onFinished(final Object result) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        protected void run() {
                            Pair<Integer, String> pair = (Pair<Integer, String>) result;
                            Integer code = pair.first;
                            String message = pair.second;
                            enableResend();
                            handler.removeCallbacks(resendRuner);
                            codeSent = code == 0 ? true : false;
                            if (code == 0) {
                                startCountdown(60);
                                resendButton.setEnabled(false);
                            } else {
                                showHintNoIcon(message);
                            }
                        }
                    });
                }
            });
        }
        handler.postDelayed(resendRuner, MAX_RECEIVER_CODE_TIME);
    }

    // 弹出键盘并开始重发倒计时
    private void startCountdown(int maxTime) {
        DisplayUtils.showKeyboard(this, codeInput);
        updateResendButton(maxTime);
        codeInput.startListeningForIncomingMessages();
    }

    // 高亮红字
    private void highlightWarning() {
        String warning = getString(R.string.code_warning);
        SpannableString spanStr = new SpannableString(warning);
        String key = getString(R.string.code_warning_highlight);
        // The highlight text must occur inside the warning text, or indexOf returns -1 and setSpan
        // rejects the range.
        int startIndex = warning.indexOf(key);
        int endIndex = startIndex + key.length();
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3636")), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        warningText.setText(spanStr);
    }

    /**
     * Runs the countdown: each non-zero value reposts countdownRun one second later, so
     * startCountdown(60) shows 60, 59 and so on, and at 0 restores the blue text and enables
     * resend. Removing the pending run first keeps a single tick chain even when a new countdown
     * starts partway through.
     */
    private void updateResendButton(int second) {
        if (second == 0) {
            countdownLeft = 0;
            resendButton.setText("重新发送验证码");
            resendButton.setTextColor(Color.parseColor("#007FFF"));
            resendButton.setEnabled(true);
            codeInput.startListeningForIncomingMessages();
        } else {
            resendButton.setText(getString(R.string.resend_countdown, "" + second));
            resendButton.setTextColor(Color.parseColor("#949494"));
            countdownLeft = second;
            handler.removeCallbacks(countdownRun);
            handler.postDelayed(countdownRun, 1000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Asks before leaving only while a code is out and input is not locked; otherwise the
            // default home handling applies.
            if (codeSent && errorCount < 3) {
                showCancelDialog();
            } else {
                return super.onOptionsItemSelected(item);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void findViewsId() {
        confirmButton = (ColorGradButton) findViewById(R.id.at_confirm);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        tipText = (TextView) findViewById(R.id.sentPhone);
        hintText = (TextView) findViewById(R.id.textView1);
        helpButton = (TextView) findViewById(R.id.help);
        resendButton = (TextView) findViewById(R.id.resend);
        warningText = (TextView) findViewById(R.id.text_warning);
        codeInput = (SmsConfirmationView) findViewById(R.id.sms_code);
        errorContainer = (LinearLayout) findViewById(R.id.error_container);
        // Reads verifyCodeType, so the tip container shows only for the login-verification type.
        View tipContainer = (LinearLayout) findViewById(R.id.tip_container);
        if (verifyCodeType == VERIFY_CODE_TYPE_FORGOT_PWD) {
            tipContainer.setVisibility(View.GONE);
        } else {
            tipContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login_forgot_pwd_code;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // getExtras must be non-null; validity defaults to 0 and verifyCodeType defaults to the
        // forgotten-password type.
        findStr = intent.getExtras().getString("findStr");
        validity = intent.getExtras().getInt("validity", 0);
        accountObject = intent.getExtras().getString("accobject");
        verifyCodeType = intent.getExtras().getInt("verifyCodeType", VERIFY_CODE_TYPE_FORGOT_PWD);
        return false;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        // For phone-type validity (mask 1 set, and neither 0 nor 3) the hint includes the last
        // four characters of findStr, so findStr must be at least four long; the first code
        // request is sent at the end.
        String text = "";
        if (validity == 3) {
            text = getString(R.string.code_sent_hint);
            tipText.setText(getString(R.string.code_tip));
        } else if (validity == 0) {
            text = getString(R.string.code_sent_hint);
            tipText.setText(getString(R.string.code_tip));
        } else {
            if ((validity & 1) != 0) {
                text = getString(R.string.code_sent_hint_phone, findStr.substring(findStr.length() - 4));
                tipText.setText(getString(R.string.code_tip_phone));
            } else {
                text = getString(R.string.code_sent_hint_other);
                tipText.setText(getString(R.string.code_tip_other));
            }
        }
        hintText.setText(text);
        requestCode();
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        // Values 0 and 3 use the general title. Mask 2 is checked last, so with both masks set
        // (for example 7) the email title wins, and with neither set (for example 4) the title is
        // left unchanged.
        if (validity == 3) {
            config.title = getString(R.string.verify_title);
        } else if (validity == 0) {
            config.title = getString(R.string.verify_title);
        } else {
            if ((validity & 1) != 0) {
                config.title = getString(R.string.verify_title_phone);
            }
            if ((validity & 2) != 0) {
                config.title = getString(R.string.verify_title_email);
            }
        }
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        confirmButton.setOnClickListener(this);
        codeInput.setOnChangeListener(new SmsConfirmationView.OnChangeListener() {
            // Called on each change: confirm is enabled only for a complete code, and a complete
            // code is submitted at once without a button press.
            @Override
            public void a(String enteredCode, boolean isComplete) {
                confirmButton.setEnabled(isComplete);
                if (isComplete) {
                    exec();
                }
            }
        });
        helpButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        highlightWarning();
        codeInput.startListeningForIncomingMessages();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.resend) {
            if (!codeInput.isEnabled()) {
                return;
            }
            requestCode();
        } else if (id == R.id.help) {
            http("https://help.example/doc#1-160");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the countdown and timeout runnables so none of them touch the views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Handles the enterprise lookup result on the main thread: first is a return code, and second
     * is a list of EntAccount when the code is 0. Several accounts open the chooser; exactly one
     * opens reset-password with its account, buin, entname, name and gid as JSON; none shows the
     * no-account hint.
     */
    class VerifyResultTask extends Task {
        private Pair result;
        private String email;
        private String code;

        VerifyResultTask(Pair result, String email, String code) {
            this.result = result;
            this.email = email;
            this.code = code;
        }

        @Override
        protected void run() {
            enableResend();
            progressBar.setVisibility(View.GONE);
            handler.removeCallbacks(connectRun);
            Integer retCode = (Integer) result.first;
            if (retCode == 0) {
                ArrayList<EntAccount> list = (ArrayList<EntAccount>) result.second;
                if (list.size() > 1) {
                    // Clearing enterpriseLookup makes a later code entry go through the check
                    // again instead of repeating the lookup; the flag stays set when no account is
                    // found or the lookup fails.
                    enterpriseLookup = false;
                    codeInput.setEnteredCode("");
                    // The chooser flag is 0 for phone-type validity such as 0, 3 or 1, and 1
                    // otherwise, for example 2.
                    int flag = validity == 3 || validity == 0 || (validity & 1) != 0 ? 0 : 1;
                    AppNavigator.openForgotChooseAccount(context, email, flag, isStrongPwd, code);
                } else if (list.size() == 1) {
                    enterpriseLookup = false;
                    codeInput.setEnteredCode("");
                    EntAccount account = list.get(0);
                    com.alibaba.fastjson.JSONObject dictionary = new com.alibaba.fastjson.JSONObject();
                    dictionary.put("account", account.getAccount());
                    dictionary.put("buin", account.getBuin());
                    dictionary.put("entname", account.getEntName());
                    dictionary.put("name", account.getName());
                    dictionary.put("gid", account.getGid());

                    AppNavigator.openForgotResetPassword(context, isStrongPwd, dictionary.toJSONString(), findStr, code);
                } else {
                    showEmptyAccountDialog();
                }
            } else {
                // Non-zero return codes are turned into text by the login model.
                showHintNoIcon(YDLoginModel.getInstance().getPwdErrorCodeMessage(retCode));
            }
        }
    }
}
