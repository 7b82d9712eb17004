/*
 * Shows four message-alert settings as switch buttons in a ListView header: sound, vibration,
 * showing message content and global silent mode. setPart reads the current values from the
 * setting model and passes them to setOptions, which stores each value in its field and sets the
 * matching switch image. A click flips one field, redraws that button and writes the new value
 * back to the setting model. The notification handlers overwrite fields and images with posted
 * values, so findViewIds must have assigned the buttons before any of them runs.
 */
package im.xinda.youdu.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import im.xinda.youdu.R;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;

/**
 * Settings screen with four on/off switches. Each boolean field holds the state the matching
 * button image was last set from by setOptions, onClick or the kGlobal* handlers.
 */
public class MsgAlertSettingActivity extends BaseActivity implements View.OnClickListener {

    private boolean soundEnabled;
    private boolean silentModeEnabled;
    private ImageButton vibrationButton;
    private boolean vibrationEnabled;
    private ListView settingsList;
    private View headerView;
    private ImageButton soundButton;
    private ImageButton showContentButton;
    private boolean showContentEnabled;
    private ImageButton silentModeButton;

    @Override
    public void setContentView() {
        // Scans this activity for its @NotificationHandler methods so that posts named in those
        // annotations reach setOptions and the kGlobal* handlers.
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.activity_msg_alert_setting);
    }

    @Override
    public String getTag() {
        return "MainActivity";
    }

    @Override
    public void setToolbar() {
        setToolbar(this.getResources().getString(R.string.messageAlert), NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        settingsList = (ListView) findViewById(R.id.listView);
        // The switches live in a separately inflated header, not the activity layout, so each one
        // is looked up on headerView.
        headerView = LayoutInflater.from(this).inflate(R.layout.msg_alert_setting, null);

        showContentButton = (ImageButton) headerView.findViewById(R.id.ibShowContentOption);
        soundButton = (ImageButton) headerView.findViewById(R.id.ibSoundOpiton);
        silentModeButton = (ImageButton) headerView.findViewById(R.id.ibSilentModeOption);
        vibrationButton = (ImageButton) headerView.findViewById(R.id.ibVibrationOption);
    }

    @Override
    public void bindDataAndSetListeners() {

        // The header is added before setAdapter, which older ListView versions require. With a
        // null adapter the list shows only the header row.
        settingsList.addHeaderView(headerView);
        settingsList.setAdapter(null);

        showContentButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        silentModeButton.setOnClickListener(this);
        vibrationButton.setOnClickListener(this);
    }

    @Override
    public void setPart() {
        showContentEnabled = ModelLocator.getModelMgr().getSettingModel().isNotificationShowMessageContent();
        soundEnabled = ModelLocator.getModelMgr().getSettingModel().haveSound();
        vibrationEnabled = ModelLocator.getModelMgr().getSettingModel().haveVibration();
        silentModeEnabled = ModelLocator.getModelMgr().getSettingModel().getGlobalSilentMode();

        // setOptions assigns the four fields again, so the assignments above only supply the
        // values passed in.
        setOptions(soundEnabled, vibrationEnabled, showContentEnabled, silentModeEnabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ibSoundOpiton: {
                // Example: with soundEnabled true, a tap sets it to false, draws switch_off and
                // calls setSoundMode(false); a second tap reverses all three. The field flips
                // first so that the image and the saved value agree.
                soundEnabled = soundEnabled ? false : true;
                updateSwitchImage(soundEnabled, (ImageButton) v);
                ModelLocator.getModelMgr().getSettingModel().setSoundMode(soundEnabled);
            }
            break;
            case R.id.ibVibrationOption: {
                vibrationEnabled = vibrationEnabled ? false : true;
                updateSwitchImage(vibrationEnabled, (ImageButton) v);
                ModelLocator.getModelMgr().getSettingModel().setVibrationMode(vibrationEnabled);
            }
            break;
            case R.id.ibShowContentOption: {
                showContentEnabled = showContentEnabled ? false : true;
                updateSwitchImage(showContentEnabled, (ImageButton) v);
                ModelLocator.getModelMgr().getSettingModel().setNotificationShowMessageMode(showContentEnabled);
            }
            break;
            case R.id.ibSilentModeOption: {
                // Same pattern as the other switches: flip the field, redraw from it, then save
                // the flipped value.
                silentModeEnabled = silentModeEnabled ? false : true;
                updateSwitchImage(silentModeEnabled, (ImageButton) v);
                ModelLocator.getModelMgr().getSettingModel().setGlobalSilentMode(silentModeEnabled);
            }
            break;
        }
    }

    /**
     * Maps a state to one of two drawables: true gives switch_on and false gives switch_off. The
     * button must already be looked up.
     */
    private void updateSwitchImage(boolean enabled, ImageButton imageButton) {
        if (enabled)
            imageButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        else
            imageButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
    }

    /**
     * Reached from setPart and from posts under NOTIFICATION_NAME_MSG_SETTING. The argument order
     * is sound, vibration, showContent, silentMode; the order of the assignments below does not
     * affect the result.
     */
    @NotificationHandler(name = "NOTIFICATION_NAME_MSG_SETTING")
    void setOptions(boolean sound, boolean vibration, boolean showContent, boolean silentMode) {

        vibrationEnabled = vibration;
        updateSwitchImage(vibration, vibrationButton);
        soundEnabled = sound;
        updateSwitchImage(sound, soundButton);
        showContentEnabled = showContent;
        updateSwitchImage(showContent, showContentButton);
        silentModeEnabled = silentMode;
        updateSwitchImage(silentMode, silentModeButton);

    }

    /**
     * The kGlobal* handlers set both the button image and the boolean field, so the next click
     * toggles from the state that is shown.
     */
    @NotificationHandler(name = "kGlobalShowContent")
    private void onGlobalShowContent(boolean success) {
        // The posted boolean becomes the new state as it is. A hint asking to check the network is
        // then shown whichever value arrives.
        showContentEnabled = success;
        updateSwitchImage(success, showContentButton);
        showHint((success ? "关闭通知显示失败" : "打开通知显示失败") + "，请检查网络", false);
    }

    @NotificationHandler(name = "kGlobalSlient")
    private void onGlobalSilent(boolean success) {
        silentModeEnabled = success;
        updateSwitchImage(success, silentModeButton);
        showHint((success ? "关闭夜间休息模式失败" : "打开夜间休息模式失败") + "，请检查网络", false);
    }

    @NotificationHandler(name = "kGlobalSound")
    private void onGlobalSound(boolean success) {
        soundEnabled = success;
        updateSwitchImage(success, soundButton);
        showHint((success ? "关闭声音失败" : "打开声音失败") + "，请检查网络", false);
    }

    @NotificationHandler(name = "kGlobalVibration")
    private void onGlobalVibration(boolean success) {
        vibrationEnabled = success;
        updateSwitchImage(success, vibrationButton);
        showHint((success ? "关闭振动失败" : "打开振动失败") + "，请检查网络", false);
    }

}
