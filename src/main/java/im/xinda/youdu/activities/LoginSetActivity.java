/*
 * Edits the server address and port used for login and saves them through ServerConfigManager.
 * setPart fills both fields from the stored setting, onStart puts the keyboard on the first empty
 * field, and the save button stores whatever is typed and returns RESULT_OK. focusedField, set by
 * touches and by the delayed focus, decides which clear button updateClearButtons shows, and every
 * text change reruns that check. Leaving through the toolbar's home button asks whether to save
 * only when both fields are filled and one of them differs from what was loaded.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import im.xinda.youdu.R;
import im.xinda.youdu.dialog.ConfirmDialog;
import im.xinda.youdu.dialog.DialogButtonClickListener;
import im.xinda.youdu.dialog.SearchIndexHelper;
import im.xinda.youdu.item.ServerSetting;
import im.xinda.youdu.model.ServerConfigManager;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DensityUtils;

import java.lang.ref.WeakReference;

public class LoginSetActivity extends BaseActivity implements TextWatcher,
        OnClickListener, OnTouchListener {

    Context activityContext = this;
    EditText serverInput;
    EditText portInput;
    private Button saveButton;
    private ImageButton clearServerButton, clearPortButton;
    /**
     * Values loaded in setPart and compared on exit to decide whether there are edits; either can
     * be null.
     */
    private String savedServer, savedPort;
    /**
     * 1 means the server field and 2 the port field; 0, the initial value, shows neither clear
     * button.
     */
    private int focusedField;

    @Override
    public String getTag() {
        return "LoginSetActivity";
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login_set);
    }

    @Override
    public void setToolbar() {
        setToolbar("服务器设置", NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        serverInput = (EditText) findViewById(R.id.app_login_set_server);
        portInput = (EditText) findViewById(R.id.app_login_set_port);
        saveButton = (Button) findViewById(R.id.app_login_set_save);
        clearServerButton = (ImageButton) findViewById(R.id.app_login_set_server_del);
        clearPortButton = (ImageButton) findViewById(R.id.app_login_set_port_del);

    }

    @Override
    public void bindDataAndSetListeners() {
        saveButton.setOnClickListener(this);
        clearServerButton.setOnClickListener(this);
        clearPortButton.setOnClickListener(this);
        serverInput.setOnTouchListener(this);
        serverInput.addTextChangedListener(this);
        portInput.setOnTouchListener(this);
        portInput.addTextChangedListener(this);
    }

    @Override
    public void setPart() {
        ServerSetting serverSetting = ServerConfigManager.getInstance().getServerSetting();
        savedServer = serverSetting.server;
        savedPort = serverSetting.port;
        if (savedServer != null) {
            serverInput.setText(savedServer);
        }
        // A stored port of "-1" leaves the field empty, and initToolbarViews writes -1 when the
        // field is empty, so an unset port keeps the same form on both load and save.
        if (savedPort != null && !savedPort.equals("-1")) {
            portInput.setText(savedPort);
        }
    }

    private Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();

        // Focus goes to the first empty field, server before port. With both filled, no keyboard
        // is shown and the cursor just moves to the end of the server text.
        if (serverInput.getText().length() == 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // focusedField is set before updateClearButtons runs, so the clear button
                    // matches the field that gets the keyboard.
                    LoginSetActivity.this.focusedField = 1;
                    DensityUtils.showKeyboard(activityContext, serverInput);
                    updateClearButtons();
                }
            }, 500);
        } else if (portInput.getText().length() == 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LoginSetActivity.this.focusedField = 2;
                    DensityUtils.showKeyboard(activityContext, portInput);
                    updateClearButtons();
                }
            }, 500);
        } else {
            serverInput.setSelection(serverInput.getText().length());
        }
    }

    final void initToolbarViews() {
        // An empty port field is saved as -1; for example, a filled server with a blank port saves
        // port -1.
        int port = -1;
        if (portInput.getText().length() > 0) {
            port = Integer.parseInt(portInput.getText().toString());
        }
        //save any changes
        ServerConfigManager.getInstance().saveServerSetting(0, serverInput.getText().toString(), port, "");
        // RESULT_OK is set before finish so the starting activity learns that a setting was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                String newServer = serverInput.getText().toString();
                String newPort = portInput.getText().toString();
                // Example: with server s and port 80 loaded, changing the port to 81 shows the
                // dialog, while clearing either field skips the prompt and closes without saving.
                // A null savedPort never equals typed text, so any filled pair counts as changed.
                if (newServer.length() > 0
                        && newPort.length() > 0
                        && (!newServer.equals(savedServer) || !newPort
                        .equals(savedPort))) {
                    ConfirmDialog confirmDialog = new SearchIndexHelper(
                            activityContext).setContent("保存本次编辑")
                            .setTitle("提示").setOneButton("保存").setTwoButton("不保存")
                            .setDialogButtonClick(new DialogButtonListener(this));
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
        // Every menu item is reported as handled, including those that fall to default.
        return true;
    }

    /**
     * Holds the activity weakly so the dialog's listener does not keep it alive; if it has been
     * collected, both callbacks do nothing. Confirm saves and finishes, while cancel finishes
     * without saving.
     */
    static class DialogButtonListener implements DialogButtonClickListener {

        private WeakReference<LoginSetActivity> activityRef;

        DialogButtonListener(LoginSetActivity parent) {
            activityRef = new WeakReference<>(parent);
        }

        @Override
        public void onConfirmButtonClick() {
            LoginSetActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.initToolbarViews();
        }

        @Override
        public void onCancelButtonClick() {
            LoginSetActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_login_set_server_del:
                this.serverInput.setText("");
                break;
            case R.id.app_login_set_port_del:
                this.portInput.setText("");
                break;
            case R.id.app_login_set_save:
                initToolbarViews();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.app_login_set_server:
                this.focusedField = 1;
                updateClearButtons();
                break;
            case R.id.app_login_set_port:
                this.focusedField = 2;
                updateClearButtons();
                break;
        }
        // Returning false leaves the touch to the EditText, so focus and cursor placement still
        // happen as usual.
        return false;
    }

    private void updateClearButtons() {
        // A clear button appears only when its field is the focused one and holds text. For
        // example, touching the port field while it holds "80" shows the port button and hides the
        // server button.
        if (focusedField == 1 && this.serverInput.getText().length() > 0) {
            this.clearServerButton.setVisibility(View.VISIBLE);
        } else {
            this.clearServerButton.setVisibility(View.GONE);
        }
        if (focusedField == 2 && this.portInput.getText().length() > 0) {
            this.clearPortButton.setVisibility(View.VISIBLE);
        } else {
            this.clearPortButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for both fields, including after a clear button empties its field, which then hides
        // that button.
        updateClearButtons();
    }
}
