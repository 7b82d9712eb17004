/*
 * Shows a string passed by the caller: bindDataAndSetListeners reads the "content" extra from the
 * launching intent and puts it in the single text view, under a fixed toolbar title.
 */
package im.xinda.youdu.activities;

import android.os.Bundle;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.utils.BaseActivity;

public class QrcodeDisplayActivity extends BaseActivity {
    private TextView contentView;

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.qrcode_content);
    }

    @Override
    public void setToolbar() {
        setToolbar("扫一扫", NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        contentView = (TextView) findViewById(R.id.content);

    }

    @Override
    public void bindDataAndSetListeners() {
        Bundle bundle = getIntent().getExtras();
        String content = bundle.getString("content");
        contentView.setText(content);
    }

    @Override
    public void setPart() {

    }
}
