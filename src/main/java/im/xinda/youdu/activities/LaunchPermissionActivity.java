/*
 * Full-screen guide page loaded from the bundled guide.html, with the toolbar hidden and
 * transparent and no progress bar. JavaScript is enabled so the page can reach a native object
 * registered as "youdu", and navigation is routed through GuideWebViewClient. Opening the screen
 * reads a "device" extra and marks the first launch in the collection data manager.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import im.xinda.youdu.R;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;

public class LaunchPermissionActivity extends WebActivity
{
    private final String xiaomiBrand;
    private final String huaweiBrand;
    private final String samsungBrand;
    private final String meizuBrand;
    /**
     * Taken from the "device" intent extra; it stays null when the extra is absent.
     */
    String deviceName;
    Context context;

    public LaunchPermissionActivity() {
        this.xiaomiBrand = "xiaomi";
        this.huaweiBrand = "huawei";
        this.samsungBrand = "samsung";
        this.meizuBrand = "meizu";
        this.context = this;
    }

    @Override
    public void setContentView() {
        this.setContentView(R.layout.web_full);
    }

    @Override
    public void setToolbar() {
        this.setToolbar("", BaseActivity.NavigationIcon.CLOSE);
        this.toolbarView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        this.toolbarView.setVisibility(View.GONE);
        super.setToolbar();
    }

    /**
     * Left empty so no progress indicator appears while the local guide loads.
     */
    @Override
    public void showProgressbar() {
    }

    @Override
    public void stopProgressbar() {
    }

    @Override
    public void setWebSettings(final WebView w) {
        // Needed for the page's scripts to run and to call the object added below, which is
        // exposed to the page as window.youdu.
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        w.getSettings().setLoadWithOverviewMode(true);
        w.setWebViewClient(new GuideWebViewClient(this));
        w.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Together with load-with-overview mode, the page is laid out at its own viewport width
        // and zoomed out to fit the screen.
        w.getSettings().setUseWideViewPort(true);
        w.getSettings().setDefaultTextEncodingName("utf-8");
        w.addJavascriptInterface(new GuideJsInterface(this), "youdu");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void bindDataAndSetListeners() {
        this.deviceName = this.getIntent().getStringExtra("device");
        this.init("file:///android_asset/guide.html");
        // The first-launch mark is set as soon as the guide opens, not when it is completed or
        // closed.
        ModelLocator.getModelMgr().getDataManager().getCollectionDataManager().setIsFirstLaunch();
    }
}
