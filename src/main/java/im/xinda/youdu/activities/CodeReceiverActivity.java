/*
 * Runs the SMS verification step of login. It requests a code as soon as the screen is set up,
 * fills the field from a matching incoming SMS, and submits the typed code through
 * ServerConfigManager. A main-thread Handler carries the resend countdown, the delayed keyboard
 * and the 10 s send and 30 s login timeouts, which result handlers cancel. The flags submitting,
 * requestingCode, countingDown and sendFailed decide which controls are enabled and how the back
 * button behaves. Handlers are registered in setToolbar and cleared in onDestroy.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.dialog.SearchIndexHelper;
import im.xinda.youdu.observer.Notifier;
import im.xinda.youdu.ui.ResultHandler;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.LoginHelper;
import im.xinda.youdu.model.ServerConfigManager;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.widget.ColorGradButton;

public class CodeReceiverActivity extends BaseActivity implements View.OnClickListener {

    // 控件
    EditText codeEditText;
    Button getCodeButton;
    ColorGradButton submitButton;
    ProgressBar codeProgressBar;
    ProgressBar authProgressBar;
    TextView tipsTextView;
    // 数据
    private Handler handler = new Handler();
    Context context = this;
    /**
     * Time of the last SMS copied into the field, so older messages cannot overwrite a newer code.
     */
    private long lastSmsTime;
    private long lastRequestTime;//是目前发送的最近一次短信申请时间
    private String phone;//登陆的手机号码
    private String userName;
    private String passWord;
    private int loginMode;
    private int buin;
    /**
     * Makes the failure handler act once per request; requestSmsCode resets it.
     */
    boolean sendFailed;
    private int serverCodeLength;
    boolean loginFinished;
    private boolean submitting;
    /**
     * Set by each request and kept true after a successful send; only a send failure clears it,
     * which decides whether home asks for confirmation.
     */
    boolean requestingCode;
    private String tipsText;
    /**
     * While true, enableInputs keeps the resend button disabled.
     */
    private boolean countingDown;


    @Override
    public String getTag() {
        return "CodeReceiverActivity";
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_code_receiver);
    }

    @Override
    public void setToolbar() {
        setToolbar("短信验证", NavigationIcon.BACK);
        NotificationCenter.scanHandlers(this);
        Notifier.register(this, handler);
        // The extras bundle must exist, and phone needs at least four characters for the
        // substring; for an 11-digit number the tip shows its last four digits.
        phone = getIntent().getExtras().getString("phone");
        userName = getIntent().getExtras().getString("userName");
        passWord = getIntent().getExtras().getString("passWord");
        buin =  getIntent().getExtras().getInt("buin");
        loginMode = getIntent().getExtras().getInt("loginMode");
        tipsText = "验证码已经发送到尾号为:"+phone.substring(phone.length()-4, phone.length())+"的号码";
    }

    @Override
    public void findViewIds() {
        codeEditText = (EditText) findViewById(R.id.code_edittext);
        getCodeButton = (Button) findViewById(R.id.login_getcode_button);
        submitButton = (ColorGradButton) findViewById(R.id.code_submit);
        codeProgressBar = (ProgressBar) findViewById(R.id.code_progressbar);
        authProgressBar = (ProgressBar) findViewById(R.id.auth_progressBar);
        tipsTextView = (TextView)findViewById(R.id.code_tips);
    }

    @Override
    public void bindDataAndSetListeners() {

        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        codeEditText.addTextChangedListener(new CodeTextWatcher(this));
    }

    @Override
    public void setPart() {
        // A code is requested as soon as the screen is set up, without a tap.
        requestSmsCode();
    }

    @NotificationHandler(name = "RECEIVER_NEW_SMS")
    private void handleNewSMS(String sender, long time, String text) {
        // An SMS is used only if it arrived after the latest request and after the last accepted
        // one, and its sender is not exactly 11 characters long. The whole message text goes into
        // the field, with the cursor at the end.
        if(time>lastRequestTime) {
            if (time > lastSmsTime && sender != null && sender.length() != 11) {
                codeEditText.setText(text);
                codeEditText.setSelection(text.length());
                lastSmsTime = time;
            }
        }
    }

    private void initToolbarViews() {
        // Blocks every input and sets submitting, which also makes onOptionsItemSelected ignore
        // home.
        submitting = true;
        codeEditText.setEnabled(false);
        getCodeButton.setEnabled(false);
        submitButton.setEnabled(false);
        codeProgressBar.setEnabled(false);
    }

    final void enableInputs() {
        submitting = false;
        codeEditText.setEnabled(true);
        // Re-enabling the inputs leaves resend disabled while a countdown is still running.
        getCodeButton.setEnabled(!countingDown);
        submitButton.setEnabled(true);
        codeProgressBar.setEnabled(true);
    }

    private void enableResendButton() {
        getCodeButton.setEnabled(true);
        getCodeButton.setTextColor(getResources().getColor(R.color.logo_blue));
    }

    private void disableResendButton() {
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.chat_hint));
    }

    private void startResendCountdown(int countDown) {
        countingDown = true;
        disableResendButton();
        DensityUtils.showKeyboard(this, codeEditText);
        updateResendCountdown(countDown);
    }

    /**
     * A non-zero value shows the remaining seconds and posts a ResendCountdownTask one second
     * later; 0 ends the countdown and restores the resend button. With retry_after 0 the button is
     * enabled at once.
     */
    final void updateResendCountdown(int countDown) {
        if (countDown == 0) {
            countingDown = false;
            enableResendButton();
            getCodeButton.setText("重新发送");
        } else {
            getCodeButton.setText("重新发送(" + countDown + ")");
            handler.postDelayed(new ResendCountdownTask(CodeReceiverActivity.this, countDown), 1000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the keyboard 150 ms after start rather than immediately.
        handler.postDelayed(new ShowKeyboardTask(this), 150);
    }

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long uid) {
        loginFinished = true;
        // The pending timeout is cancelled so it cannot act after the login result has arrived.
        handler.removeCallbacks(loginTimeoutTask);
        enableInputs();
        authProgressBar.setVisibility(View.GONE);
        finish();
    }


    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(int code, String msg) {
        loginFinished = true;
        handler.removeCallbacks(loginTimeoutTask);
        enableInputs();
        authProgressBar.setVisibility(View.GONE);
    }

    /**
     * Kept as one instance so removeCallbacks can cancel exactly what submitCode posted.
     */
    private Runnable loginTimeoutTask = new LoginTimeoutTask(this);

    private void submitCode() {
        loginFinished = false;
        initToolbarViews();
        authProgressBar.setVisibility(View.VISIBLE);
        // loginMode 0 and 1 choose different beginLogin arguments; any other value starts none,
        // but the code is still sent.
        if(loginMode==0){
            LoginHelper.beginLogin(2);
        }else if(loginMode==1){
            LoginHelper.beginLogin(4);
        }
        ServerConfigManager.getInstance().loginForSMSCode(codeEditText.getText().toString());
        // The login timeout is armed only after the code has been handed to ServerConfigManager.
        handler.postDelayed(loginTimeoutTask, 30000);
    }

    private Runnable smsTimeoutTask = new SmsTimeoutTask(this);

    private void requestSmsCode() {
        requestingCode = true;
        tipsTextView.setText("验证码正在发送到尾号为:"+phone.substring(phone.length() - 4, phone.length())+"的号码");
        sendFailed = false;
        codeProgressBar.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.INVISIBLE);
        initToolbarViews();
        // Stamped just before the request, so codes from SMS received before this request are
        // ignored.
        lastRequestTime = System.currentTimeMillis();
        ServerConfigManager.getInstance().requestExtraSMSCode();
        handler.postDelayed(smsTimeoutTask, 10000);
    }

    @NotificationHandler(name = "kSendSmsLoginCodeFailed")
    private void onSendSmsLoginCodeFailed(int errcode, String msg) {
        requestingCode = false;
        // Repeated failure notifications for one request are ignored after the first.
        if (!sendFailed) {
            tipsTextView.setText("发送验证码失败");
            ResultHandler.getInstance(context).setResult(errcode, msg);
            handler.removeCallbacks(smsTimeoutTask);
            sendFailed = true;
            enableInputs();
            codeProgressBar.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.VISIBLE);
        }
    }

    @NotificationHandler(name = "kSendSmsLoginCodeSucc")
    private void onSendSmsLoginCodeSucc(int otpLen, int retry_after) {
        // Success leaves requestingCode true, cancels the send timeout and starts the resend
        // countdown from the server's retry_after.
        requestingCode = true;
        tipsTextView.setText(tipsText);
        handler.removeCallbacks(smsTimeoutTask);
        serverCodeLength = otpLen;
        enableInputs();
        codeProgressBar.setVisibility(View.GONE);
        getCodeButton.setVisibility(View.VISIBLE);
        startResendCountdown(retry_after);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is always consumed. While submitting, home does nothing. Otherwise it shows a
        // confirmation while requestingCode is set and leaves directly when it is not.
        if (!submitting) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if(requestingCode) {
                        new SearchIndexHelper(context).setContent("接收验证码需要一些时间，是否需要返回").setOneButton("确定").setTwoButton("取消").setTitle("提示").setDialogButtonClick(new BackDialogClickListener(this)).show();
                    } else {
                        finish();
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_getcode_button:
                requestSmsCode();
                break;
            case R.id.code_submit:
                submitCode();
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses focus.
        DensityUtils.hideKeyboard(context, codeEditText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.clearHandlers(this);
    }
}
