/*
 * Runs a three-field password change form with old, new and confirm fields, all entered as
 * password text. The activity is the form's TextWatcher, so every edit re-checks whether all three
 * fields are filled and enables or disables the submit button. On submit it hides the keyboard and
 * requires the new and confirm values to match. It then shows a loading dialog and sends the login
 * gid with the old and new passwords to the org model. The callback's result code is turned into
 * an alert. The keyboard is raised on the first field shortly after secondary setup and is hidden
 * again on pause.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import app.dialog.AlertDialogBuilder;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.widget.ColorGradButton;
import im.xinda.youdu.ui.widget.YDFormView;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Holds the activity itself, assigned in the constructor, and is used as the Context for the
     * keyboard helpers and the mismatch dialog.
     */
    private Context context;

    private YDFormView formView;
    private ColorGradButton submitButton;

    public ModifyPasswordActivity() {
        context = this;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_modify_password;
    }

    @Override
    public void findViewsId() {
        formView = findViewById(R.id.modify_password_form);
        submitButton = findViewById(R.id.modify_password_button);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.navigationIcon = NavigationIcon.BACK;
        config.title = getString(R.string.modify_password);
    }

    @Override
    public void loadDataAndBindListeners() {
        // Makes this activity receive text changes from the form, which drives afterTextChanged
        // and so updateDelImageButton.
        formView.setTextWatcher(this);
        formView.setTitle(getString(R.string.modify_password));

        // Item order is a contract: index 0 is the old password, 1 the new one and 2 the
        // confirmation, and every getItemText and getItemEditText call below relies on it.
        List<YDFormView.FormItemInfo> itemInfos = new ArrayList<>();
        itemInfos.add(new YDFormView.FormItemInfo(getString(R.string.old_password),
                getString(R.string.old_password_hint),
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD));
        itemInfos.add(new YDFormView.FormItemInfo(getString(R.string.new_password),
                getString(R.string.new_password_hint),
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD));
        itemInfos.add(new YDFormView.FormItemInfo(getString(R.string.confirm_password),
                getString(R.string.confirm_password_hint),
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        formView.setFormItemInfoList(itemInfos);

        submitButton.setText(getString(R.string.confirm_modify));
        // Starts disabled because all fields begin empty; updateDelImageButton turns it on once
        // each field has text.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initSecondaryIfOvermuch() {
        Task loadDataTask = new Task() {
            @Override
            public void run() {
                // Runs on the main executor 150 ms after being posted and opens the keyboard on
                // the old-password field, which is item 0.
                DisplayUtils.showKeyboard(context,formView.getItemEditText(0).getEditText());
            }
        };
        TaskManager.getMainExecutor().postDelayed(loadDataTask, 150);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.modify_password_button) {
            submit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard attached to item 0 whenever the activity leaves the foreground.
        DisplayUtils.hideKeyboard(context,formView.getItemEditText(0).getEditText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in any of the three fields re-evaluates whether submit is allowed.
        updateDelImageButton();
    }

    /**
     * The confirm field (item 2) is never sent; it is only compared in checkFormat. Only the old
     * password (item 0) and the new one (item 1) go to modifyPassword, and the callback hands the
     * result code to handleModifyResult.
     */
    public void submit() {

        if (!checkFormat()) {
            return;
        }
        showLoadingDialog(getString(R.string.modifying));
        YDApiClient.INSTANCE.getModelManager().getOrgModel().modifyPassword(YDLoginModel.getGid(),
                formView.getItemText(0),formView.getItemText(1),
            (Integer code) -> {
                handleModifyResult(code);
            });
    }

    private void handleModifyResult(Integer code) {
        // The loading dialog is dismissed first, so every outcome clears the dialog shown by
        // submit.
        dismissLoadingDialog();
        // A code of 0 leaves the screen open with nothing more shown. Each listed code selects its
        // own message string, and 1044 has the modify-password label formatted into it.
        if (code == 0) {
            // success: nothing more to show
        } else if (code == 1043) {
            showAlertDialog(getString(R.string.modify_password_error_1043));
        } else if (code == 1045) {
            showAlertDialog(getString(R.string.modify_password_error_1045));
        } else if (code == 1044) {
            showAlertDialog(getString(R.string.error_1044_format,getString(R.string.modify_password)));
        } else if (code == 404) {
            showAlertDialog(getString(R.string.error_404));
        } else { // 未知错误

            // Any other code is shown as text inside the generic failure message, so a code of 500
            // becomes "500" in the alert.
            showAlertDialog(getString(R.string.modify_password_failed_code,code + ""));
        }
    }

    /**
     * Hides the keyboard first, then compares new and confirm with String.equals, which is exact
     * and case-sensitive. For example, "abc" against "abc " fails, shows the mismatch dialog and
     * returns false. The old password and the length are not checked here.
     */
    public boolean checkFormat() {
        DisplayUtils.hideKeyboard(context,formView.getItemEditText(0).getEditText());
        if (!formView.getItemText(1).equals(formView.getItemText(2))) {
            new AlertDialogBuilder(context)
                    .setTitle(getString(R.string.password_mismatch_title))
                    .setMessage(getString(R.string.password_mismatch_message))
                    .show();
            return false;
        }

        return true;
    }

    public void updateDelImageButton() {

        // Enables submit only when all three fields are non-empty. For example, "a", "b" and ""
        // keep it disabled. The values themselves are not compared here.
        if (formView.getItemText(0).length() > 0
                && formView.getItemText(1).length() > 0
                && formView.getItemText(2).length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

}
