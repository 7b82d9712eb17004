/*
 * Shows a help page loaded from the app's assets, chosen by the "file" intent extra, in a
 * JavaScript-enabled web view. On the QR search page, script can call fetchServerInfo through the
 * bridge; the answer returns as a kFetchServerInfoSucc notification and is passed to the page's
 * named callback. The up button closes the screen through a CLOSE_ACTIVITY notification instead of
 * finishing directly. The permission callback initializes the device ID, then either goes to login
 * or starts a logout, whose result notification dismisses the dialog and goes to login.
 */
package im.xinda.youdu.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.helper.PermissionsCallback;
import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.lib.util.DeviceInfo;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.model.ServerConfigManager;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.widget.LoadingDialog;

public class LoginBindingActivity extends WebActivity {

    /**
     * Name of the page's callback function, stored by the bridge and used to build the javascript:
     * URL that returns the server info.
     */
    String jsCallback;
    private final String xiaomiBrand = "xiaomi";
    private final String huaweiBrand = "huawei";
    private final String samsungBrand = "samsung";
    private final String meizuBrand = "meizu";
    private LoadingDialog loadingDialog;
    private String fileName;

    @Override
    public void setToolbar() {
        setToolbar("如何绑定手机号", NavigationIcon.CLOSE);
        // Handlers are registered here and removed in onDestroy.
        NotificationCenter.scanHandlers(this);
    }

    @Override
    public void bindDataAndSetListeners() {
        Intent intent = getIntent();
        fileName = intent.getStringExtra("file");
        if ("qr_get.html".equals(fileName)) {
            getSupportActionBar().setTitle("获取二维码");
        } else if ("qr_search.html".equals(fileName)) {
            getSupportActionBar().setTitle("二维码搜索");
        }
        init("file:///android_asset/" + fileName);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void setWebSettings(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new ActivityWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Bridge methods are called on a web view thread, not the UI thread. This one acts only on
        // the QR search page: it stores the callback name and starts the fetch.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void fetchServerInfo(String callback) {
                if ("qr_search.html".equals(fileName)) {
                    jsCallback = callback;
                    ServerConfigManager.getInstance().fetchServerInfo();
                }
            }
        }, "youdu");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The activity finishes only when onCloseActivity receives its own name.
                NotificationCenter.post("im.xinda.youdu.utils.BaseActivity.CLOSE_ACTIVITY", "LoginBindingActivity");
                break;
        }
        return true;
    }

    @NotificationHandler(name = "im.xinda.youdu.utils.BaseActivity.CLOSE_ACTIVITY")
    private void onCloseActivity(String name) {
        if ("LoginBindingActivity".equals(name)) {
            finish();
        }
    }

    @NotificationHandler(name = "kFetchServerInfoSucc")
    private void fecthServerInfo(boolean userLogin, String data) {
        if ("qr_search.html".equals(fileName)) {
            // A callback "onInfo" with data {"a":1} produces javascript:onInfo({"a":1}); the data
            // is inserted as is, so it must be a valid script expression.
            getCurrentWebView().loadUrl("javascript:" + jsCallback + "(" + data + ")");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.clearHandlers(this);
    }

    Context context = this;

    /**
     * Returned by getPermissionsCallback; once permission is granted it initializes the device ID
     * and then decides between login and logout.
     */
    PermissionsCallback permissionsCallback2 = new PermissionsCallback() {

        @Override
        public void permissionsOk(int code, Object context) {
            DeviceInfo.initDeviceId((Activity) context);
            initToolbarViews();

        }
    };

    @Override
    public PermissionsCallback getPermissionsCallback() {
        return permissionsCallback2;
    }

    final void initToolbarViews() {
        AccountInfo info = AccountManager.getInstance().getLastAccountInfo();
        // With no last account, or one that is not authenticated, the screen goes to login;
        // otherwise it shows an undismissable dialog and starts a logout.
        boolean loggedIn = info != null && info.IsAuthed();
        if (!loggedIn) {
            Navigator.gotoLogin(this);
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setUnDismissable();
            }
            loadingDialog.show("正在退出登录");
            LoginActivity.serverSettingChanged = false;
            ModelLocator.getAppModel().logOut();
        }
    }

    @NotificationHandler(name = "onLogoutResult")
    private void onLogout(int ret) {
        // Acts only when the dialog exists, that is, when the logout began from this screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            Navigator.gotoLogin(this);
        }
    }

}
