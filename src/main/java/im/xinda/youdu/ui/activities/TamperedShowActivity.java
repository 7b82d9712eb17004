/*
 * Shows a fixed screen built only from string resources: a title, a message and a link line that
 * opens a fixed web address through AppNavigator.openUrl. No intent data is read and the toolbar
 * has no navigation icon. A first press of back asks AppNavigator.goHome to handle it and consumes
 * the key only when that returns true; otherwise default back handling runs.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.chat.view.AppNavigator;

import im.xinda.youdu.R;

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
        config.title = getString(R.string.version_tamper_title);
        config.navigationIcon = NavigationIcon.NONE;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_tampered_show;
    }

    @Override
    public void findViewsId() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        linkView = (TextView) findViewById(R.id.link);
    }

    @Override
    public void loadDataAndBindListeners() {

        titleView.setText(getString(R.string.version_tamper_headline));
        messageView.setText(getString(R.string.version_tamper_message));
        linkView.setText(getString(R.string.version_tamper_download));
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
        // getRepeatCount() == 0 limits this to the first key-down, so holding back does not call
        // goHome again and again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && AppNavigator.goHome(this)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
