/*
 * Shows a fixed web page full-screen, reusing the page loading inherited from WebActivity.
 * handleIntent runs first and sets an empty, fixed title. loadDataAndBindListeners then hides the
 * toolbar, loads the page and records the first-launch flag in the collection model.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.impl.YDApiClient;

public class LaunchPermissionActivity extends WebActivity {
    private String deviceName;
    private final String manufacturerXiaomi = "xiaomi";
    private final String manufacturerHuawei = "huawei";
    private final String manufacturerSamsung = "samsung";
    private final String manufacturerMeizu = "meizu";

    private Context hostContext = this;

    @Override
    public boolean handleIntent(Intent intent) {
        super.handleIntent(intent);
        deviceName = intent.getStringExtra("device");
        pageTitle = "";
        fixedTitle = true;
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_launch_permission;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty so that no progress indicator appears while the page loads; stopProgressbar
     * matches it.
     */
    @Override
    public void showProgressbar() {

    }

    @Override
    public void stopProgressbar() {

    }

    @Override
    public void loadDataAndBindListeners() {

        toolbar.setVisibility(View.GONE);

        String docUrl= "https://vendor.example/android_power/index.html";
        init(docUrl);

        // Runs on every page load, right after init.
        YDApiClient.INSTANCE.getModelManager().getCollectionModel().setIsFirstLaunch();
    }
}
