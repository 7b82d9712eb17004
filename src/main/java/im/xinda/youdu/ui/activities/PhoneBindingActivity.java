/*
 * Declares an activity whose BaseActivity overrides do nothing: handleIntent returns false,
 * getContentViewId returns 0, and the other setup hooks have empty bodies.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;

public class PhoneBindingActivity extends BaseActivity {

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public int getContentViewId() {
        return 0;
    }

    @Override
    public void findViewsId() {

    }

    @Override
    public void initSetting(ToolbarConfig config) {

    }

    @Override
    public void loadDataAndBindListeners() {

    }

    @Override
    public void initSecondaryIfOvermuch() {

    }
}
