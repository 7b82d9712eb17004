package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.chat.view.AppNavigator;

import k3.IdRes;
import k3.LayoutRes2;
import k3.StringRes;

/**
 * A fixed notice screen with a headline, a message and a download link. It has no toolbar
 * navigation icon.
 */
public class TamperedShowActivity extends BaseActivity {
    private TextView titleView;
    private TextView messageView;
    private TextView linkView;
    private Context context = this;

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(StringRes.version_tamper_title);
        config.navigationIcon = NavigationIcon.NONE;
    }

    @Override
    public int getContentViewId() {
        return LayoutRes2.activity_tampered_show;
    }

    @Override
    public void findViewsId() {
        titleView = (TextView) findViewById(IdRes.title);
        messageView = (TextView) findViewById(IdRes.message);
        linkView = (TextView) findViewById(IdRes.link);
    }

    @Override
    public void loadDataAndBindListeners() {

        titleView.setText(getString(StringRes.version_tamper_headline));
        messageView.setText(getString(StringRes.version_tamper_message));
        linkView.setText(getString(StringRes.version_tamper_download));
        linkView.setOnClickListener(this::onLinkClick);
    }

    private void onLinkClick(View view) {
        AppNavigator.openUrl(context, "https://vendor.example/app/public");
    }


    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press (repeat count 0) is consumed, and only when goHome
        // returns true. Otherwise, and for held-key repeats, default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && AppNavigator.goHome(this)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
