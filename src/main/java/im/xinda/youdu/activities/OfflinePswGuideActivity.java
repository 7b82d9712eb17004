package im.xinda.youdu.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.navigation.IntentHelper;
import im.xinda.youdu.utils.BaseActivity;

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
    public void initSetting(TitleBarConfig config) {

    }

    @Override
    public void findViewIds() {
        createPswButton = (TextView) findViewById(R.id.btnCreatePsw);
        createPswButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This guide is finished before the create-password screen opens, so back does not
                // return here.
                finish();
                IntentHelper.gotoCreatePsw(OfflinePswGuideActivity.this, 1);
            }
        });
    }

    @Override
    public void bindDataAndSetListeners() {

    }

    @Override
    public void setPart() {

    }
}
