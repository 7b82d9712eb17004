/*
 * Asks for the password of the account passed in the intent, showing the enterprise and user name
 * extras, and calls the account model's login with it. The verify button is enabled only while the
 * field holds text. A tap clears focus, then after 200 ms reads the password, shows loading,
 * starts a 15-second timeout and sends the login. The success notification cancels the timeout and
 * finishes the screen, while a failure notification or the timeout restores the button.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.utils.CommonUtils;
import im.xinda.youdu.widget.ColorGradButton;

public class VerifyPasswordActivity extends BaseActivity {
    private TextView enterpriseText;
    private TextView userNameText;
    EditText passwordEdit;


    ImageButton clearButton;
    ColorGradButton verifyButton;

    private ProgressBar progressBar;

    private String enterprise;
    private String user;

    String account;

    Handler handler = new Handler();

    // Restores the button when no login result arrives in time
    Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            hideLoading();
        }
    };

    @Override
    public String getTag()
    {
        return VerifyPasswordActivity.class.getSimpleName();
    }

    @Override
    public void setContentView()
    {
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.activity_verify_password);
    }

    @Override
    public void setToolbar()
    {
        setToolbar("登录确认", NavigationIcon.BACK);
    }

    @Override
    public void findViewIds()
    {
        enterpriseText = (TextView) findViewById(R.id.verify_enterprise_textview_textview);
        userNameText = (TextView) findViewById(R.id.verify_user_name_textview);
        passwordEdit = (EditText)findViewById(R.id.verify_password);
        clearButton = (ImageButton)findViewById(R.id.verify_password_del);
        verifyButton = (ColorGradButton)findViewById(R.id.verify_button);
        progressBar = (ProgressBar)findViewById(R.id.verify_progressBar);
    }

    @Override
    public void bindDataAndSetListeners()
    {
        Intent intent = getIntent();
        enterprise = intent.getStringExtra("enterprise");
        user = intent.getStringExtra("user");
        account = intent.getStringExtra("account");

        enterpriseText.setText(enterprise);
        userNameText.setText(user);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, including the clear button's setText(null), so an
                // emptied field always disables the button.
                if (s != null && s.length() > 0)
                {
                    verifyButton.setEnabled(true);
                } else
                {
                    verifyButton.setEnabled(false);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
                passwordEdit.setText(null);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The password is read 200 ms after the tap, once focus has been cleared.
                passwordEdit.clearFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        String password = passwordEdit.getText().toString();
                        setLoading();
                        // Empty input shows an alert and undoes the loading state that was just
                        // set, so no login is sent.
                        if( password == null || password.length() == 0 ) {
                            CommonUtils.showAlert(v.getContext(), "亲爱的用户", "密码不能为空", null);
                            hideLoading();
                            return;
                        }

                        // Removing any pending timeout before posting a new one keeps at most one
                        // pending, and the 15000 ms delay equals 15 seconds.
                        handler.removeCallbacks(timeoutTask);
                        handler.postDelayed(timeoutTask, 15000);
                        ModelLocator.getModelMgr().getAccountModel().login(account,
                                password,0);
                    }
                }, 200);
            }
        });
    }

    @Override
    public void setPart()
    {

    }

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid)
    {
        handler.removeCallbacks(timeoutTask);
        // Only the progress bar is hidden on success. The button stays disabled because the screen
        // is finishing.
        progressBar.setVisibility(View.GONE);
        finish();
    }

    @NotificationHandler(name = "kLoginFailNotification")
    final void onLoginFail(int errC, String desc)
    {
        handler.removeCallbacks(timeoutTask);
        // A failure restores the button so the user can try again.
        hideLoading();
    }

    /**
     * Paired with hideLoading: while loading, the progress bar is visible and the button is
     * disabled and unfocused.
     */
    final void setLoading()
    {
        progressBar.setVisibility(View.VISIBLE);
        verifyButton.setEnabled(false);
        verifyButton.setFocus(false);
    }


    private void hideLoading()
    {
        progressBar.setVisibility(View.GONE);
        verifyButton.setEnabled(true);
        verifyButton.setFocus(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the scanHandlers call in setContentView.
        NotificationCenter.clearHandlers(this);
    }
}
