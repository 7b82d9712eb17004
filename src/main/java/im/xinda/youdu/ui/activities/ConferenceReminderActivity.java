package im.xinda.youdu.ui.activities;

import android.content.Intent;

import res.LayoutRes2;

/**
 * Shows only the conference reminder layout. It reads no intent data and binds no listeners.
 */
public class ConferenceReminderActivity extends BaseActivity {
    @Override
    public int getContentViewId() {
        return LayoutRes2.activity_conference_reminder;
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
