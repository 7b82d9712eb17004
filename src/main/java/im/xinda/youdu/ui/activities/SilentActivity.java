/*
 * Shows and changes whether one session is muted. loadDataAndBindListeners reads the stored
 * setting into the switch. A tap sends the switch's state to the setting model, and onSilentResult
 * either keeps that state or, on a nonzero result code, shows the code and animates the switch
 * back. The toolbar title is first picked by session kind and later replaced with the session's
 * display name.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.util.Pair;
import android.view.View;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.ui.widget.SwitchView;

import im.xinda.youdu.R;

public class SilentActivity extends BaseActivity {

    private SwitchView switchView;
    private boolean silent;
    private SessionInfo sessionInfo;

    private String sessionId;

    @Override
    public int getContentViewId() {
        return R.layout.group_silent;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    @Override
    public void findViewsId() {
        switchView = findViewById(R.id.switchview);
        switchView.setOnClickListener(this::onSwitchClick);
    }

    @Override
    public void loadDataAndBindListeners() {
        YDApiClient client = YDApiClient.INSTANCE;
        sessionInfo = client.getModelManager().getSessionModel().findSessionInfo(sessionId);
        // silent mirrors the stored setting and is what the switch shows.
        silent = client.getModelManager().getSettingModel().isSilentSession(sessionId);
        switchView.setOpened(silent);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(SessionInfo.isBroadcast(sessionId) ? R.string.silent_broadcast_title : R.string.silent_session_title);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        getSupportActionBar().setTitle(UIModel.getSystemAndBoradcastName(sessionInfo));
    }

    private void onSwitchClick(View view) {
        // The requested value is read from the switch itself, not toggled from the silent field.
        silent = switchView.isOpened();
        YDApiClient
                .INSTANCE
                .getModelManager()
                .getSettingModel()
                .setSilentSession(sessionId, silent, this::onSilentResult);
    }


    private void onSilentResult(Pair<Integer, Boolean> result) {
        // result.first is a status code where 0 keeps result.second as the current state.
        if (result.first == 0) {
            silent = result.second;
        } else {
            // the request failed: show the error code and switch back
            silent = !result.second;
            showHint(getString(R.string.set_failed_with_code, String.valueOf(result.first)), false);
            switchView.animateTo(silent);
        }
        // The title is refreshed after both outcomes.
        getSupportActionBar().setTitle(UIModel.getSystemAndBoradcastName(sessionInfo));
    }
}
