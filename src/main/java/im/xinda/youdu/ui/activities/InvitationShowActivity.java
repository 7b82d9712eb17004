/*
 * Intro screen for inviting people: it shows two numbered steps and an invite button that opens
 * the session creator for a result. onActivityResult reads that result and passes either the
 * chosen gids or the chosen session id to the invitation edit screen, then closes itself.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.chat.view.AppNavigator;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;

import java.util.ArrayList;

import im.xinda.youdu.R;

public class InvitationShowActivity extends BaseActivity {
    /**
     * Request code given to the session creator and matched again in onActivityResult.
     */
    public static final int AT_CREATE_SESSION = 1;
    private TextView inviteButton;
    private TextView hintText;

    private void startInviteSelection(View view) {
        ArrayList<Long> gids = new ArrayList<>();
        gids.add(YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid());
        // The creator's answer comes back through onActivityResult under AT_CREATE_SESSION.
        AppNavigator.openSessionCreatorType1(this, AT_CREATE_SESSION);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_invitation_show;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.invitation_show_title);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void findViewsId() {
        inviteButton = (TextView) findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(this::startInviteSelection);
        hintText = (TextView) findViewById(R.id.hint_text);
    }

    @Override
    public void loadDataAndBindListeners() {
        // The step-two string is joined into the format itself, so the first %s takes the step-one
        // text and a placeholder inside step two takes the app name; the two escapes print circled
        // digits one and two.
        hintText.setText(String.format("\u2460 %s\n\u2461 " + getString(R.string.invitation_step_two_format), getString(R.string.invitation_step_one), LanguageUtil.getAppName()));
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AT_CREATE_SESSION: {
                // Only an OK result with data moves on; a cancel or a missing intent leaves this
                // screen open.
                if (data != null) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            String sessionId = data.getStringExtra("sessionId");
                            // An empty sessionId means the creator returned contacts for a new
                            // group, so the gids go on; otherwise the chosen session is passed.
                            if (StringUtils.isEmptyOrNull(sessionId)) {
                                ArrayList<Long> selectedGids = (ArrayList<Long>) data.getSerializableExtra("SELECTED_GIDS");
                                AppNavigator.openInvitationEdit(this, selectedGids);
                            } else {
                                AppNavigator.openInvitationEditSession(this, sessionId);
                            }

                            // Closed after handing off, so back from the edit screen does not land
                            // here.
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
            default:
                break;
        }
    }
}
