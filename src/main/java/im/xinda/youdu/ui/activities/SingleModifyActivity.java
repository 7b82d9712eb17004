/*
 * Lets the user edit one field of their own profile and save it to the server. handleIntent reads
 * the field type, the toolbar title and the current value from the launching Intent.
 * loadDataAndBindListeners fills the editor and watches it, and onCreateOptionsMenu wires the save
 * button. The button is enabled only while the text differs from the starting value. A save first
 * runs checkFormat, then sends either a custom-field update or a JSON user-info update through the
 * org model; a zero result returns RESULT_OK and closes, and other results show an alert.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.widget.ColorGradButton;
import im.xinda.youdu.ui.widget.YDEditText;

public class SingleModifyActivity extends BaseActivity {
    /**
     * Kept as the activity itself so the anonymous Task and the listeners can pass it to
     * DisplayUtils.
     */
    private Context context = this;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateButton checks it.
     */
    private ColorGradButton saveButton;

    private YDEditText editText;

    /**
     * The key the edited value is sent under; for type 5 it comes from the "key" extra instead of
     * a fixed name.
     */
    private String fieldKey;

    private String title;

    /**
     * Baseline the edited text is compared with; it is not null once handleIntent has run.
     */
    private String originalValue;

    // 0: name, 1: mobile, 2: phone, 3: email, 4: position in the department "deptId",
    // 5: the custom field "key" named "name", 6: short code
    private int modifyType;

    /**
     * Read from the Intent only for type 4, otherwise left at 0.
     */
    private long deptId;

    @Override
    public boolean handleIntent(Intent intent) {
        // A missing "type" extra falls back to 0, the name field.
        modifyType = intent.getIntExtra("type", 0);

        // Each known type picks the request key and the toolbar title; an unknown type leaves both
        // unset.
        switch (modifyType) {
            case 0: {
                fieldKey = "name";
                title = getString(R.string.name_label);
            }
            break;

            case 1: {
                fieldKey = "mobile";
                title = getString(R.string.mobile_label);

            }
            break;

            case 2: {
                fieldKey = "phone";
                title = getString(R.string.phone_label);
            }
            break;
            case 3: {
                fieldKey = "email";
                title = getString(R.string.email_label);
            }
            break;
            case 4: {
                fieldKey = "posInfo";
                title = getString(R.string.position_label);
                deptId = intent.getLongExtra("deptId", 0);
            }
            break;
            case 5: {
                fieldKey = intent.getStringExtra("key");
                title = intent.getStringExtra("name");
            }
            break;
            case 6: {
                fieldKey = "shortCode";
                title = getString(R.string.short_code_label);
            }
            break;
            default:
                break;
        }
        // A field that was never set comes as null and is edited from "".
        originalValue = intent.getStringExtra("lastValue") == null ? "" : intent.getStringExtra("lastValue");
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_single_modify;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.navigationIcon = NavigationIcon.BACK;
        // This is the title handleIntent chose, so for a custom field it is the "name" extra.
        config.title = title;
    }

    @Override
    public void findViewsId() {
        editText = findViewById(R.id.modify_edittext);

    }

    @Override
    public void loadDataAndBindListeners() {
        editText.setText(originalValue);
        // Puts the cursor after the last character of the prefilled value.
        editText.setSelection(originalValue.length());
        editText.setTextWatcher(new TextWatcher() {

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

        // Sets the button state once for the prefilled text, because the watcher was attached
        // after setText and only fires on later edits; it does nothing if the menu is not built
        // yet.
        updateButton();

    }

    @Override
    public void initSecondaryIfOvermuch() {
        // Shows the soft keyboard on the edit field 150 ms later, posted to the main executor.
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(context, editText.getEditText());
            }
        }, 150L);
    }

    public void updateButton() {
        // Example: starting from "abc", typing "abcd" enables the button and deleting back to
        // "abc" disables it again, so the unchanged value cannot be saved through the button.
        if (saveButton != null) {
            saveButton.setEnabled(!editText.getText().toString().equals(originalValue));
        }
    }

    /**
     * Empty input always passes, so a field can be cleared. Only mobile, phone and email get a
     * format check.
     */
    public boolean checkFormat() {
        // Hides the keyboard before validating, whether the check then passes or not.
        DisplayUtils.hideKeyboard(context, editText);

        String string = editText.getText().toString();

        boolean result = true;

        // Types 0, 4, 5 and 6 fall to the default branch and always pass.
        if (string.length() != 0) {
            switch (modifyType) {
                case 1: {
                    if (!SpannableStringParser.isMobileNumber(string)) {
                        result = false;
                        showHint(getString(R.string.mobile_format_error), false);
                    }
                }
                break;

                case 2: {
                    if (!SpannableStringParser.isPhoneNumber(string)) {
                        result = false;
                        showHint(getString(R.string.phone_format_error), false);
                    }

                }
                break;
                case 3: {
                    if (!SpannableStringParser.isEmail(string)) {
                        result = false;
                        showHint(getString(R.string.email_format_error), false);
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
        // Hides the keyboard each time the activity is paused.
        DisplayUtils.hideKeyboard(this, editText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        MenuItem menuItem = menu.findItem(R.id.save_menu);
        saveButton = (ColorGradButton) menuItem.getActionView().findViewById(R.id.id_save_button);

        // Starts disabled; updateButton enables it once the text differs from originalValue.
        saveButton.setEnabled(false);

        saveButton.setText(getString(R.string.save));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check has already shown its hint, so nothing is sent and no loading
                // dialog appears.
                if (checkFormat()) {

                    showLoadingDialog(getString(R.string.modifying));

                    // Result 0 reports RESULT_OK and closes; 1045, 1044 and 404 each show their
                    // own message, and any other code shows a failure message built from the field
                    // title and the code.
                    TaskCallback<Integer> callback = new TaskCallback<Integer>() {
                        @Override
                        public void onFinished(Integer aInteger) {
                            dismissLoadingDialog();

                            if (aInteger == 0) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else if (aInteger == 1045) {
                                showMessageDialog(getString(R.string.profile_modify_forbidden));
                            } else if (aInteger == 1044) {
                                showMessageDialog(getString(R.string.profile_modify_parallel));
                            } else if (aInteger == 404) {
                                showMessageDialog(getString(R.string.profile_modify_server_old));
                            } else {
                                showMessageDialog(getString(R.string.profile_modify_failed, title, "" + aInteger));
                            }

                        }
                    };
                    // Sent as typed, with no trimming; an empty string is sent as is, since
                    // checkFormat lets it through.
                    String value = editText.getText().toString();
                    // A custom field goes through updateUserInfoForCustom with its key and display
                    // name instead of the JSON request.
                    if (modifyType == 5) {
                        YDApiClient.INSTANCE.getModelManager().getOrgModel().updateUserInfoForCustom(fieldKey, title, value, callback);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();
                    // The request holds only the user's gid and the single edited field; a
                    // position goes with its department.
                    jsonObject.put("gid", Long.valueOf(YDLoginModel.getGid()));
                    // Example for a position: {"gid": g, "posInfo": [{"deptId": d, "position":
                    // value}]}; for an email the body is {"gid": g, "email": value}.
                    if (modifyType == 4) {
                        JSONArray posInfo = new JSONArray();
                        posInfo.add(new JSONObject().fluentPut("deptId", deptId).fluentPut("position", value));
                        jsonObject.put(fieldKey, posInfo);
                    } else {
                        jsonObject.put(fieldKey, value);
                    }

                    YDApiClient.INSTANCE.getModelManager().getOrgModel().updateUserInfo(jsonObject, callback);
                }
            }
        });

        // Returns the base class's answer after the menu has been inflated and the save button
        // wired.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Thin wrapper so every save result is shown through showAlertDialog.
     */
    private void showMessageDialog(String msg) {
        showAlertDialog(msg);
    }
}
