/*
 * A guide screen whose single button leaves it and opens the password-creation screen, passing 1.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import im.xinda.youdu.R;
import app.chat.view.AppNavigator;
import im.xinda.youdu.ui.activities.BaseActivity;

public class OfflinePswGuideActivity extends BaseActivity{
    private TextView createPswButton;

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.offline_psw;
    }

    @Override
    public void initSetting(ToolbarConfig config) {

    }

    @Override
    public void findViewsId() {
        createPswButton = (TextView) findViewById(R.id.btnCreatePsw);
        createPswButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules the close, so this activity is still a valid context for
                // the launch that follows, and the guide does not stay behind the new screen.
                finish();
                AppNavigator.openCreatePassword(OfflinePswGuideActivity.this, 1);
            }
        });
    }

    @Override
    public void loadDataAndBindListeners() {

    }

    @Override
    public void initSecondaryIfOvermuch() {

    }
}
