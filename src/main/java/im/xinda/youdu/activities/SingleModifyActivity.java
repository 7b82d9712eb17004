package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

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
import im.xinda.youdu.utils.Validator;
import im.xinda.youdu.widget.ColorGradButton;
import im.xinda.youdu.widget.LoadingDialog;
import im.xinda.youdu.widget.YDEditText;

/**
 * Edits one profile field picked by the "type" extra. Saving is enabled only when the text differs
 * from "lastValue", and success returns RESULT_OK.
 */
public class SingleModifyActivity extends BaseActivity {
    private Context context = this;

    private LoadingDialog loadingDialog;

    private ColorGradButton saveButton;

    private YDEditText editText;

    private String fieldKey;

    private String title;

    private String originalValue;

    // 0: name, 1: mobile, 2: phone, 3: email
    private int modifyType;

    @Override
    public boolean handleIntent(Intent intent) {
        // A missing "type" extra falls back to 0, the name field. Any other value leaves fieldKey
        // and title null.
        modifyType = intent.getIntExtra("type", 0);

        switch (modifyType) {
            case 0: {
                fieldKey = "name";
                title = "姓名";
            }
            break;

            case 1: {
                fieldKey = "mobile";
                title = "手机号";

            }
            break;

            case 2: {
                fieldKey = "phone";
                title = "座机";
            }
            break;
            case 3: {
                fieldKey = "email";
                title = "邮箱";
            }
            break;
            default:
                break;
        }
        // "lastValue" must be supplied, since bindDataAndSetListeners calls length() on it to
        // place the caret.
        originalValue = intent.getStringExtra("lastValue");
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_single_modify;
    }

    @Override
    public void initSetting(TitleBarConfig config) {
        config.navigationIcon = NavigationIcon.BACK;
        config.title = title;
        config.showTitleBar = true;
    }

    @Override
    public void findViewIds() {
        editText = (YDEditText) securityFindViewById(R.id.modify_edittext);

    }

    @Override
    public void bindDataAndSetListeners() {
        editText.setText(originalValue);
        // Put the caret after the prefilled text so typing appends to it.
        editText.setSelection(originalValue.length());
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButton();
            }
        });

        updateButton();

    }

    @Override
    public void setPart() {
        // The keyboard is shown 150 ms later on the main executor rather than right away.
        ThreadPools.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(context, editText.getEditText());
            }
        }, 150L);
    }

    public void updateButton() {
        // saveButton exists only once the options menu is built, so earlier calls do nothing here.
        if (saveButton != null) {
            saveButton.setEnabled(!editText.getText().toString().equals(originalValue));
        }
    }

    /**
     * Empty input always passes, so a field can be cleared. Type 0 (name) gets no format check.
     */
    public boolean checkFormat() {
        DisplayUtils.hideKeyboard(context,editText);

        String string = editText.getText().toString();

        boolean result = true;

        if (string.length() != 0) {
            switch (modifyType) {
                case 1: {
                    if (!Validator.checkMobile(string)) {
                        result = false;
                        showHint("请输入正确的手机号格式", false);
                    }
                }
                break;

                case 2: {
                    if (!Validator.checkPhone(string)) {
                        result = false;
                        showHint("请输入正确的座机格式", false);
                    }

                }
                break;
                case 3: {
                    if (!Validator.checkEmail(string)) {
                        result = false;
                        showHint("请输入正确的邮箱格式", false);
                    }
                }
                break;
                default:
                    break;
            }
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        DisplayUtils.hideKeyboard(this, editText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album, menu);
        MenuItem menuItem = menu.findItem(R.id.album_send);
        saveButton = (ColorGradButton) menuItem.getActionView().findViewById(R.id.toolbar_text_button);

        // Starts disabled and is turned on only by updateButton, once the text differs from
        // originalValue.
        saveButton.setEnabled(false);

        saveButton.setText("保存");

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFormat()) {

                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(context);
                    }

                    loadingDialog.show("正在加载...");

                    JSONObject jsonObject = new JSONObject();
                    // The request holds only the user's gid and the single edited field.
                    jsonObject.put("gid", Long.valueOf(CurrentUser.getGid()));
                    jsonObject.put(fieldKey, editText.getText().toString());

                    ModelFacade.getModelMgr().getOrgModel().updateUserInfo(jsonObject, new Callback<Integer>() {
                        @Override
                        public void onFinished(Integer aInteger) {
                            // The loading dialog is dismissed before any result is handled,
                            // whatever the outcome.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            // Only 0 counts as success and closes the screen. Every other code
                            // keeps the screen open with a dialog.
                            if (aInteger == 0) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else if (aInteger == 1045) {
                                showMessageDialog("管理员已禁止修改个人资料");
                            } else if (aInteger == 1044) {
                                showMessageDialog("目前有度即时通和RTX处于并行状态，无法修改个人资料，请联系您的系统管理员获取更多信息。");
                            } else if (aInteger == 404) {
                                showMessageDialog("当前服务器版本低，请联系管理员升级服务器");
                            } else {
                                // Unlisted codes show the field title and the raw code.
                                showMessageDialog("修改" + title + "失败，请稍后重试，错误码：" + aInteger);
                            }

                        }
                    });
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void showMessageDialog(String msg) {
        BaseDialog dialog = new MessageDialog(context).setContent(msg).setOneButton("知道了").setTitle("提示");
        // Not cancelable, so the message closes only through its button.
        dialog.setCancelable(false);
        dialog.show();
    }
}
