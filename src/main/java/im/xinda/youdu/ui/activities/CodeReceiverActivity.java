/*
 * Drives an SMS verification screen. It asks YDLoginModel for a code during setup and on resend,
 * mirrors an edit field into six digit boxes, and submits the code for login once six characters
 * are present. Results arrive through notification-handler methods for send success or failure,
 * login success or failure and new SMS. Each of these settles state that a delayed runnable would
 * otherwise settle on timeout. One Handler carries both timeouts, the resend countdown and the
 * keyboard focus, and onDestroy clears them all. The boolean flags decide whether a late timeout
 * or notification still acts and whether leaving needs confirmation.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.MessageDialog;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.Utils;
import im.xinda.youdu.ui.widget.ColorGradButton;

import app.chat.IntentNavigator;
import app.chat.view.ErrorDialogPresenter;

import im.xinda.youdu.R;

public class CodeReceiverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Milliseconds to wait after requestCode for a send result before resendTimeoutRunnable treats
     * the send as failed.
     */
    public static final int MAX_RECEIVER_CODE_TIME = 10000;
    /**
     * Milliseconds to wait after submitLogin for a login result before loginTimeoutRunnable
     * unlocks the screen.
     */
    public static final int MAX_CONNECT_TIME = 30000;

    private EditText codeInput;
    private TextView codeDigit1;
    private TextView codeDigit2;
    private TextView codeDigit3;
    private TextView codeDigit4;
    private TextView codeDigit5;
    private TextView codeDigit6;
    private Button resendButton;
    private ColorGradButton submitButton;
    private ProgressBar sendProgress;
    private ProgressBar loginProgress;
    private TextView hintText;
    private TextView helpLink;
    private TextView resendText;
    private String passWord;
    private String userName;
    private String phoneNumber;
    private String phoneHintText;
    private int buin;
    private int loginMode;
    private int sendResult;
    private Context activityContext = this;
    private Handler handler = new Handler();
    /**
     * True once the current login attempt is settled by timeout, failure or success; submitLogin
     * resets it to false, and the timeout runnable acts only while it is false.
     */
    private boolean loginTimedOut = false;
    /**
     * True once the current send is settled as failed, by timeout or by the failure notification;
     * both paths check it, so only the first shows a failure message.
     */
    private boolean codeExpired = false;
    /**
     * True from a code request until a send failure or timeout; while true, the home button asks
     * for confirmation before leaving.
     */
    private boolean codeSent = false;
    /**
     * Set by lockInput during a send or login; while true, every toolbar item is swallowed.
     */
    private boolean inputLocked = false;
    /**
     * True while the resend countdown runs, so unlockInput keeps resend disabled until the
     * countdown reaches zero.
     */
    private boolean countingDown;
    private LinearLayout containerLayout;
    /**
     * Posted by submitLogin. If no login result arrived within MAX_CONNECT_TIME, it hides the
     * login spinner and unlocks input. The login handlers remove it, and the flag covers a run
     * that was already queued.
     */
    private Runnable loginTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (!loginTimedOut) {
                loginTimedOut = true;
                loginProgress.setVisibility(View.GONE);
                unlockInput();
            }
        }
    };
    private Runnable resendTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Skips when the failure notification already settled this request, so the user sees
            // one failure, not two.
            if (codeExpired) {
                return;
            }
            // Silence is treated as failure: codeSent is cleared, so home leaves without
            // confirmation, and the resend button comes back.
            codeSent = false;
            codeExpired = true;
            unlockInput();
            sendProgress.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
            hintText.setText(getString(R.string.code_send_failed));
            new MessageDialog(activityContext)
                    .setContent(getString(R.string.code_send_timeout_message))
                    .setPositiveText(getString(R.string.confirm))
                    .show();
        }
    };
    /**
     * Time of the last SMS whose code was applied, so the same or an older message is never
     * applied twice.
     */
    private long lastSmsTime;
    /**
     * Stamped on each code request; SMS at or before this time are ignored.
     */
    private long lastRequestTime;


    @Override
    public void findViewsId() {
        codeInput = (EditText) findViewById(R.id.code_input);
        resendButton = (Button) findViewById(R.id.resend_button);
        submitButton = (ColorGradButton) findViewById(R.id.submit_button);
        sendProgress = (ProgressBar) findViewById(R.id.send_progress);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);
        hintText = (TextView) findViewById(R.id.hint_text);
        codeDigit1 = (TextView) findViewById(R.id.code_digit_1);
        codeDigit2 = (TextView) findViewById(R.id.code_digit_2);
        codeDigit3 = (TextView) findViewById(R.id.code_digit_3);
        codeDigit4 = (TextView) findViewById(R.id.code_digit_4);
        codeDigit5 = (TextView) findViewById(R.id.code_digit_5);
        codeDigit6 = (TextView) findViewById(R.id.code_digit_6);
        helpLink = (TextView) findViewById(R.id.help_link);
        resendText = (TextView) findViewById(R.id.resend_text);
        containerLayout = (LinearLayout) findViewById(R.id.container_layout);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_code_receiver;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        phoneNumber = intent.getExtras().getString("phone");
        userName = intent.getExtras().getString("userName");
        passWord = intent.getExtras().getString("passWord");
        buin = intent.getExtras().getInt("buin");
        loginMode = intent.getExtras().getInt("loginMode");
        // Only the last four characters of the phone are shown; the phone extra must have at least
        // four characters or substring throws.
        phoneHintText = getString(R.string.code_sent_to_phone, phoneNumber.substring(phoneNumber.length() - 4));
        return false;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        // The first code request goes out during setup, without the user pressing resend.
        requestCode();
    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {
        toolbarConfig.title = getString(R.string.sms_verification_title);
        toolbarConfig.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        resendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled at six or more characters, and reaching six submits at once,
                // so an SMS-filled code logs in without a tap. Clearing the text, as onLoginFail
                // does, also passes through here and resets the boxes.
                submitButton.setEnabled(s.length() >= 6);
                updateDigitBoxes(s.toString());
                if (s.length() >= 6) {
                    submitLogin();
                }
            }
        });
        containerLayout.setOnClickListener(this);
        helpLink.setOnClickListener(this);
        resendText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The resend button and the resend text are two controls for the same request.
        if (id == R.id.resend_button || id == R.id.resend_text) {
            requestCode();
        } else if (id == R.id.submit_button) {
            submitLogin();
        } else if (id == R.id.help_link) {
            openHelpPage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a send or login is in flight, the back arrow and other items do nothing.
        if (inputLocked) {
            return true;
        }
        // Once a code has been requested, leaving asks for confirmation; otherwise home leaves.
        // Returning true consumes the event either way.
        if (item.getItemId() == android.R.id.home && codeSent) {
            new MessageDialog(activityContext)
                    .setContent(getString(R.string.exit_code_verify_message))
                    .setPositiveText(getString(R.string.confirm))
                    .setNegativeText(getString(R.string.cancel))
                    .setButtonListener(this::handleExitChoice)
                    .show();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Disables every input while a send or login is in flight. unlockInput undoes this for all
     * controls except submit, whose state follows the text watcher.
     */
    private void lockInput() {
        inputLocked = true;
        codeInput.setEnabled(false);
        resendButton.setEnabled(false);
        resendText.setEnabled(false);
        submitButton.setEnabled(false);
        sendProgress.setEnabled(false);
    }

    private void enableResend() {
        resendButton.setEnabled(true);
        resendText.setEnabled(true);
        resendButton.setTextColor(colorOf(R.color.resend_enabled));
    }

    private void disableResend() {
        resendButton.setEnabled(false);
        resendText.setEnabled(false);
        resendButton.setTextColor(colorOf(R.color.resend_disabled));
    }

    /**
     * Submits whatever the field holds; both the watcher at six characters and the submit button
     * call it. Resetting loginTimedOut before posting the timeout lets the new attempt be timed
     * out.
     */
    private void submitLogin() {
        loginTimedOut = false;
        lockInput();
        loginProgress.setVisibility(View.VISIBLE);
        YDLoginModel.getInstance().loginForSMSCode(codeInput.getText().toString());
        handler.postDelayed(loginTimeoutRunnable, MAX_CONNECT_TIME);
    }

    private void openHelpPage() {
        IntentNavigator.openWebUrl(activityContext, "https://help.example/doc#1-160", 0, null, false, true);
    }

    /**
     * Called by the exit dialog; any button other than confirm keeps the screen open.
     */
    private void handleExitChoice(String key) {
        if (key.equals(getString(R.string.confirm))) {
            finish();
        }
    }

    private void focusCodeInput() {
        Utils.showKeyboard(activityContext, codeInput);
    }

    /**
     * One countdown step, run a second after updateCountdown(seconds), showing one second less.
     */
    private void countdownTick(int seconds) {
        updateCountdown(seconds - 1);
    }

    /**
     * Resend stays disabled while the countdown runs. The submit button is not touched here; it
     * follows the text length in the watcher.
     */
    private void unlockInput() {
        inputLocked = false;
        codeInput.setEnabled(true);
        resendButton.setEnabled(!countingDown);
        resendText.setEnabled(!countingDown);
        sendProgress.setEnabled(true);
    }

    /**
     * Each request stamps lastRequestTime, which filters stale SMS, and posts the send timeout,
     * which a success or failure notification removes. The INVISIBLE resend button keeps its space
     * in the layout while the spinner shows.
     */
    private void requestCode() {
        codeSent = true;
        hintText.setText(getString(R.string.sending_code_to_phone, phoneNumber.substring(phoneNumber.length() - 4)));
        codeExpired = false;
        sendProgress.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.INVISIBLE);
        lockInput();
        lastRequestTime = System.currentTimeMillis();
        YDLoginModel.getInstance().requestExtraSMSCode();
        handler.postDelayed(resendTimeoutRunnable, MAX_RECEIVER_CODE_TIME);
    }

    /**
     * Starts the resend lockout after a successful send and raises the keyboard for typing the
     * code.
     */
    private void startCountdown(int seconds) {
        countingDown = true;
        disableResend();
        Utils.showKeyboard(this, codeInput);
        updateCountdown(seconds);
    }

    /**
     * Counts down one step per second through the handler. With 60 it shows 60, then 59, down to
     * 1. At 0 it re-enables resend and restores the labels instead of posting again. A start value
     * of 0 enables resend at once.
     */
    private void updateCountdown(int seconds) {
        if (seconds == 0) {
            countingDown = false;
            enableResend();
            resendButton.setText(getString(R.string.resend));
            resendText.setText("重新发送验证码");
            resendText.setTextColor(Color.parseColor("#007FFF"));
            return;
        }
        resendButton.setText(getString(R.string.resend_countdown, seconds + ""));
        resendText.setText(getString(R.string.resend_countdown, seconds + ""));
        resendText.setTextColor(Color.parseColor("#949494"));
        handler.postDelayed(() -> countdownTick(seconds), 1000L);
    }

    /**
     * Redraws all six boxes from scratch on each change. Every box is reset, then the box at index
     * length gets the focused background, then the first characters fill boxes in order. With
     * "123", box 4 is highlighted and boxes 1 to 3 show 1, 2 and 3. At six or more no box is
     * highlighted, and characters past the sixth are not shown.
     */
    private void updateDigitBoxes(String text) {
        try {
            int length = text.length();
            codeDigit1.setBackgroundResource(R.drawable.code_digit_background);
            codeDigit2.setBackgroundResource(R.drawable.code_digit_background);
            codeDigit3.setBackgroundResource(R.drawable.code_digit_background);
            codeDigit4.setBackgroundResource(R.drawable.code_digit_background);
            codeDigit5.setBackgroundResource(R.drawable.code_digit_background);
            codeDigit6.setBackgroundResource(R.drawable.code_digit_background);
            codeDigit1.setText("");
            codeDigit2.setText("");
            codeDigit3.setText("");
            codeDigit4.setText("");
            codeDigit5.setText("");
            codeDigit6.setText("");
            // Highlight the box that receives the next digit
            switch (length) {
                case 5:
                    codeDigit6.setBackgroundResource(R.drawable.code_digit_background_focused);
                    break;
                case 4:
                    codeDigit5.setBackgroundResource(R.drawable.code_digit_background_focused);
                    break;
                case 3:
                    codeDigit4.setBackgroundResource(R.drawable.code_digit_background_focused);
                    break;
                case 2:
                    codeDigit3.setBackgroundResource(R.drawable.code_digit_background_focused);
                    break;
                case 1:
                    codeDigit2.setBackgroundResource(R.drawable.code_digit_background_focused);
                    break;
                case 0:
                    codeDigit1.setBackgroundResource(R.drawable.code_digit_background_focused);
                    break;
            }
            for (int i = 0; i < length; i++) {
                switch (i) {
                    case 0:
                        codeDigit1.setText(text.substring(0, 1));
                        break;
                    case 1:
                        codeDigit2.setText(text.substring(1, 2));
                        break;
                    case 2:
                        codeDigit3.setText(text.substring(2, 3));
                        break;
                    case 3:
                        codeDigit4.setText(text.substring(3, 4));
                        break;
                    case 4:
                        codeDigit5.setText(text.substring(4, 5));
                        break;
                    case 5:
                        codeDigit6.setText(text.substring(5, 6));
                        break;
                }
            }
        } catch (Exception e) {
            // A failure while drawing is logged rather than thrown out of the text watcher.
            Logger.info("codeET afterTextChanged " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        Utils.hideKeyboard(activityContext, codeInput);
    }

    @Override
    public void onDestroy() {
        // Drops every pending callback on this handler: both timeouts, the countdown tick and the
        // focus post. None of them then runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Fills in a code from an SMS that arrived after the latest request
    @NotificationHandler(name = "RECEIVER_NEW_SMS")
    private void handleNewSMS(String phone, long smsTime, String code) {
        // Both timestamps must be exceeded, so an SMS from before the latest request, or one
        // already applied, is ignored. The phone must also be non-null with a length other than
        // 11.
        if (smsTime > lastRequestTime && smsTime > lastSmsTime
                && phone != null && phone.length() != 11) {
            // Setting the text runs the watcher, which fills the boxes and submits the login once
            // six characters are present; the selection puts the cursor at the end.
            codeInput.setText(code);
            codeInput.setSelection(code.length());
            lastSmsTime = smsTime;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Raises the keyboard on the code field 150 ms after start through the shared handler.
        handler.postDelayed(() -> focusCodeInput(), 150L);
    }

    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(int errno, String error) {
        // Marks the attempt settled and removes the timeout, so loginTimeoutRunnable cannot act on
        // it later.
        loginTimedOut = true;
        handler.removeCallbacks(loginTimeoutRunnable);
        unlockInput();
        loginProgress.setVisibility(View.GONE);
        // Clearing the field, through the watcher, resets the digit boxes and disables submit,
        // ready for a new code.
        codeInput.setText("");
        showHintNoIcon(error);
    }

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long userId) {
        // Settles the attempt and cancels the timeout before the screen closes.
        loginTimedOut = true;
        handler.removeCallbacks(loginTimeoutRunnable);
        unlockInput();
        loginProgress.setVisibility(View.GONE);
        finish();
    }

    @NotificationHandler(name = "kSendSmsLoginCodeFailed")
    private void onSendSmsLoginCodeFailed(int errno, String error) {
        // Cleared first, so home leaves without confirmation even when the timeout already handled
        // this request.
        codeSent = false;
        // If resendTimeoutRunnable already reported the failure, stop here so the error is not
        // shown twice.
        if (codeExpired) {
            return;
        }
        hintText.setText(getString(R.string.code_send_failed));
        ErrorDialogPresenter.getInstance(activityContext).OnError(errno, error);
        handler.removeCallbacks(resendTimeoutRunnable);
        codeExpired = true;
        unlockInput();
        sendProgress.setVisibility(View.GONE);
        resendButton.setVisibility(View.VISIBLE);
    }

    @NotificationHandler(name = "kSendSmsLoginCodeSucc")
    private void onSendSmsLoginCodeSucc(int result, int timeout) {
        codeSent = true;
        hintText.setText(phoneHintText);
        // Cancels the send timeout, so a success within MAX_RECEIVER_CODE_TIME never becomes a
        // failure.
        handler.removeCallbacks(resendTimeoutRunnable);
        sendResult = result;
        unlockInput();
        sendProgress.setVisibility(View.GONE);
        resendButton.setVisibility(View.VISIBLE);
        // The timeout from the notification drives the resend countdown, which counts it down one
        // per second.
        startCountdown(timeout);
        showHintNoIcon(getString(R.string.code_sent));
    }
}
