/*
 * Collects a phone number from a user who has trouble signing in, or who wants the service opened,
 * and submits it as feedback. handleIntent reads the mode flag that initSetting turns into the
 * title, so it must run first. The submit button is enabled only while the field holds exactly 11
 * characters. On click, the trimmed number is checked again with Validator.checkMobile.
 * FeedbackModel then sends it with the current log file and the last account's identifiers, and
 * the outcome arrives through the FEEDBACK_NOTIFICATION handler.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import im.xinda.youdu.R;
import im.xinda.youdu.dialog.MessageDialog;
import im.xinda.youdu.navigation.IntentHelper;
import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.FeedbackModel;
import im.xinda.youdu.model.FeedbackModelImpl;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DisplayUtils;
import im.xinda.youdu.utils.Validator;
import im.xinda.youdu.widget.ColorGradButton;

import java.util.ArrayList;

public class LoginProblemActivity extends BaseActivity implements View.OnClickListener {

    private ColorGradButton submitButton;
    private RelativeLayout callLayout;
    private EditText phoneInput;
    /**
     * True when launched for login problems, which is also the default when the extra is missing;
     * false switches the title to the service-opening text.
     */
    private boolean isQuestion;

    private Context context = this;
    private Handler handler = new Handler();
    FeedbackModel feedbackModel;

    @Override
    public boolean handleIntent(Intent intent) {
        isQuestion = intent.getBooleanExtra("isQuestion", true);
        // The model is created here, so the submit branch of onClick depends on handleIntent
        // having run.
        feedbackModel = new FeedbackModelImpl();
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login_question;
    }

    @Override
    public void initSetting(TitleBarConfig config) {
        config.enabled = true;
        config.title = isQuestion ? "登录遇到问题" : "开通服务";
        config.navigationIcon = NavigationIcon.CLOSE;
    }

    @Override
    public void findViewIds() {
        phoneInput = (EditText) findViewById(R.id.app_question_phone);
        submitButton = (ColorGradButton) findViewById(R.id.question_submit);
        callLayout = (RelativeLayout) findViewById(R.id.question_call);
        callLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void bindDataAndSetListeners() {
        // Starts disabled because the field is empty; the watcher below is the only thing that
        // enables it.
        submitButton.setEnabled(false);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters, not trimmed text. With a leading space, " 1380013800" has
                // length 11 and enables the button; submit then trims it to 10 characters and
                // leaves the verdict to checkMobile.
                if (s.length() != 11) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void setPart() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Delayed by 500 ms so the focus and keyboard requests come after the screen starts
        // showing. It runs on every onStart, so returning to this screen focuses the field again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.viewGetFocus(phoneInput);
                DisplayUtils.showKeyboard(context, phoneInput);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_call:
                IntentHelper.gotoCall(context, "400-000-0000");
                break;
            case R.id.question_submit:
                // The keyboard is hidden first so it does not cover the error dialog.
                DisplayUtils.hideKeyboard(context, phoneInput);
                String mobile = phoneInput.getText().toString().trim();
                if (Validator.checkMobile(mobile)) {
                    // "0" is sent for both identifiers when no account has signed in before, so
                    // the feedback still goes out without them.
                    String buin = "0";
                    String gid = "0";

                    AccountInfo accountInfo = AccountManager.getInstance().getLastAccountInfo();
                    if(accountInfo != null) {
                        buin = String.valueOf(accountInfo.GetBuin());
                        gid = String.valueOf(accountInfo.GetGid());
                    }

                    // Passes an empty attachment list and a fixed subject. sendFeedBackInfo takes
                    // no callback here, so the result reaches this screen only through
                    // onFeedBackNotification.
                    feedbackModel.sendFeedBackInfo(buin, gid, Logger.getCurrentLogFile(), new ArrayList<>(), "登录遇到问题", mobile);
                } else {
                    new MessageDialog(context)
                            .setContent("手机号码有误,请重新输入")
                            .setTitle("温馨提示")
                            .setOneButton("确认").show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reached by notification name rather than called from this class. Success shows a
     * confirmation, and failure asks the user to check the network.
     */
    @NotificationHandler(name = "FEEDBACK_NOTIFICATION")
    void onFeedBackNotification(boolean success) {
        if (success) {
            new MessageDialog(context)
                    .setContent("我们的工作人员会尽快与你联系")
                    .setTitle("提交成功")
                    .setOneButton("知道了").show();
            // Clearing the field in either branch also disables the submit button through the
            // watcher, since the length drops to 0.
            phoneInput.setText("");
        } else {
            new MessageDialog(context)
                    .setContent("请检查网络连接是否正常")
                    .setTitle("提交失败")
                    .setOneButton("知道了").show();
            phoneInput.setText("");
        }
    }
}
