/*
 * Base activity that subclasses complete through abstract hooks, which onCreate calls in a fixed
 * order. It first starts background services for a logged-in user and registers the activity's
 * tag. Then handleIntent may finish the activity early; otherwise initSetting fills toolbarConfig,
 * notification handlers are registered, the layout is set, the toolbar is built from the config,
 * and the view and data hooks run. The class also keeps hint and notice-bar overlays that are
 * added over the content and hidden after a delay, plus a counter for the toolbar progress bar.
 * Lifecycle methods mark the session for reload when the app goes to the background and post that
 * reload on resume.
 */
package im.xinda.youdu.ui.activities;

import app.activity.SdkBootstrap;
import app.dialog.AlertDialogBuilder;
import dialogs.DescribedDialogBuilder;
import app.dialog.ResetHeadDialog;
import app.chat.view.AppNavigator;
import app.chat.view.PermissionHelper;
import notification.MessageNotifier;
import im.xinda.youdu.R;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.broadcastreceiver.ScreenBroadcastReceiver;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ImmediateEventInfo;
import im.xinda.youdu.sdk.item.ImmediateEventInfo.Type;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.model.BlacklistManager;
import im.xinda.youdu.sdk.model.NetworkConfig;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.service.YouduService;
import im.xinda.youdu.sdk.utils.ActivityStack;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.NetworkDetector;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.dialog.BaseButtonDialog;
import im.xinda.youdu.ui.dialog.DialogButtonClick;
import im.xinda.youdu.ui.service.ScreenShotService;
import im.xinda.youdu.ui.utils.StatusBarUtils;
import im.xinda.youdu.ui.utils.ViewAnimations;
import im.xinda.youdu.ui.widget.LoadingIndicator;
import im.xinda.youdu.ui.widget.ToolbarProgressbar;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Notification name whose payload is an activity tag; onCloseActivity finishes only the
     * activity whose registered tag equals it.
     */
    public static final String CLOSE_ACTIVITY = "BaseActivity.CLOSE_ACTIVITY";
    /**
     * Looked up from the concrete class in registerTag, which runs before handleIntent, so an
     * activity that handleIntent finishes early still has its tag pushed and later removed in
     * onDestroy.
     */
    private String activityTag;

    /**
     * Created on the first showLoadingDialog and reused; onStop dismisses it so a loading dialog
     * does not stay up after the activity stops being visible.
     */
    private LoadingIndicator loadingIndicator;

    /**
     * Count of outstanding showProgressbar calls. Example: two shows and then one stop leave 1, so
     * the bar keeps running; the second stop reaches 0 and stops it. Extra stops are clamped at 0.
     */
    private int progressCount;
    /**
     * Read once in onCreate from NetworkDetector and kept for subclasses.
     */
    protected int networkType;

    /**
     * Set in onStop when the app leaves the foreground or the screen is off; the next onResume
     * posts kSessionReLoadDateInfo and clears it.
     */
    private boolean sessionReloadPending = false;

    /**
     * Filled by the subclass in initSetting before the layout exists; initToolbar applies it only
     * when a navigation icon was chosen.
     */
    private ToolbarConfig toolbarConfig = new ToolbarConfig();

    /**
     * Permission requests keyed by request code and read back in onRequestPermissionsResult; a new
     * request with the same code replaces the earlier one.
     */
    private SparseArray permissionRequests = new SparseArray<>(0);

    /**
     * Notice-bar overlay, inflated on the first showNoticeBar and then reused; noticeLayout, the
     * icon, the text and the close button all point into it.
     */
    View noticeView;
    /**
     * Time of the latest displayNotice call; a delayed hide fires only if 3000 ms have passed
     * since this time.
     */
    private long noticeShowTime;
    /**
     * True from fade-in until hideNoticeBar runs. While it is true, showNoticeBar drops new events
     * and the fade-out callback leaves the view attached.
     */
    private boolean noticeVisible = false;
    /**
     * Null when the layout has no R.id.toolbar_progressbar; showProgressbar and stopProgressbar
     * both check for that.
     */
    public ToolbarProgressbar progressbar;
    LinearLayout noticeLayout;
    TextView noticeTextView;
    ImageView noticeIconView, noticeCloseButton;
    ImmediateEventInfo noticeEvent;

    public enum NavigationIcon {
        NONE,
        BACK,
        CLOSE
    }

    public static boolean hasPromptCellularEnv;

    public static boolean modifyMobile;

    /**
     * The title and icon are set in initSetting; a null navigationIcon makes initToolbar leave the
     * toolbar as it is.
     */
    public static class ToolbarConfig {
        public String title;
        public NavigationIcon navigationIcon;
    }

    /**
     * Null when the layout has no R.id.toolbar, in which case initToolbarViews skips the action
     * bar setup.
     */
    public Toolbar toolbar;
    public RelativeLayout toolbarLayout;

    /**
     * Two lazily inflated hint overlays, one with an icon and one without; showHint(View) keeps at
     * most one of them attached at a time.
     */
    private View hintView, hintNoIconView;

    private TextView hintTextView;
    private ImageView hintIconView;
    /**
     * True while no hint is shown or while one is fading out. showHint fades in only when it is
     * true and then clears it, and hideHint sets it again, so it starts as true.
     */
    private boolean hintVisible = true;
    /**
     * Time of the latest showHint; each delayed check hides the hint only once 1500 ms have passed
     * since this time.
     */
    private long hintShowTime;

    /**
     * onCreate calls setContentView with this id; returning 0 skips it.
     */
    @LayoutRes
    public abstract int getContentViewId();

    /**
     * Called before the layout is set, so it can only fill the config and must not touch views.
     */
    public abstract void initSetting(ToolbarConfig config);

    /**
     * Called after the layout and toolbar exist, and before loadDataAndBindListeners.
     */
    public abstract void findViewsId();

    public abstract void loadDataAndBindListeners();

    /**
     * Last hook that onCreate runs, after data loading and listener binding.
     */
    public abstract void initSecondaryIfOvermuch();

    /**
     * The flag is set before the fade starts. A showHint during the 300 ms fade sees it, fades the
     * view back in and clears it again.
     */
    private void hideHint(final View hintView) {
        hintVisible = true;
        ViewAnimations.fadeOutWithListener(hintView, 300L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is checked again at the end, because a showHint during the fade clears
                // it and that view must stay attached.
                if (hintVisible && hintView.getParent() != null)
                    ((ViewGroup) hintView.getParent()).removeView(hintView);
            }
        });
    }

    /**
     * Same pattern as hideHint, but the flag is cleared here and set again by displayNotice.
     */
    private void hideNoticeBar(final View noticeView) {
        noticeVisible = false;
        ViewAnimations.fadeOutWithListener(noticeView, 300L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A displayNotice during the fade sets noticeVisible again, which keeps the view
                // attached.
                if (!noticeVisible && noticeView.getParent() != null)
                    ((ViewGroup) noticeView.getParent()).removeView(noticeView);
            }
        });
    }

    private void initToolbarViews() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressbar = findViewById(R.id.toolbar_progressbar);
        // Layouts without a toolbar stop here; toolbarLayout and progressbar have still been
        // looked up and may be null.
        if (null == toolbar) {
            return;
        }
        Logger.debug("title margin start:" + toolbar.getTitleMarginStart());

        // From here on getSupportActionBar returns this toolbar's bar, which setActionBarTitle
        // relies on.
        setSupportActionBar(toolbar);
        toolbar.setTitleMarginStart(1);
    }

    /**
     * Button callback of ResetHeadDialog; userId is the avatar id that showAvatarHint received.
     */
    private void onAvatarHintAction(long userId, String option) {
        // Only the confirm button starts the task: ResetHeadDialog reports it as the confirm string.
        if (option.equals(getString(R.string.confirm))) {
            // The task runs on the global executor rather than the main thread. It drops the
            // cached head and posts the reload notification, or shows a failure hint.
            TaskManager.getGlobalExecutor().post(new AvatarDownloadTask(this, userId));
        }
    }

    /**
     * Click handler for the notice bar's close button; it hides the bar at once instead of waiting
     * for the 3000 ms timer.
     */
    private void onNoticeDismiss(View button) {
        hideNoticeBar(noticeView);
    }

    /**
     * Opens MainActivity with action NOTICE_NOTIFICATION. Online events carry only sessionId, At
     * and Reference events carry msgId and sessionId, and other types get no extras. The bar is
     * hidden after the launch.
     */
    private void openNoticeTarget(final Context context, final ImmediateEventInfo event, View v) {
        Intent i = new Intent(context, MainActivity.class);
        i.setAction("NOTICE_NOTIFICATION");
        if (event.getType() == Type.Online) {
            i.putExtra("sessionId", event.getSessionId());
        } else if (event.getType() == Type.At || event.getType() == Type.Reference) {
            i.putExtra("msgId", event.getMsgId());
            i.putExtra("sessionId", event.getSessionId());
        }
        context.startActivity(i);
        hideNoticeBar(noticeView);
    }

    /**
     * A true result from the call in onCreate finishes the activity before any layout is built;
     * onNewIntent ignores the result.
     */
    public abstract boolean handleIntent(Intent intent);

    private void registerTag() {
        activityTag = UIModel.getTagByActivityClass(this.getClass());
        ActivityStack.getInstance().pushTag(activityTag);
    }

    public String getTag() {
        return activityTag;
    }

    /**
     * Adds the view over the whole content on first use. Each call posts its own 3000 ms check,
     * and a check hides the bar only if no later call reset noticeShowTime.
     */
    private void displayNotice(final View noticeView) {
        noticeShowTime = System.currentTimeMillis();
        if (noticeView.getParent() == null)
            addContentView(noticeView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The bar fades in only when it is hidden; a repeated call while it is shown only restarts
        // the timer.
        if (!noticeVisible) {
            ViewAnimations.fadeIn(noticeView, 300L);
            noticeVisible = true;
        }

        // The delay and the elapsed-time threshold use the same value, so the check posted by the
        // most recent call is the one that hides the bar.
        long DELAY_TIME = 3000;
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                if ((System.currentTimeMillis() - noticeShowTime) >= DELAY_TIME) {
                    hideNoticeBar(noticeView);
                }
            }
        }, DELAY_TIME);
    }

    /**
     * Registered through NotificationCenter.scanHandlers in onCreate and removed in onDestroy.
     */
    @NotificationHandler(name = BaseActivity.CLOSE_ACTIVITY)
    private void onCloseActivity(String tag) {
        // Every live activity receives the post; comparing tags limits the effect to the matching
        // one.
        if (tag != null && tag.equals(getTag())) {
            closeActivityForNotification();
        }
    }

    /**
     * Only fail type 317 is acted on. Its data is parsed as JSON: need_clean goes to
     * LoginActivity.clearPsw, and url, if present, is opened through openRedirectUrl.
     */
    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(int failType, String dataStr) {
        Logger.info("login failed ");
        if (failType == 317) {
            JSONObject object = JSON.parseObject(dataStr);
            LoginActivity.clearPsw = object.getBooleanValue("need_clean");
            String url = object.getString("url");
            if (url != null)
                openRedirectUrl(url);
        }
    }

    /**
     * Must be called before the request is made, so that onRequestPermissionsResult can find it by
     * its code.
     */
    public void addPermissionRequest(PermissionHelper.PermissionRequest request) {
        permissionRequests.put(request.getRequestCode(), request);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language, so that resources resolved through this
        // activity use it from the start.
        super.attachBaseContext(LanguageUtil.wrapContext(newBase));
    }

    /**
     * Target of the CLOSE_ACTIVITY notification; subclasses can override it, and the default only
     * finishes.
     */
    public void closeActivityForNotification() {
        finish();
    }

    public int colorOf(@ColorRes int id) {
        return ResourceUtils.getColor(id);
    }

    public void dismissLoadingDialog() {
        if (loadingIndicator != null) {
            loadingIndicator.dismiss();
        }
    }

    public Drawable drawableOf(@DrawableRes int id) {
        return ResourceUtils.getDrawable(id);
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    public String getOpenUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            String server = ApiWrapper.getInstance().getServerAddr("jgapp");

            if ("".equals(server)) {
                return null;
            }
            // Only one slash is removed, so an address ending in "//" keeps one.
            if (server.lastIndexOf("/") == server.length() - 1 && server.length() != 0) {// 去掉结尾的/
                server = server.substring(0, server.length() - 1);
            }
            // The target is passed through DisplayUtils.urlEncode so it fits in the redirect query
            // parameter; $appVer$ is left in the format as literal text.
            return String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&appver=$appVer$",
                    server, DisplayUtils.urlEncode(url));
        }
        Logger.error("mobile bind url is invalid");
        return null;
    }

    public void hideToolbarLayout() {
        toolbarLayout.setVisibility(View.GONE);
    }

    /**
     * Needs toolbar and toolbarConfig, so it runs after initToolbarViews and initSetting.
     */
    public void initToolbar() {
        if (toolbarConfig.navigationIcon != null) {
            setToolbar(toolbarConfig.title, toolbarConfig.navigationIcon);
        }
    }

    /**
     * Takes the class name of the top activity in the most recent running task and returns true
     * when it contains activity.getLocalClassName() as a substring.
     */
    public boolean isTopActivity(Activity activity) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String cls = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();

        return cls.contains(activity.getLocalClassName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale locale = LanguageUtil.getSavedLocale(this);
        if (locale != null) {
            // From API 25 the locale is also set with setLocale. The locale field and
            // updateConfiguration run on every version, so older versions get it too.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                getResources().getConfiguration().setLocale(locale);
            }
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
        //Network status
        networkType = NetworkDetector.queryNetworkType(this);
        // Services start only for a logged-in user, and each one only if its static flag shows it
        // is not running. From API 26 they start as foreground services.
        if(YDLoginModel.isAuthed()) {
            if (!YouduService.CREATE){
                Intent i = new Intent(this, YouduService.class);
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(i);
                } else {
                    startService(i);
                }
            }
            if (!ScreenShotService.isRunning){
                Intent screenShotIntent = new Intent(this, ScreenShotService.class);
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(screenShotIntent);
                } else {
                    startService(screenShotIntent);
                }
            }
        }

        YDApiClient.INSTANCE.checkAndUpdateCurrentAccountInfo();

        registerTag();
        // It receives super.getIntent(). A true result finishes the activity here, so none of the
        // layout or view hooks run.
        if (handleIntent(super.getIntent())) {
            finish();
            return;
        }

        StatusBarUtils.setStatusBarMode(this, true);
        initSetting(toolbarConfig);
        // Registers this object's @NotificationHandler methods, such as onCloseActivity and
        // onLoginFail; onDestroy clears them again.
        NotificationCenter.scanHandlers(this, BaseActivity.class);

        if (getContentViewId() != 0) {
            setContentView(getContentViewId());
        }
        // Order matters: the toolbar lookup needs the layout, initToolbar needs the toolbar and
        // the config, and the subclass hooks expect both.
        initToolbarViews();
        initToolbar();
        findViewsId();
        loadDataAndBindListeners();
        initSecondaryIfOvermuch();

        SdkBootstrap.initX5();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handlers and the tag stops notifications and ActivityStack lookups from
        // reaching a destroyed activity.
        NotificationCenter.clearHandlers(this);
        ActivityStack.getInstance().removeTag(activityTag);

        permissionRequests.clear();
        permissionRequests = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; the handleIntent result is
        // ignored here, so the activity is not finished.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home or up button closes the activity, and the event still goes on to
        // super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Logger.DEBUG) {
            Logger.debug(getTag() + " onPause()");
        }

        // Cleared here and set again in onResume, so getCurrentActivity reflects the resumed
        // activity.
        SdkBootstrap.setCurrentActivity(null);
        if (noticeVisible && noticeView != null) {
            hideNoticeBar(noticeView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The stored request is looked up by code; a code that was never added passes null to
        // handlePermissionResult.
        PermissionHelper.handlePermissionResult(this,
                (PermissionHelper.PermissionRequest) permissionRequests.get(requestCode), grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Logger.DEBUG) {
            Logger.debug(getTag() + " onResume()");
        }
        //Refresh blacklist
        BlacklistManager.INSTANCE.checkBlacklist(null);
        BlacklistManager.INSTANCE.startRefresh();
        // showNoticeBar later reads this as the context it uses to open a tapped notice.
        SdkBootstrap.setCurrentActivity(this);

        YDApiClient model = YDApiClient.INSTANCE;
        model.restore();
        //Check phone unique code
        ChatViewUtils.INSTANCE.checkPhoneIdentify(this);
        if (YDLoginModel.isAuthed()) {
            if (ApiWrapper.getInstance().connectState() == 0) {
                // This is the counterpart of the manufacturer-specific disconnect in onStop. Relogin
                // is restarted only when logged in with connectState 0.
                if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                    ApiWrapper.getInstance().relogin();
                }
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears this app's posted notifications once an activity is in front.
        notificationManager.cancelAll();

        // Skipped on the VPN login screen; elsewhere SFSDKVPN_reload is posted when the VPN model
        // requires a connection.
        if (!getTag().contains("VPNLoginActivity")) {
            if (model.getModelManager().getVPNModel().mustConnectVPN()) {
                NotificationCenter.post("SFSDKVPN_reload");
            }
        }
        // The reload is posted after a background stop or while a sync is running, and the flag is
        // cleared so it is posted once per return.
        if (sessionReloadPending || NetworkConfig.isSyncing()) {
            NotificationCenter.post("kSessionReLoadDateInfo");
            sessionReloadPending = false;
        }

        //Notification permission check
        try {
            int version = Build.VERSION.SDK_INT;
                if (version >= 26) {
                    NotificationChannel chosenChannel = notificationManager.getNotificationChannel("im.xinda.youdu.channelId");
                    // A missing channel returns from onResume; this is the last step, so nothing
                    // else is skipped.
                    if (chosenChannel == null) {
                        return;
                    }
                    // Prompts only when the channel importance is IMPORTANCE_DEFAULT and the
                    // PermissionCommon flag is unset. Either button sets the flag, so the prompt
                    // is not shown again after an answer.
                    if (chosenChannel.getImportance() == NotificationManager.IMPORTANCE_DEFAULT) {
                        if (version >= 26) {
                            SharedPreferences sharedPreferences = model.getContext().getSharedPreferences("PermissionCommon", Context.MODE_PRIVATE);
                            if (!sharedPreferences.getBoolean("applyPermissionCHANNEL_NOTIFICATION_SETTINGS", false)) {
                                showHintConfirmDialog(getString(R.string.notification_permission_title), "当前有度本地消息通知无横幅通知权限，是否前往设置？",
                                        new DialogButtonClick() {
                                            @Override
                                            public void onButtonClick(String option) {
                                                if (option.equals(getString(R.string.go_to_settings))) { //点了确认后再跳转
                                                    Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, chosenChannel.getId());
                                                    startActivity(intent);
                                                }
                                                //修改状态为 true
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putBoolean("applyPermissionCHANNEL_NOTIFICATION_SETTINGS", true);
                                                editor.apply();
                                            }
                                        }, getString(R.string.go_to_settings), getString(R.string.cancel));
                            }
                        }
                    }
                }
        } catch (Exception e) {
            // Any exception during the channel check is logged and ignored, so onResume still
            // completes.
            Log.e("getNotificationChannel", "getNotificationChannel");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (YDLoginModel.isAuthed()) {
            // For a logged-in user, the tip notification is cancelled whenever an activity starts.
            MessageNotifier.getInstance().cancelTipNotification();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissLoadingDialog();
        // Background means the app is not in the foreground or the screen is off; only then is a
        // reload marked and the background state set.
        if (!DisplayUtils.isAppOnForeground() || !ScreenBroadcastReceiver.Companion.isScreenOn()) {
            sessionReloadPending = true;

            YDApiClient.INSTANCE.setIsInBackground(this, true);
            sessionReloadPending = true;

            // On this one manufacturer the connection and relogin are stopped in both ApiWrapper
            // and YDLoginModel; onResume relogs in when connectState is 0.
            if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                ApiWrapper.getInstance().disconnectAndStopRelogin();
                YDLoginModel.getInstance().disconnectAndStopRelogin();
            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    /**
     * Opens a web page through AppNavigator only when getOpenUrl built a URL; invalid URLs or an
     * empty server address do nothing.
     */
    public void openRedirectUrl(String url) {

        String loginStr = getOpenUrl(url);
        if (loginStr != null) {
            AppNavigator.openWebDefault(this, loginStr, 0, null, false, true);
        }
    }

    public void setActionBarTitle(String strTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(strTitle);
        }
    }

    /**
     * Needs a non-null toolbar and icon, since switching on a null enum throws
     * NullPointerException; initToolbar checks the icon first.
     */
    public void setToolbar(String strTitle, NavigationIcon navigationIcon) {
        setActionBarTitle(strTitle);

        switch (navigationIcon) {
            case BACK: {
                toolbar.setNavigationIcon(R.drawable.ic_back);
                break;
            }
            case CLOSE: {
                toolbar.setNavigationIcon(R.drawable.ic_close);
                break;
            }
            default:
                toolbar.setNavigationIcon(null);
                break;
        }
    }

    /**
     * Does nothing once the activity is finishing. The first option becomes the positive button,
     * the second the negative one, and any further options are ignored. The dialog cannot be
     * cancelled, so the listener always gets a button.
     */
    public void showAlertDialog(String title, String message, String indicator,
                                DialogButtonClick listener, String... options) {

        if (isFinishing()) {
            return;
        }
        BaseButtonDialog dialog = new DescribedDialogBuilder(this).setMessageText(message).setSubtitleText(indicator)
                .setButtonListener(listener);
        if (title != null) {
            dialog.setTitleText(title);
        }
        if (options.length > 0) {
            dialog.setPositiveText(options[0]);
        }
        if (options.length > 1) {
            dialog.setNegativeText(options[1]);
        }

        dialog.setHighlightPositive(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Single-button variant with an OK button and no listener.
     */
    public void showAlertDialog(String message) {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = new AlertDialogBuilder(this).setMessageText(message)
                .setPositiveText(getString(R.string.ok));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * With an empty indicator the message is the operation plus the suffix; in US locale they are
     * joined by a space and the suffix is lowercased. Example: "Save" with a suffix of "Failed"
     * gives "Save failed". With an indicator, only operation_error_format filled with the
     * indicator is shown.
     */
    public void showAlertDialogForOperation(String operation, String indicator) {
        showAlertDialog(StringUtils.isEmptyOrNull(indicator) ? operation
                + (LanguageUtil.isUsLocale() ? " "
                + getString(R.string.operation_suffix).toLowerCase(Locale.ROOT) : getString(R.string.operation_suffix))
                : getString(R.string.operation_error_format, indicator));
    }

    /**
     * Opens ResetHeadDialog keyed by the avatar id, and routes the chosen button to
     * onAvatarHintAction.
     */
    public void showAvatarHint(final long avatarId, boolean pleaseDownload) {

        new ResetHeadDialog(this).setAvatarKey("" + avatarId)
                .setButtonListener(option -> onAvatarHintAction(avatarId, option)).show();
    }

    /**
     * Same option rule as showAlertDialog, but with no title, no subtitle and no highlighted
     * button.
     */
    public void showConfirmDialog(String message, DialogButtonClick listener,
                                  String... options) {

        if (isFinishing()) {
            return;
        }
        BaseButtonDialog dialog = new AlertDialogBuilder(this).setMessageText(message)
                .setButtonListener(listener);
        if (options.length > 0) {
            dialog.setPositiveText(options[0]);
        }
        if (options.length > 1) {
            dialog.setNegativeText(options[1]);
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reuses the icon hint view, sets its text and a success or failure icon depending on
     * positive, then shows it through showHint(View).
     */
    public void showHint(String text, boolean positive) {

        if (null == hintView) {
            hintView = View.inflate(this, R.layout.hint_view, null);
        }

        hintTextView = (TextView) hintView.findViewById(R.id.hint_text);
        hintTextView.setText(text);
        hintIconView = (ImageView) hintView.findViewById(R.id.hint_icon);
        hintIconView.setImageDrawable(drawableOf(positive ? R.drawable.hint_success : R.drawable.hint_failure));
        showHint(hintView);
    }


    /**
     * Same option rule as showAlertDialog, with an optional title and the positive button
     * highlighted.
     */
    public void showHintConfirmDialog(String title, String message,
                                      DialogButtonClick listener, String... options) {

        if (isFinishing()) {
            return;
        }
        BaseButtonDialog dialog = new AlertDialogBuilder(this).setMessageText(message)
                .setButtonListener(listener);
        if (title != null) {
            dialog.setTitleText(title);
        }
        if (options.length > 0) {
            dialog.setPositiveText(options[0]);
        }
        if (options.length > 1) {
            dialog.setNegativeText(options[1]);
        }
        dialog.setHighlightPositive(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showHintConfirmDialog(String message,
                                      DialogButtonClick listener, String... options) {
        showHintConfirmDialog(null, message, listener, options);
    }

    /**
     * Reuses the icon-less hint view; showing it detaches the icon hint if that one is attached.
     */
    public void showHintNoIcon(String text) {

        if (null == hintNoIconView) {
            hintNoIconView = View.inflate(this, R.layout.hint_no_icon_view, null);
        }

        hintTextView = (TextView) hintNoIconView.findViewById(R.id.hint_text);
        hintTextView.setText(text);
        showHint(hintNoIconView);
    }

    /**
     * The indicator is created once and cannot be cancelled by the user; each call shows it with
     * the new message.
     */
    public void showLoadingDialog(String message) {
        if (loadingIndicator == null) {
            loadingIndicator = new LoadingIndicator(this);
            loadingIndicator.setCancelable(false);
        }

        loadingIndicator.show(message);
    }

    public void showNoticeBar(final ImmediateEventInfo event) {
        // The context is read now, from the activity marked current in onResume, and the tap
        // handler uses it later.
        final Context context = SdkBootstrap.getCurrentActivity();

        // Skip an @ notice for the conversation that is already open
        if (event.getType() == Type.At && context instanceof ChatActivity) {
            if (MessageNotifier.visibleSessionId != null
                    && event.getSessionId().equals(MessageNotifier.visibleSessionId))
                return;
        }

        // The close button listener is bound only here, once per inflated view.
        if (noticeView == null) {
            noticeView = View.inflate(this, R.layout.notice_bar, null);
            noticeLayout = (LinearLayout) noticeView.findViewById(R.id.notice_layout);
            noticeIconView = (ImageView) noticeView.findViewById(R.id.notice_icon);
            noticeTextView = (TextView) noticeView.findViewById(R.id.notice_text);
            noticeCloseButton = (ImageView) noticeView.findViewById(R.id.notice_close);
            noticeCloseButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNoticeDismiss(v);
                }
            });
        }

        // While a notice is showing, new events are dropped, not queued.
        if (noticeVisible) {
            return;
        }

        noticeEvent = event;
        // The icon is chosen by type; any other type keeps whatever icon was set before.
        if (event.getType() == Type.Online) {
            noticeIconView.setImageDrawable(drawableOf(R.drawable.notice_online));
        } else if (event.getType() == Type.At) {
            noticeIconView.setImageDrawable(drawableOf(R.drawable.notice_at));
        } else if (event.getType() == Type.Reference) {
            noticeIconView.setImageDrawable(drawableOf(R.drawable.notice_reference));
        }
        noticeTextView.setText(event.getContent());
        // The listener is replaced on every call, so a tap opens the event shown last.
        noticeLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoticeTarget(context, event, v);
            }
        });
        displayNotice(noticeView);
    }

    /**
     * Counts only when the bar exists, and each count needs a matching stopProgressbar.
     */
    public void showProgressbar() {
        if (progressbar != null) {
            ++progressCount;
            progressbar.startProgress();
        }
    }

    public void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    public void showToolbarLayout() {
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    public void stopProgressbar() {
        // Clamped so that stops without a matching show never make the count negative.
        if (--progressCount < 0) {
            progressCount = 0;
        }

        if (progressbar != null && progressCount == 0) {
            progressbar.stopProgress();
        }
    }

    /**
     * Each call posts a 1500 ms check. Example: shows at t=0 and t=1000 post checks at 1500 and
     * 2500; the first sees only 500 ms since the latest show and does nothing, and the second
     * hides the hint.
     */
    public void showHint(final View hintView) {
        hintShowTime = System.currentTimeMillis();
        // The other kind of hint is removed first, so at most one hint is attached. A view that is
        // neither field is treated like the no-icon one, so the icon hint is removed.
        View otherHint = hintView == this.hintView ? hintNoIconView : this.hintView;
        if (otherHint != null && otherHint != hintView && otherHint.getParent() != null)
            ((ViewGroup) otherHint.getParent()).removeView(otherHint);
        if (hintView.getParent() == null) {

            addContentView(hintView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Fades in only when no hint is showing; a repeated call just refreshes the view and the
        // timer.
        if (hintVisible) {
            ViewAnimations.fadeIn(hintView, 300L);
            hintVisible = false;
        }

        long DELAY_TIME = 1500;
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {

                if ((System.currentTimeMillis() - hintShowTime) >= DELAY_TIME) {
                    hideHint(hintView);
                }
            }
        }, DELAY_TIME);
    }
}
