/*
 * Shows the string passed in the intent's "content" extra as plain text. The value is read in
 * handleIntent, applied in loadDataAndBindListeners, and displayed under a back-navigation toolbar
 * with an empty title.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.widget.TextView;

import im.xinda.youdu.R;

public class QrcodeDisplayActivity extends BaseActivity {

    private TextView contentView;
    private String qrContent;

    @Override
    public boolean handleIntent(Intent intent) {
        qrContent = intent.getExtras().getString("content");
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_qrcode_display;
    }

    @Override
    public void findViewsId() {
        contentView = (TextView)findViewById(R.id.qrcode_content);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        // An empty title leaves the toolbar with only the back icon.
        config.title = "";
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        contentView.setText(qrContent);
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

}
