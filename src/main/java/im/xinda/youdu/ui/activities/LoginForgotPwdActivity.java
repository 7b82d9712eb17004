/*
 * Collects a phone number or email address to start password recovery. A text watcher enables the
 * submit button once the input has at least two characters and shows the clear button while it is
 * non-empty. On submit the input is classified as phone or email, the matching flag is stored in
 * verifyFlags, and requestReset opens the verification screen; input that is neither shows a hint.
 * The keyboard is requested both in initSecondaryIfOvermuch and again 300 ms after listeners are
 * bound.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.ui.widget.ColorGradButton;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

public class LoginForgotPwdActivity extends BaseActivity implements View.OnClickListener {
    public static final int MAX_CONNECT_TIME = 30000;
    private ServerInfo serverInfo;
    private EditText inputField;
    private Context context = this;
    /**
     * Created with the activity, so delayed tasks run on the thread that constructed it.
     */
    private Handler handler = new Handler();
    private ColorGradButton submitButton;
    private ProgressBar progressBar;
    private TextView hintNoteView;
    private ImageButton clearButton;
    /**
     * Bit flags, 1 for phone and 2 for email. Each submit replaces the value with the flag for the
     * current input.
     */
    private int verifyFlags = 0;

    // 以输入内容和验证方式继续找回密码流程
    private void requestReset() {
        String emailOrPhone = inputField.getText().toString();
        // Passes the raw input, an empty JSONObject, the current flag and 0 to the verification
        // screen.
        AppNavigator.gotoForgotPwdVerify(context, emailOrPhone,  new JSONObject(), verifyFlags, 0);
    }

    @Override
    public void findViewsId() {
        this.inputField = (EditText) findViewById(R.id.activity_login_forgot_pwd_edittext_email);
        this.submitButton = (ColorGradButton) findViewById(R.id.activity_login_forgot_pwd_button_submit);
        this.progressBar = (ProgressBar) findViewById(R.id.activity_login_forgot_pwd_progress_bar);
        this.hintNoteView = (TextView) findViewById(R.id.activity_login_forgot_pwd_hint_note);
        this.clearButton = (ImageButton) findViewById(R.id.imageButtonClear);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login_forgot_pwd;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        DisplayUtils.showKeyboard(this, this.inputField);
    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {
        toolbarConfig.title = this.getString(R.string.activity_login_forgot_pwd_title);
        toolbarConfig.navigationIcon = NavigationIcon.BACK;

    }

    @Override
    public void loadDataAndBindListeners() {
        submitButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length gate: "a" keeps submit disabled and "ab" enables it, while the
                // phone/email format is checked on submit.
                submitButton.setEnabled(s.length() >= 2);
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Clears any earlier format hint when the screen binds its listeners.
        hintNoteView.setText("");
        serverInfo = YDLoginModel.getInstance().getServerSetting();

        // Asks for the keyboard again after 300 ms, once the layout has had time to settle.
        handler.postDelayed(() -> showKeyboard(), 300);
    }

    @Override
    public void onClick(View v) {
        int t = v.getId();
        if (t == R.id.activity_login_forgot_pwd_button_submit) {
            String emailOrPhone = inputField.getText().toString();

            // Phone is tested first, so input that both checks accept is treated as a phone
            // number.
            boolean isPhone = SpannableStringParser.isPhoneNumber(emailOrPhone);
            boolean isEmail = SpannableStringParser.isEmail(emailOrPhone);
            // 验证方式标志: 1 为手机, 2 为邮箱
            if (isPhone) {
                verifyFlags = 1;
                requestReset();
            } else if (isEmail) {
                verifyFlags = 2;
                requestReset();
            } else {
                // Neither format matched, so nothing is sent and verifyFlags keeps the value from
                // any earlier submit.
                hintNoteView.setText(this.getString(R.string.activity_login_forgot_pwd_wrong_email));
            }
        } else if (t == R.id.imageButtonClear) {
            // Emptying the field fires afterTextChanged, which disables submit and hides the clear
            // button.
            inputField.setText("");
        }
    }


    private void showKeyboard() {
        DisplayUtils.showKeyboard(this, this.inputField);
    }
}
