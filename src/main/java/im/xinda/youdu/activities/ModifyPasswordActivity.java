/*
 * Lets the signed-in user change the password through a form with the old password, the new
 * password and the new password repeated. The activity is the form's text watcher and enables the
 * submit button only when all three fields are non-empty. Submitting first checks that the two new
 * entries match. It then shows a loading dialog and calls the org model's modifyPassword. The
 * callback closes the dialog and either finishes with RESULT_OK or maps the returned code to a
 * message.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import im.xinda.youdu.R;
import im.xinda.youdu.dialog.BaseDialog;
import im.xinda.youdu.dialog.MessageDialog;
import im.xinda.youdu.lib.task.Task;
import im.xinda.youdu.lib.task.ThreadPools;
import im.xinda.youdu.model.Callback;
import im.xinda.youdu.model.CurrentUser;
import im.xinda.youdu.model.ModelFacade;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DisplayUtils;
import im.xinda.youdu.widget.ColorGradButton;
import im.xinda.youdu.widget.LoadingDialog;
import im.xinda.youdu.widget.YDFormView;
import im.xinda.youdu.widget.YDFormView.FormItem;

import java.util.ArrayList;
import java.util.List;

public class ModifyPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private YDFormView formView;
    private ColorGradButton submitButton;
    private Context context = this;

    /**
     * Created on the first submit and reused for later attempts.
     */
    private LoadingDialog loadingDialog;

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_modify_password;
    }

    @Override
    public void initSetting(TitleBarConfig config) {
        config.enabled = true;
        config.navigationIcon = NavigationIcon.BACK;
        config.title = "修改密码";
    }

    @Override
    public void findViewIds() {
        formView = (YDFormView) securityFindViewById(R.id.modify_ydformview);
        submitButton = (ColorGradButton) securityFindViewById(R.id.modify_button);
    }

    @Override
    public void bindDataAndSetListeners() {
        // The activity receives the form's edits, and afterTextChanged re-checks the button state
        // on each one.
        formView.setTextWatcher(this);
        formView.setTitle("修改密码");
        List<FormItem> formItems = new ArrayList<FormItem>();
        // Index order matters: 0 is the old password, 1 the new one and 2 the confirmation, since
        // getText and getYDEditText read fields by position.
        formItems.add(new FormItem("旧密码", "请填写旧密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        formItems.add(new FormItem("新密码", "请填写新密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        formItems.add(new FormItem("确认密码", "确认新密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        formView.setFormItemInfoList(formItems);

        submitButton.setText("确认修改");
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

    }

    @Override
    public void setPart() {
        // Delayed by 150 ms on the main executor so the keyboard request comes after the screen is
        // shown; the keyboard opens on the old-password field.
        ThreadPools.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(context, formView.getYDEditText(0).getEditText());
            }
        }, 150);
    }

    /**
     * Only non-emptiness is checked; matching is left to checkFormat and everything else to the
     * server. With two fields filled, typing in the third enables the button, and clearing any one
     * disables it.
     */
    public void updateDelImageButton() {
        if (formView.getText(0).length() > 0 && formView.getText(1).length() > 0
                && formView.getText(2).length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_button:
                submit();
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateDelImageButton();
    }


    /**
     * Only the two new entries are compared, exactly and case-sensitively. For example, "abc1" and
     * "Abc1" show a dialog and return false, so nothing is sent. The keyboard is hidden first so
     * the dialog is visible.
     */
    public boolean checkFormat() {
        boolean ret = false;
        DisplayUtils.hideKeyboard(context, formView.getYDEditText(0).getEditText());

        String newPassword1 = formView.getText(1);
        String newPassword2 = formView.getText(2);

        if (!newPassword1.equals(newPassword2)) {
            new MessageDialog(context)
                    .setContent("两次填写的新密码不一致").setTitle("提示")
                    .setOneButton("知道了")
                    .show();
        } else {
            ret = true;
        }
        return ret;
    }


    public void submit() {
        if (checkFormat()) {

            if(loadingDialog == null) {
              loadingDialog = new LoadingDialog(context);
            }

            loadingDialog.show("正在加载...");

            // Sends the old password from field 0 and the new one from field 1; field 2 serves
            // only the match check.
            ModelFacade.getModelMgr().getOrgModel().modifyPassword(CurrentUser.getGid(),
                    formView.getText(0),
                    formView.getText(1),
                    new Callback<Integer>() {
                        @Override
                        public void onFinished(Integer result) {
                            // The dialog is dismissed before any branch, so it never stays on top
                            // of an error message.
                            if(loadingDialog != null ) {
                                loadingDialog.dismiss();
                            }

                            // 0 means success: the caller gets RESULT_OK and the form closes.
                            // Codes 1043, 1045, 1044 and 404 get specific messages. Any other code
                            // goes into the generic message, so 500 gives the retry text ending in
                            // 500.
                            if(result == 0) {
                                setResult(RESULT_OK);
                                finish();
                            } else if(result == 1043) {
                                showMessage("旧密码不正确，请重新输入或者联系管理员");
                            } else if(result == 1045) {
                                showMessage("管理员已禁止修改密码");
                            }else if(result == 1044) {
                                showMessage ("目前有度即时通和RTX处于并行状态，无法修改密码，请联系您的系统管理员获取更多信息。");
                            }  else if(result == 404) {
                                showMessage("当前服务器版本低，请联系管理员升级服务器");
                            } else {
                                showMessage("修改密码失败，请稍后重试，错误码：" + result);
                            }
                        }
                    });
        }
    }

    private void showMessage(String content) {
        BaseDialog mdialog = new MessageDialog(context).
             setContent(content).
             setOneButton("知道了").
             setTitle("提示");
        // Not cancelable, so the message stays until its button is pressed.
        mdialog.setCancelable(false);
        mdialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including after finish on
        // success.
        DisplayUtils.hideKeyboard(context, formView.getYDEditText(0).getEditText());
    }
}
