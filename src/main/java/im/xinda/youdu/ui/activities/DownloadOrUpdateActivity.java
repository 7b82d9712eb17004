/*
 * Shows an upgrade page in a web view and turns download links it produces into app upgrades.
 * loadDataAndBindListeners asks UpgradeChecker for upgrade info, and didFetchUpgradeInfo loads the
 * upgrade URL it holds. Downloads started by the page go through tryDownloadApk. A link with a
 * query string and a numeric verCode goes to ApkDownloadNotifier; any other link opens in the
 * browser.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.LayoutRes;

import com.tencent.smtt.sdk.WebView;

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.utils.Utils;
import im.xinda.youdu.ui.widget.ApkDownloadNotifier;

import java.util.Map;

import app.chat.IntentNavigator;
import app.chat.UpgradeChecker;

import im.xinda.youdu.R;

public class DownloadOrUpdateActivity extends WebActivity {

    private Context context = this;
    private UpgradeInfo upgradeInfo;

    /**
     * Returns true only once the upgrade is handed off. Example: "host/a.apk?verName=x&verCode=12"
     * gives prefix "host/a.apk" and name "x"; the query string itself is not passed on.
     */
    private boolean tryDownloadApk(String url) {
        int i = url.indexOf("?");
        if (i == -1) {
            Logger.error("download apk:" + url);
            return false;
        }
        Map<String, String> params = Utils.getParams(url.substring(i + 1));
        if (params == null) {
            return false;
        }
        String prefix = url.substring(0, i);
        try {
            String appName = params.get("verName");
            // rejects links without a numeric version code
            Integer.parseInt(params.get("verCode"));
            // A missing verCode makes parseInt throw, so control reaches the catch and false is
            // returned.
            ApkDownloadNotifier.upgrade(prefix, appName);
            return true;
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return false;
    }

    private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (!tryDownloadApk(url)) {
            IntentNavigator.openBrowserUrl(context, url);
        }
    }

    @NotificationHandler(name = "FetchUpgradeInfoComplted")
    private void didFetchUpgradeInfo(UpgradeInfo info, boolean inCache) {
        // Only cached info replaces the stored field; otherwise the argument is ignored, and a
        // previously stored URL, if any, is loaded again.
        if (inCache) {
            upgradeInfo = info;
        }
        if (upgradeInfo != null) {
            url = upgradeInfo.getUpgradeUrl();
            loadUrl(url);
        }
    }

    @Override
    public void findViewsId() {
        super.findViewsId();
    }

    @Override
    @LayoutRes
    public int getContentViewId() {
        return R.layout.activity_download_or_update;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The title comes from a string resource, not from the loaded page.
        useWebTitle = false;
        useFixedTitle = true;
        pageTitle = getString(R.string.upgrade_title);
        // Returns false whatever the superclass returned.
        return false;
    }

    @Override
    public void setWebSettings(WebView webView) {
        super.setWebSettings(webView);
        DownloadOrUpdateActivity self = this;
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                self.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength));

    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void loadDataAndBindListeners() {
        super.loadDataAndBindListeners();
        // The result arrives through the FetchUpgradeInfoComplted notification handled above.
        UpgradeChecker.getInstance().fetchUpgradeInfo(true);
    }

}
