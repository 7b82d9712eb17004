package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.widget.TextView;

import res.IdRes;
import res.LayoutRes2;

public class QrcodeDisplayActivity extends BaseActivity {

    private TextView contentView;
    private String qrContent;

    @Override
    public boolean handleIntent(Intent intent) {
        // Expects the caller to pass a "content" string extra. It is shown as-is.
        qrContent = intent.getExtras().getString("content");
        return false;
    }

    @Override
    public int getContentViewId() {
        return LayoutRes2.activity_qrcode_display;
    }

    @Override
    public void findViewsId() {
        contentView = (TextView)findViewById(IdRes.qrcode_content);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        // Empty title, so the toolbar shows only the back arrow.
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
