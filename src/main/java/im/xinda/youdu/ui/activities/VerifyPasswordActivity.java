/*
 * Asks the user to re-enter a password for a known account and logs in with it. handleIntent takes
 * the enterprise, user and account extras; the first two label the screen. Login shows a progress
 * bar, posts a 30-second timeout on handler and calls YDLoginModel; success and failure arrive as
 * notifications that cancel the timeout, and success closes the screen. A relogin notification
 * about an over-long password truncates the input and retries.
 */
package im.xinda.youdu.ui.activities;

import app.activity.SdkBootstrap;
import app.chat.view.LoginErrorHandler;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.widget.ColorGradButton;

import im.xinda.youdu.R;

public class VerifyPasswordActivity extends BaseActivity {
    private String enterpriseName;
    private String userName;
    private String account;

    private TextView enterpriseView;
    private TextView userView;
    private EditText passwordInput;
    private ImageButton clearButton;
    private ColorGradButton loginButton;
    private ProgressBar progressBar;

    private Handler handler = new Handler();
    /**
     * The same Runnable is posted and removed, so removeCallbacks needs only this reference.
     */
    Runnable timeoutTask = () -> onLoginTimeout();

    @Override
    public boolean handleIntent(Intent intent) {
        enterpriseName = intent.getStringExtra("enterprise");
        userName = intent.getStringExtra("user");
        account = intent.getStringExtra("account");
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.login_sure_password);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_verify_password;
    }

    @Override
    public void findViewsId() {
        enterpriseView = (TextView) findViewById(R.id.enterprise);
        userView = (TextView) findViewById(R.id.user);
        passwordInput = (EditText) findViewById(R.id.password);
        clearButton = (ImageButton) findViewById(R.id.clear);
        loginButton = (ColorGradButton) findViewById(R.id.login);
        progressBar = (ProgressBar) findViewById(R.id.login_loading_pbar);
    }

    @Override
    public void loadDataAndBindListeners() {

        enterpriseView.setText(enterpriseName);
        userView.setText(userName);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clear and login are available only while the field has text.
                if (passwordInput.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(true);
                } else {
                    clearButton.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                }
            }
        });
        clearButton.setOnClickListener(this::onClearClick);
        loginButton.setOnClickListener(this::onLoginClick);
    }

    private void onClearClick(View view) {
        passwordInput.setText("");
    }

    private void onLoginClick(View view) {
        login();
    }

    private void onLoginTimeout() {
        // The pending login is stopped first, then onLoginFail is reused to cancel the timeout and
        // restore the button, and the error appears on whichever activity SdkBootstrap reports as
        // current.
        YDLoginModel.getInstance().disconnectAndStopRelogin();
        onLoginFail(0, "");
        LoginErrorHandler.getInstance(SdkBootstrap.getCurrentActivity()).showErrorCode(0, getString(R.string.login_timeout_tip));
    }

    private void login() {
        showLoading();
        // 30000 ms is 30 s before onLoginTimeout runs, unless a success or failure notification
        // removes it first.
        handler.postDelayed(timeoutTask, 30000);
        String password = passwordInput.getText().toString();
        // Records on LoginActivity whether the password exceeds 15 characters, e.g. 16 characters
        // sets it true.
        LoginActivity.passwordLengthExceed = password.length() > 15;
        YDLoginModel.getInstance().loginForMobileWithAccount(account, password);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        loginButton.lockDisabled();
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        loginButton.setEnabled(true);
    }

    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(int errCode, String errMsg) {

        handler.removeCallbacks(timeoutTask);
        hideLoading();
    }

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long userId) {
        // Cancelling before finish keeps onLoginTimeout from running afterwards.
        handler.removeCallbacks(timeoutTask);
        progressBar.setVisibility(View.GONE);
        finish();
    }

    @NotificationHandler(name = "NOTIFICATION_RELOGIN_FOR_PASSWORD_TOO_LONG")
    private void onPasswordTooLong() {
        String password = passwordInput.getText().toString();
        // Only a password over 15 characters is retried: a 20-character entry is cut to its first
        // 15, and login then reads the shortened text from the field.
        if (password.length() > 15) {
            passwordInput.setText(password.substring(0, 15));
            login();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending timeout so it cannot fire after the activity is gone.
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }
}
