/*
 * Lets a user leave a mobile number for a call back about a login problem, or dial a service line
 * instead. Submit starts disabled and is enabled only while the field holds 11 characters. A tap
 * on submit checks the trimmed number and hands it to the feedback model, together with the
 * current log file and the last account's buin and gid. The result comes back through the
 * FEEDBACK_NOTIFICATION handler, which confirms success and empties the field.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;

import im.xinda.youdu.R;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.FeedbackModel;
import im.xinda.youdu.model.FeedbackModelImpl;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.utils.ExpressionHelper;
import im.xinda.youdu.dialog.SearchIndexHelper;
import im.xinda.youdu.widget.ColorGradButton;

import java.util.ArrayList;

public class LoginQuestionActivity extends BaseActivity implements
        OnClickListener {

    EditText phoneInput;
    ColorGradButton submitButton;
    Context activityContext = this;
    FeedbackModel feedbackModel;

    @Override
    public void setContentView() {
        // Handlers are scanned on this activity, which carries the NotificationHandler method for
        // the feedback result below.
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.activity_login_question);
        feedbackModel = new FeedbackModelImpl();
    }

    @Override
    public void setToolbar() {
        // The extra defaults to true, so only an intent that sets isQuestion to false gets the
        // service-opening title; a missing extra shows the login-problem title.
        if (!getIntent().getBooleanExtra("isQuestion", true)) {
            setToolbar("开通服务", NavigationIcon.CLOSE);
        } else {
            setToolbar("登录遇到问题", NavigationIcon.CLOSE);
        }

    }

    @Override
    public void findViewIds() {
        phoneInput = (EditText) findViewById(R.id.app_question_phone);
        submitButton = (ColorGradButton) findViewById(R.id.question_submit);
        submitButton.setOnClickListener(this);
        callLayout = (RelativeLayout) findViewById(R.id.question_call);
        callLayout.setOnClickListener(this);
    }

    @Override
    public String getTag() {
        return "LoginQuestionActivity";
    }

    @Override
    public void bindDataAndSetListeners() {
        submitButton.setEnabled(false);
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The length counts untrimmed text. Ten or twelve characters disable submit and
                // exactly eleven enable it, so a leading space plus ten digits also enables it,
                // and the trimmed ten-digit string then goes to checkMobile.
                if (s.toString().length() == 11) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setPart() {

    }

    private Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard is raised for the phone field 500 ms after every start, including returns
        // from other screens.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DensityUtils.showKeyboard(activityContext, phoneInput);
            }
        }, 500);
    }

    private RelativeLayout callLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_submit:
                DensityUtils.hideKeyboard(activityContext, phoneInput);
                String phoneStr = phoneInput.getText().toString().trim();
                // Only a number that checkMobile accepts is sent; otherwise a one-button dialog
                // asks for it again and nothing is sent.
                if (ExpressionHelper.checkMobile(phoneStr)) {
                    // With no last account, buin and gid are sent as the string "0"; otherwise
                    // they are the stored account's values turned into text.
                    String buin = "0";
                    String gid = "0";
                    AccountInfo currentAccount = AccountManager.getInstance().getLastAccountInfo();
                    if (currentAccount != null) {
                        buin = String.valueOf(currentAccount.GetBuin());
                        gid = String.valueOf(currentAccount.GetGid());
                    }
                    // The request carries an empty list and the fixed login-problem text. Its
                    // outcome arrives later through onFeedBackNotification, not as a return value.
                    feedbackModel.sendFeedBackInfo(buin, gid, Logger.getCurrentLogFile(), new ArrayList<String>(), "登录遇到问题", phoneStr);
                } else {
                    new SearchIndexHelper(activityContext)
                            .setContent("手机号码有误,请重新输入").setTitle("温馨提示")
                            .setOneButton("确认").show();
                }
                break;
            case R.id.question_call:
                Navigator.gotoCall(activityContext, "400-000-0000");
                break;
        }
    }

    @NotificationHandler(name = "FEEDBACK_NOTIFICATION")
    void onFeedBackNotification(boolean isSucceed) {
        // A failed submission shows nothing here and keeps the typed number. Success clears the
        // field, which also disables submit through the length watcher.
        if (isSucceed) {
            new SearchIndexHelper(activityContext)
                    .setContent("我们的工作人员会尽快与你联系").setTitle("提交成功")
                    .setOneButton("确认").show();
            phoneInput.setText("");
        }
    }

}
