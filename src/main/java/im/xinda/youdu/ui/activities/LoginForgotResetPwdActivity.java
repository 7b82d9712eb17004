/*
 * Lets the user set a new password for the single account picked on the code screen. The intent
 * supplies the account JSON, the value used to find it, the checked code, and whether
 * strong-password rules apply. Typing in either field updates the clear buttons and the submit
 * state through afterTextChanged. Submit checks the rules, encodes the password and calls the
 * login model; the result comes back on the main thread, and on success the app logs out after a
 * short delay.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.widget.ColorGradButton;

import im.xinda.youdu.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.view.AppNavigator;

public class LoginForgotResetPwdActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private ImageButton clearSecondButton;
    private ImageButton clearFirstButton;
    private ImageButton toggleFirstButton;
    private ImageButton toggleSecondButton;
    private ColorGradButton submitButton;
    private TextView errorText;
    private TextView strengthHint;
    private ProgressBar progressBar;
    private String accountObject;
    private String inputStr;
    private String smsCode;
    /**
     * Read with getBoolean and a default of false, so it is never null when unboxed in onClick.
     */
    private Boolean isStrongPwd;
    private Context context = this;
    /**
     * True while the new-password field shows plain text; ivSecBole does the same for the confirm
     * field.
     */
    private boolean ivFistBole = false;
    private boolean ivSecBole = false;

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnConfirm) {
            String pwd = newPwdInput.getText().toString();
            String pwdAgain = confirmPwdInput.getText().toString();
            if (isStrongPwd) {
                // The strong rule combines the parser's check with a length of 8 to 16 characters,
                // so a 7-character password fails even if it passes the check; the match check
                // runs only after this.
                if (!SpannableStringParser.isStrongPassword(pwd) || pwd.length() < 8 || pwd.length() > 16) {
                    errorText.setText(getString(R.string.strong_pwd_rule));
                    return;
                }
            }
            if (!pwd.equals(pwdAgain)) {
                errorText.setText(getString(R.string.pwd_not_match));
            } else {
                try {
                    // accountObject must hold integer buin and gid and a string account; a missing
                    // key or bad JSON throws JSONException, which is caught below, and nothing is
                    // sent.
                    JSONObject jsonObject = new JSONObject(accountObject);
                    com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                    params.put("buin", jsonObject.getInt("buin"));
                    params.put("account", jsonObject.getString("account"));
                    // Base64 编码后把末尾4个字符移到开头
                    String base64String = new String(Base64.encode(pwd.getBytes(), Base64.NO_WRAP));
                    // For example, "abcd" encodes to "YWJjZA==", which becomes "ZA==YWJj". This
                    // needs at least four encoded characters; submit requires four password
                    // characters, which encode to at least eight.
                    String last4Chars = base64String.substring(base64String.length() - 4);
                    String remainingChars = base64String.substring(0, base64String.length() - 4);
                    String password = last4Chars + remainingChars;
                    params.put("pwd", password);
                    params.put("gid", jsonObject.getInt("gid"));
                    // Submit stays disabled until hideLoading runs in the callback.
                    showLoading();
                    YDLoginModel.getInstance().setPwdUpdateWithAccountDic(params, inputStr, smsCode, new TaskCallback() {
                        @Override
                        public void onFinished(final Object result) {
                            TaskManager.getMainExecutor().post(new Task() {
                                @Override
                                protected void run() {
                                    hideLoading();
                                    Pair<Integer, String> pair = (Pair<Integer, String>) result;
                                    int code = pair.first;
                                    String message = pair.second;
                                    // Code 0 shows the success hint and logs out after 800 ms; any
                                    // other code shows the returned message under the fields.
                                    if (code == 0) {
                                        showHint(getString(R.string.reset_pwd_success), true);
                                        errorText.setText("");
                                        TaskManager.getMainExecutor().postDelayed(new Task() {
                                            @Override
                                            protected void run() {
                                                AppNavigator.logout(context);
                                            }
                                        }, 800);
                                    } else {
                                        errorText.setText(message);
                                    }
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.clearSecondButton) {
            // Clears the new-password field; afterTextChanged then hides this button.
            newPwdInput.setText("");
        } else if (id == R.id.clearFirstButton) {
            confirmPwdInput.setText("");
        } else if (id == R.id.toggleFirstButton) {
            // Setting the class alone drops the password variation so the characters show; adding
            // the variation back masks them again.
            if (ivFistBole) {
                newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                ivFistBole = false;
            } else {
                newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
                ivFistBole = true;
            }
        } else if (id == R.id.toggleSecondButton) {
            if (ivSecBole) {
                confirmPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                ivSecBole = false;
            } else {
                confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
                ivSecBole = true;
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login_forgot_reset_pwd;
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);
    }

    /**
     * Re-enables submit without rechecking the field lengths.
     */
    private void hideLoading() {
        submitButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void findViewsId() {
        newPwdInput = (EditText) findViewById(R.id.firstPasswd);
        confirmPwdInput = (EditText) findViewById(R.id.againPasswd);
        strengthHint = (TextView) findViewById(R.id.tv_tip);
        errorText = (TextView) findViewById(R.id.red_hint);
        clearSecondButton = (ImageButton) findViewById(R.id.clearSecondButton);
        clearFirstButton = (ImageButton) findViewById(R.id.clearFirstButton);
        toggleFirstButton = (ImageButton) findViewById(R.id.toggleFirstButton);
        toggleSecondButton = (ImageButton) findViewById(R.id.toggleSecondButton);
        submitButton = (ColorGradButton) findViewById(R.id.btnConfirm);
        progressBar = (ProgressBar) findViewById(R.id.reset_pwd_progress);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        isStrongPwd = intent.getExtras().getBoolean("isStrongPwd", false);
        accountObject = intent.getExtras().getString("accobject");
        inputStr = intent.getExtras().getString("inputStr");
        smsCode = intent.getExtras().getString("smsCode");
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.reset_pwd_title);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        newPwdInput.addTextChangedListener(this);
        confirmPwdInput.addTextChangedListener(this);
        clearSecondButton.setOnClickListener(this);
        clearFirstButton.setOnClickListener(this);
        toggleFirstButton.setOnClickListener(this);
        toggleSecondButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Both fields start masked, matching the false toggle flags.
        newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        confirmPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // The rule hint is shown only when the strong rule applies.
        strengthHint.setVisibility(isStrongPwd ? View.VISIBLE : View.GONE);
        errorText.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by both fields, so every change re-evaluates all buttons: clearSecondButton
        // follows the new-password field and clearFirstButton follows the confirm field.
        if (newPwdInput.getText().length() > 0) {
            clearSecondButton.setVisibility(View.VISIBLE);
        } else {
            clearSecondButton.setVisibility(View.GONE);
        }
        if (confirmPwdInput.getText().length() > 0) {
            clearFirstButton.setVisibility(View.VISIBLE);
        } else {
            clearFirstButton.setVisibility(View.GONE);
        }
        // Submit needs at least four characters in each field, so lengths of 4 and 3 keep it
        // disabled.
        if (newPwdInput.getText().length() >= 4 && confirmPwdInput.getText().length() >= 4) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

}
