/*
 * Entry screen for invitations: a "next" label starts a selection, and a positive result for
 * request 4099 is forwarded to the invitation editor. The result's session id picks which editor
 * route is used, and this screen then finishes.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.common.Navigator;
import im.xinda.youdu.lib.utils.StringUtils;
import im.xinda.youdu.utils.BaseActivity;

import java.util.ArrayList;

public class InvitationShowActivity extends BaseActivity
{
    private TextView nextView;

    @Override
    public String getTag() {
        return "InvitationShowActivity";
    }

    @Override
    public void setContentView() {
        this.setContentView(R.layout.invitation_show);
    }

    @Override
    public void setToolbar() {
        this.setToolbar("使用邀请", BaseActivity.NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        this.nextView = (TextView)this.findViewById(R.id.tvNext);
        this.nextView.setOnClickListener(new InvitationNextClickListener(this));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Any other request code, a cancelled result or missing data
        // leaves this screen open.
        if (requestCode != 4099 || data == null || resultCode != -1) {
            return;
        }
        final String sessionId = data.getStringExtra("sessionId");
        // With no session id, the selected ids list is passed on; otherwise the session id is,
        // matching the two ways the edit screen reads its extras.
        if (StringUtils.isEmptyOrNull(sessionId)) {
            Navigator.gotoEditInvitation(this, (ArrayList)data.getSerializableExtra("SELECTED_IDS"));
        }
        else {
            Navigator.gotoEditInvitationWithSessionId(this, sessionId);
        }
        // Finishing here means going back from the editor skips this screen.
        this.finish();
    }

    @Override
    public void bindDataAndSetListeners() {
    }

    @Override
    public void setPart() {
    }

}
