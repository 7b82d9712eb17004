/*
 * Shows the conference reminder layout and nothing else: every BaseActivity hook except
 * getContentViewId is left empty, and handleIntent always returns false.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;

import im.xinda.youdu.R;

public class ConferenceReminderActivity extends BaseActivity {
    @Override
    public int getContentViewId() {
        return R.layout.activity_conference_reminder;
    }

    @Override
    public void findViewsId() {

    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {

    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void loadDataAndBindListeners() {

    }
}
