package im.xinda.youdu.activities;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import im.xinda.youdu.R;
import im.xinda.youdu.lib.util.StringUtils;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.widget.NonSwipeableViewPager;

import java.util.Stack;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {
    NonSwipeableViewPager viewPager;
    FrameLayout errorPageLayout;
    private Button reloadButton;
    PagerAdapter pagerAdapter;
    /**
     * Raw stack of (String, WebView) pairs; the peek-based methods act on the top entry and assume
     * at least one exists, which init provides.
     */
    Stack webViewStack = new Stack();
    boolean urlMissing;
    WebPageClient webViewClient = new WebPageClient(this);
    boolean hasActionBarTitle;


    @Override
    public void setContentView() {
        setContentView(R.layout.web);

    }

    @Override
    public String getTag() {
        return "WebActivity";
    }

    @Override
    public void setToolbar() {
    }

    @Override
    public void findViewIds() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        errorPageLayout = (FrameLayout) findViewById(R.id.errorPageFL);
        reloadButton = (Button) findViewById(R.id.btnReload);
        reloadButton.setOnClickListener(new ReloadClickListener(this));

        pagerAdapter = new WebPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Lets the pager keep up to 20 pages on each side alive instead of destroying stacked
        // WebViews as the page changes.
        viewPager.setOffscreenPageLimit(20);
    }

    @Override
    public void bindDataAndSetListeners() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if(!StringUtils.isEmptyOrNull(title)) {
            setToolbar(title, NavigationIcon.BACK);
        } else {
            setToolbar(getString(R.string.app_name), NavigationIcon.BACK);
        }
        // Both branches above set a title, so this flag depends only on whether that text is
        // non-empty.
        if(!StringUtils.isEmptyOrNull(getSupportActionBar().getTitle().toString()))
            hasActionBarTitle = true;
        // A null or empty url shows the error page and continues to init with an empty string.
        if (url == null || url.length() == 0) {
            url = "";
            urlMissing = true;
            errorPageLayout.setVisibility(View.VISIBLE);
        }
        init(!url.startsWith("http") ? "http://" + url : url);
    }

    @SuppressWarnings("unchecked")
    public void init(String url) {
        // The pair must be pushed before loadUrl, which loads into whatever WebView is on top; the
        // adapter is notified in between so the pager can create a page for it.
        webViewStack.add(new Pair(url, initToolbarViews()));
        pagerAdapter.notifyDataSetChanged();
        loadUrl(url);
    }

    public WebView getCurrentWebView() {
        return (WebView)((Pair) webViewStack.peek()).second;
    }

    public boolean canGoBack() {
        return ((WebView)((Pair) webViewStack.peek()).second).canGoBack();
    }

    public void goBack() {
        ((WebView)((Pair) webViewStack.peek()).second).goBack();
    }

    public void gofoward() {
    }

    public void loadUrl(String url) {
        ((WebView)((Pair) webViewStack.peek()).second).loadUrl(url);
    }

    /**
     * JavaScript and pinch zoom are on, with the on-screen zoom buttons hidden. Wide viewport plus
     * overview mode fit wide pages to the screen width, and LOAD_NO_CACHE skips the cache.
     */
    public void setWebSettings(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(webViewClient);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    private WebView initToolbarViews() {
        WebView webView = new WebView(this);
        setWebSettings(webView);
        return webView;
    }

    @Override
    public void setPart() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // Back walks the top WebView's history first; only when it has no history does the key
        // fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup)getCurrentWebView().getParent()).removeView(getCurrentWebView());
        getCurrentWebView().removeAllViews();
        getCurrentWebView().destroy();
        stopProgressbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        // Every item is reported as handled; only home has an action, which closes the screen.
        return true;
    }
}
