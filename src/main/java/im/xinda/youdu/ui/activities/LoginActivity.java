/*
 * Runs the login screen: it fills account fields from stored account data, drives account/password
 * and mobile/SMS-code login through YDLoginModel, and reacts to login-model results delivered to
 * the methods marked @NotificationHandler. Both login paths first need the saved protocol
 * agreement and a local device id, then start the request, show loading and arm a 30-second
 * timeout; success or failure then calls resetLoginState. The SMS path runs requestSMSCode, then
 * onEnterpriseList, then either the enterprise selector or a direct code request, and a sent code
 * records the mobile number so doLoginForMobile can choose the multi-enterprise login. The static
 * front intent and static credential fields are shared across screen instances, and share or view
 * intents are passed on to the share screen once logged in.
 */
package im.xinda.youdu.ui.activities;

import app.activity.SdkBootstrap;
import app.chat.view.AppNavigator;
import app.chat.view.LoginErrorHandler;
import app.chat.view.PermissionHelper;
import app.dialog.AlertDialogBuilder;
import notification.MessageNotifier;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.jgapi.EntAccount;
import im.xinda.youdu.sdk.analytics.YDAnalytics;
import im.xinda.youdu.sdk.broadcastreceiver.ScreenBroadcastReceiver;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.model.NetworkConfig;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.adapter.LoginAdapter;
import im.xinda.youdu.ui.dialog.DialogButtonClick;
import im.xinda.youdu.ui.fragment.EnterpriseSelectorFragment;
import im.xinda.youdu.ui.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import im.xinda.youdu.R;

/**
 * The static fields below belong to the class, not to one screen, so a value set while one login
 * screen is open is still seen by the next one.
 */
public class LoginActivity extends BaseActivity {
    public static final String TAG = "LoginActivity";
    public static final int LOGIN_SETTING_AT = 1;
    /**
     * 30 * 1000 = 30000 ms, the delay both doLoginForUser and doLoginForMobile use when posting
     * loginTimeoutTask.
     */
    public static final int MAX_CONNECT_TIME = 30 * 1000;
    public static final int MAX_RECEIVER_CODE_TIME = 10 * 1000;
    /**
     * Static credentials from a failed login: initLoginInfo falls back to the account,
     * initSecondaryIfOvermuch retries once when both are non-empty, resetLoginState clears both,
     * and getPassword returns this password.
     */
    public static String loginFailPassword;
    public static String loginFailAccount;
    /**
     * doLoginForUser compares against this: a 16-character password sets passwordLengthExceed, a
     * 15-character one does not.
     */
    public static final int PASSWORD_MAX_LENGTH = 15;
    private Context context = this;
    /**
     * Created while the activity is constructed on the main thread, so loginTimeoutTask runs on
     * the main looper and can touch views.
     */
    private Handler handler = new Handler();
    private boolean firstResume = true;
    /**
     * Set by the first fetchForgotIsOpen call and reset on every onResume, so each return to the
     * screen starts the forgot-password check with the blank probe login again.
     */
    private boolean forgotPwdRequested;
    private String mobile;
    private String userName;
    private LoginAdapter loginAdapter;
    private RecyclerView recyclerView;
    private FrameLayout fragmentContainer;
    private EnterpriseSelectorFragment enterpriseFragment;
    private ServerInfo serverInfo;

    /**
     * Loaded from the "Common" preferences by updateProtocolState and written back by
     * saveProtocolState whenever it changes; both login entry points refuse to proceed while it is
     * false.
     */
    private boolean protocolAgreed = false;
    private TextView protocolText;
    private ImageView protocolImage;
    /**
     * Time of the last SMS whose text was accepted; handleNewSMS ignores messages that are not
     * strictly newer.
     */
    private long lastSmsTime;

    public static boolean passwordLengthExceed;
    /**
     * True while the enterprise list had more than one entry; copied into smsCodeRequested when a
     * code is sent, and overwritten by closeEnterpriseFragment.
     */
    private boolean multipleEnterprises;
    private EntAccount selectedEnterprise;
    /**
     * Cleared when a login starts and set by resetLoginState, so a timeout that still fires after
     * the result arrived does nothing.
     */
    private boolean loginCancelled;
    boolean logoutFlag;
    boolean checkWipeListFlag;
    /**
     * Set by handleIntent for send, send-multiple and view intents; decides whether back press,
     * start animation and login success lead to the share flow.
     */
    boolean fromExternalIntent = false;
    /**
     * The intent of the login screen last in front: a login is that screen's to hand on, and one
     * that AppNavigator.openLogin makes in place of a share's (the enterprise number) takes the share.
     */
    private static Intent front;
    /**
     * Maps a mobile number to the multipleEnterprises value at the moment its SMS code was sent; a
     * second code for the same number overwrites the entry, and a number with no entry falls to
     * single-enterprise login in doLoginForMobile.
     */
    private HashMap smsCodeRequested = new HashMap();
    public PermissionHelper.PermissionCallback permissionListener = new PermissionHelper.PermissionCallback() {

        @Override
        public BaseActivity getActivity() {
            return LoginActivity.this;
        }

        @Override
        public void onPermissionResult(int requestCode, boolean permissionGranted ) {
            super.onPermissionResult(requestCode, permissionGranted);
        }
    };
    private boolean loading;
    /**
     * Static request to warn about a disconnect; onStart clears it before showing the dialog, so
     * the warning appears once.
     */
    public static boolean showDisconnect;
    /**
     * When set, onResume rebinds the adapter so the password field shown earlier is redrawn.
     */
    public static boolean clearPsw;

    /**
     * Registered in onResume and unregistered in onPause, so it is live only while the screen is
     * in front.
     */
    private ScreenBroadcastReceiver screenReceiver;

    /**
     * Called when the enterprise selector closes; false means no enterprise was picked, so loading
     * ends and the SMS button is reset with onSmsSent(false, 0), while true leaves the request
     * running. Either way the flag records the argument.
     */
    public void closeEnterpriseFragment(boolean selectEnterprise) {
        if (!selectEnterprise) {
            hideLoading();
            loginAdapter.onSmsSent(false, 0);
        }
        multipleEnterprises = selectEnterprise;
    }

    /**
     * Fires MAX_CONNECT_TIME after a login starts unless resetLoginState removed it; it drops the
     * connection, reuses onLoginFail with code 0 (matching none of its special codes) to reset
     * state, then shows the timeout message on whichever activity is current.
     */
    private Runnable loginTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!loginCancelled) {
                YDLoginModel.getInstance().disconnectAndStopRelogin();
                onLoginFail(0, "");
                LoginErrorHandler.getInstance(SdkBootstrap.getCurrentActivity()).showErrorCode(0, getString(R.string.login_timeout));
            }
        }
    };

    /**
     * True once an SMS code was sent successfully for this number during this screen's life.
     */
    public boolean isRequestSMSCode(String mobile) {
        return smsCodeRequested.containsKey(mobile);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard before the screen leaves so it does not stay over the next one.
        DisplayUtils.hideKeyboard(context, recyclerView);
        unregisterReceiver(screenReceiver);
        // Nulled so a stale receiver is not kept between pause and the next resume's registration.
        screenReceiver = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        screenReceiver = ScreenBroadcastReceiver.Companion.register(this);
        // onLoginSucc acts only while its own intent equals front, so of several login screens
        // only the one resumed last handles a success.
        front = getIntent();
        NotificationCenter.post("FINISH_COMMAND");
        if (firstResume) firstResume = false;

        //更新loginAdapter以清除旧的loginAdapter密码
        if (clearPsw) {
            loginAdapter.notifyDataSetChanged();
        }

        // Each resume restarts the forgot-password check from its first step; see
        // fetchForgotIsOpen.
        forgotPwdRequested = false;
        // Sets the network timeout to 60 seconds each time the screen returns to the front.
        NetworkConfig.setTimeoutSeconds(60);
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (showDisconnect) {
            // Cleared before the dialog is built so a later onStart does not show it again.
            showDisconnect = false;
            AlertDialogBuilder disconnectDialog = new AlertDialogBuilder(context);
            disconnectDialog.setTitle(getString(R.string.disconnect_title)).setMessage
                    (getString(R.string.disconnect_message)).setConfirmText(getString(R.string.disconnect_confirm)).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts; held-key repeats fall through to the default handling.
        // Checks run in order: open selector, external intent, navigator, then the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            EnterpriseSelectorFragment fragment = this.enterpriseFragment;
            // Back with the selector open only hides it; the external-intent and navigator checks
            // below do not run.
            if (fragment != null && fragment.isShowing()) {
                this.enterpriseFragment.close();
                return true;
            }
            if (fromExternalIntent) {
                // Clearing front keeps a later login screen from adopting this share intent in
                // handleIntent.
                front = null;
                overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                finish();
                return true;
            }
            // The navigator gets a chance to consume back before the default handling finishes the
            // activity.
            if (AppNavigator.handleBackPress(this)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void findViewsId() {
        bindViews();

        // 调整布局时不随软键盘变化
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Notifications are cleared only while the network reports online.
        if (NetworkConfig.isOnline()) {
            MessageNotifier.getInstance().cancelAllNotifications();
        }
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.login_list);
        fragmentContainer = (FrameLayout) findViewById(R.id.enterprise_container);
        protocolText = (TextView) findViewById(R.id.protocol_text);
        protocolImage = (ImageView) findViewById(R.id.protocol_check);
    }

    /**
     * Plain String.compareTo, so the order is by character code and case-sensitive: "Beta" sorts
     * before "alpha".
     */
    private static int compareEntNames(EntAccount e1, EntAccount e2) {
        return (e1.getEntName()).compareTo(e2.getEntName());
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // A bare intent with no action adopts the last front intent if that one carried an action;
        // for example, when front holds ACTION_SEND, the intent becomes front and is handled as a
        // share.
        if (intent.getAction() == null && front != null && front.getAction() != null) {
            setIntent(intent = front);
        }
        if (intent.getAction() != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                    || Intent.ACTION_SEND.equals(action)
                    || Intent.ACTION_VIEW.equals(action)) {
                fromExternalIntent = true;
                // Already authenticated: the share screen opens at once and true is returned,
                // skipping the flag reads and the executor stop below.
                if (YDLoginModel.isAuthed()) {
                    AppNavigator.openShare(this, intent, 1);
                    return true;
                }
            }
        }
        // Read only when the intent was not handed to the share screen; checkWipeListFlag later
        // decides whether initSecondaryIfOvermuch calls checkWipeList.
        logoutFlag = intent.getBooleanExtra("logout", false);
        checkWipeListFlag = intent.getBooleanExtra("checkWipeList", false);
        TaskManager.getGlobalExecutor().stop();
        return false;
    }

    /**
     * Both fields start as "" so they are never null; with no stored account info they stay empty
     * and loginFailAccount is not consulted, otherwise the stored user name wins over
     * loginFailAccount.
     */
    public void initLoginInfo() {
        mobile = "";
        userName = "";
        YDAccountInfo accountInfo = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo();
        if (accountInfo != null) {
            if (!StringUtils.isEmptyOrNull(accountInfo.getUserName())) {
                userName = accountInfo.getUserName();
            } else if (!StringUtils.isEmptyOrNull(loginFailAccount)) {
                userName = loginFailAccount;
            }
            if (!StringUtils.isEmptyOrNull(accountInfo.getMobile())) {
                mobile = accountInfo.getMobile();
            }
        }
    }


    @Override
    public void loadDataAndBindListeners() {
        // FLAG_SECURE blocks screenshots and screen recording of this window while credentials are
        // typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        initLoginInfo();
        loginAdapter = new LoginAdapter(this, YDLoginModel.getInstance().getLoginType());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(loginAdapter);
        // serverInfo is first set here, so getBuin, isEnterprise and getCompanyName depend on this
        // method having run.
        serverInfo = YDLoginModel.getInstance().getServerSetting();

        // 隐私政策与服务协议链接
        String privacyAgreement = getString(R.string.protocol_prefix) + "<a href=\"https://vendor.example/copyright/ios_conceal.html\" style=\"color:#0000FF\">" + getString(R.string.privacy_policy) + "</a>";
        String protocolAgreement = "<a href=\"https://vendor.example/copyright/terms.html\" style=\"color:#0000FF\">  " + getString(R.string.service_agreement) + "</a>";
        // Both anchors are substituted into protocol_format; LinkMovementMethod below makes them
        // clickable inside the TextView.
        String united = getString(R.string.protocol_format, privacyAgreement, protocolAgreement);
        protocolText.setText(Html.fromHtml(united));
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // 清除默认图片，更新勾选状态
        protocolImage.setImageResource(0);
        updateProtocolState();
        protocolImage.setOnClickListener(this::onProtocolClick);

    }


    @Override
    public void initSecondaryIfOvermuch() {
        // A device id must exist before login; one is generated here if none is stored locally.
        if (StringUtils.isEmptyOrNull(DeviceUtils.getDeviceIdFromLocal(this))) {
            DeviceUtils.generateDeviceId(context);
        }

        YDLoginModel.getInstance().setServerSettingIfExists();

        // Cookie clearing runs on the global executor, off the main thread.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                DisplayUtils.clearCookies(context);
            }
        });
        if (checkWipeListFlag) {
            checkWipeList();
        }
        // Auto-retry for a saved failed login: after 500 ms on the main executor the static pair
        // is cleared first, so the retry happens once, and loginForUser still passes through the
        // protocol and device-id checks.
        if (!StringUtils.isEmptyOrNull(loginFailAccount) && !StringUtils.isEmptyOrNull(loginFailPassword)) {
            TaskManager.getMainExecutor().postDelayed(new Task() {
                @Override
                protected void run() {
                    loginFailAccount = null;
                    loginFailPassword = null;
                    loginAdapter.updateSubmitState();
                    loginForUser();
                }
            }, 500);
        }

        if(fromExternalIntent) {
            // 从外面导入文件，滑屏进入，效果需要过度
            this.overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
        }
        ImagePresenter.WaterMarker = null;
    }


    public boolean isEnterprise() {
        return serverInfo.isEnterprise();
    }

    /**
     * 登录失败通知
     */
    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(int errCode, String errmsg) {
        //如果正在设置用户忘记密码
        if (NetworkConfig.isActive()) {
            // 获取忘记密码是否开启
            fetchForgotIsOpen();
            // The active flag marks the blank probe login sent by fetchForgotIsOpen, so its
            // failure is expected; the call above re-enters fetchForgotIsOpen, which now queries
            // the setting because forgotPwdRequested is set, and the return skips normal failure
            // handling.
            NetworkConfig.setActive(false);
            return;
        }
        Logger.info("login failed ");
        // The timeout is cancelled and inputs re-enabled before any error-specific branch runs.
        resetLoginState();
        // 需要短信验证
        if (errCode == 311) {
            // Code 311 opens the code-receiver screen with the buin, the typed account and
            // password, the model's mobile and the adapter's login type.
            AppNavigator.openCodeReceiver(context, getBuin(),
                    loginAdapter.getAccount(), loginAdapter.getPassword(), YDLoginModel.getInstance().getMobile(), loginAdapter.getLoginType());
        } else if (errCode == 315
                || errCode == 316) {
            Logger.info("mobile bind is starting");
            // For 315 and 316, errmsg is used as a URL; a value without an http or https prefix is
            // only logged.
            if (!errmsg.startsWith("http://") && !errmsg.startsWith("https://")) {
                if (errCode == 322) {
                    Logger.error("need second ver");
                } else {
                    Logger.error("mobile bind url is invalid");
                }
            } else {
                String url = errmsg;
                String server = ApiWrapper.getInstance().getServerAddr("jgapp");
                // With no server address, nothing is opened.
                if ("".equals(server)) {
                    return;
                }
                if (server.lastIndexOf("/") == server.length() - 1 && server.length() != 0) {
                    server = server.substring(0, server.length() - 1);
                }
                String redirectUrl = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&appver=$appVer$", server, DisplayUtils.urlEncode(url));
                AppNavigator.openWebDefault(context, redirectUrl, 0, null, false, true);
            }
        }
    }

    /**
     * 登录成功通知
     */
    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long status) {
        // A success that belongs to another login screen's intent is ignored here.
        if (getIntent() != front) {
            return;
        }
        resetLoginState();
        // Removes this screen's notification handlers so later login events no longer reach it
        // after it hands off.
        NotificationCenter.clearHandlers(this);
        Intent it = getIntent();
        // A normal login opens the main screen with isLogin set on the original intent; a share
        // login clears front, passes the share intent on and closes this screen.
        if (!fromExternalIntent) {
            it.putExtra("isLogin", true);
            AppNavigator.openMainFromIntent(context, it);
        } else {
            front = null;
            AppNavigator.openShare(context, it, 1);
            finish();
        }
    }

    @NotificationHandler(name = "NOTIFICATION_RELOGIN_FOR_PASSWORD_TOO_LONG")
    private void onPasswordTooLong() {
        // Retries only when the adapter reports that it shortened the password; otherwise nothing
        // further happens.
        if (loginAdapter.trimPasswordLength()) {
            loginForUser();
        }
    }

    @NotificationHandler(name = "kSendSmsLoginCodeFailed")
    private void onSendSmsLoginCodeFailed(int status, String message) {
        hideLoading();
        // Resets the SMS button with no countdown so the user can ask again.
        loginAdapter.onSmsSent(false, 0);
        LoginErrorHandler.getInstance(context).showErrorDialog(getString(R.string.send_sms_code_failed), status, message);
    }

    @NotificationHandler(name = "kSendSmsLoginCodeSucc")
    private void onSendSmsLoginCodeSucc(int status, int secondLeft) {
        hideLoading();
        // secondLeft is handed to the adapter as its countdown; the mobile is then recorded with
        // the current multipleEnterprises for doLoginForMobile.
        loginAdapter.onSmsSent(true, secondLeft);
        smsCodeRequested.put(loginAdapter.getMobile(), multipleEnterprises);
    }

    @NotificationHandler(name = "kVerifySmsCodeFailed")
    private void onVerifySmsCodeFailed(int errCode, String errMsg) {
        hideLoading();
        LoginErrorHandler.getInstance(context).showErrorCode(errCode, errMsg);
    }

    @NotificationHandler(name = "kVerifySmsCodeSuccess")
    private void onVerifySmsCodeSuccess() {
        // Uses the enterprise chosen in setEnterprise: its enterprise name, getEntName's display
        // label and its account.
        AppNavigator.openVerifyPassword(this,
                selectedEnterprise.getEntName(),
                getEntName(selectedEnterprise),
                selectedEnterprise.getAccount());

        hideLoading();

        // The code was accepted, so the resend countdown is cleared.
        loginAdapter.clearCountdown();
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// LoginActivity get/set ////////////////////////////////

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public String getCompanyName() {
        return serverInfo.name;
    }

    public int getBuin() {
        // For example, serverInfo.buin "1024" gives 1024; a null or empty buin gives 0, and on a
        // non-enterprise server a non-zero stored account buin such as 7 is returned instead. A
        // non-numeric buin makes Integer.parseInt throw NumberFormatException.
        int buin = 0;
        String serverInfoBuin = serverInfo.buin;
        if (serverInfoBuin != null && serverInfoBuin.length() > 0) {
            buin = Integer.parseInt(serverInfoBuin);
        }
        if (buin == 0 && !this.serverInfo.isEnterprise()) {
            YDApiClient client = YDApiClient.INSTANCE;
            int impBuin = client.getModelManager().getYdAccountInfo().getBuin();
            if (impBuin != 0) {
                return client.getModelManager().getYdAccountInfo().getBuin();
            }
        }
        return buin;
    }

    public String getPassword() {
        // Returns the static failed-login password, not what is typed in the adapter.
        return loginFailPassword;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// UI controls ////////////////////////////////

    public void requestSMSCode() {
        // The enterprise list for the number arrives later as kFetchEnterpriseList and continues
        // in onEnterpriseList.
        setLoading(true);
        YDLoginModel.getInstance().fetchEnterpriseInfo(loginAdapter.getMobile());
    }

    public void showEnterpriseFragment(ArrayList<EntAccount> list) {
        // The selector fragment is added once and reused by later calls; commitAllowingStateLoss
        // lets the add go through even after the activity state was saved.
        if (enterpriseFragment == null) {
            enterpriseFragment = new EnterpriseSelectorFragment();
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(
                    R.id.enterprise_container, enterpriseFragment)
                    .commitAllowingStateLoss();
        }
        enterpriseFragment.setAccounts(list);
        enterpriseFragment.showPanel(fragmentContainer);
    }


    /**
     * notification[RECEIVER_NEW_SMS]
     */
    @NotificationHandler(name = "RECEIVER_NEW_SMS")
    private void handleNewSMS(String sender, long timeMillis, String text) {
        // Accepts only a message strictly newer than the last accepted one whose sender is
        // non-null and not 11 characters long; a second message with the same time is ignored.
        if (timeMillis > lastSmsTime
                && sender != null
                && sender.length() != 11) {
            loginAdapter.fillSmsCode(text);
            lastSmsTime = timeMillis;
        }
    }

    public void setEnterprise(EntAccount ctxEnterprise) {
        // Remembered for onVerifySmsCodeSuccess, then an SMS code is requested for the typed
        // mobile under the chosen enterprise's buin.
        selectedEnterprise = ctxEnterprise;
        YDLoginModel.getInstance().requestLoginSmsCode(loginAdapter.getMobile(),
                ctxEnterprise.getBuin());
    }

    @NotificationHandler(name = "kFetchEnterpriseList")
    public void onEnterpriseList(ArrayList<EntAccount> list) {
        // The passed list itself is sorted by enterprise name before the selector shows it; a
        // single entry skips the selector, and an empty list ends loading and resets the SMS
        // button.
        if (list.size() > 1) {
            Collections.sort(list, (o1, o2) -> {
                return compareEntNames(o1, o2);
            });

            showEnterpriseFragment(list);
            multipleEnterprises = true;
        } else if (list.size() == 1) {
            YDLoginModel.getInstance().requestLoginSmsCode(loginAdapter.getMobile(),
                    list.get(0).getBuin());
            multipleEnterprises = false;
        } else {
            multipleEnterprises = false;
            hideLoading();
            loginAdapter.onSmsSent(false, 0);
        }
    }

    private void checkWipeList() {
        YDApiClient.INSTANCE.checkWipeList();
    }


    private void setLoading(boolean loading) {
        // Passes the flag to the adapter; hideLoading undoes it through enableInputs instead.
        loginAdapter.setLoadingState(loading);
        this.loading = true;
    }
    private void showLoading(){
        setLoading(true);
    }
    private void hideLoading(){
        loginAdapter.enableInputs();
        loading = false;
    }

    public void loginforMobile() {
        // Without agreement a dialog asks first; "agree" checks the box, saves the state and calls
        // this method again, which then passes the check, while "disagree" leaves everything
        // unchanged.
        if (!protocolAgreed) {
            String united = this.getString(R.string.mobile_protocol_hint);
            showHintConfirmDialog(this.getString(R.string.mobile_login_protocol_title), united, new DialogButtonClick() {
                @Override
                public void onButtonClick(String button) {
                    if (button.equals(getString(R.string.agree))) {
                        protocolImage.setImageResource(R.drawable.protocol_checked);
                        protocolAgreed = true;
                        saveProtocolState();
                        loginforMobile();
                    }
                }
            }, getString(R.string.agree), getString(R.string.disagree));
        } else {
            // With no stored device id, device permissions are requested, an id is generated
            // whether they are granted or denied, and the login continues from onPermissionResult.
            if (!StringUtils.isEmptyOrNull(DeviceUtils.getDeviceIdFromLocal(this))) {
                doLoginForMobile();
            } else {
                PermissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
                    @Override
                    public BaseActivity getActivity() {
                        return ((BaseActivity) SdkBootstrap.getCurrentActivity());
                    }

                    @Override
                    public void onPermissionGranted(int requestCode) {
                        super.onPermissionGranted(requestCode);
                        DeviceUtils.generateDeviceId(context);
                    }

                    @Override
                    public void onPermissionDenied(BaseActivity activity, int requestCode, String[] deniedPermissions) {
                        super.onPermissionDenied(activity, requestCode, deniedPermissions);
                        DeviceUtils.generateDeviceId(context);
                    }

                    @Override
                    public void onPermissionResult(int requestCode, boolean permissionGranted) {
                        doLoginForMobile();
                    }
                }, PermissionHelper.devicePermissions, 2, true);
            }
        }
    }

    private void doLoginForMobile() {
        String phone = loginAdapter.getMobile();
        String sms = loginAdapter.getSmsCode();
        // Boxed lookup: true picks the multi-enterprise login, while false or no entry (no code
        // sent for this number) takes the single-enterprise path.
        Boolean isMDM = (Boolean) smsCodeRequested.get(phone);
        if (null != isMDM && isMDM) {
            YDLoginModel.getInstance().loginForMobileWithMultiEnterprise(sms);
        } else {
            YDAnalytics.getInstance().recordLoginStart(4);
            YDLoginModel.getInstance().loginForMobile(sms);
        }

        showLoading();
        loginCancelled = false;
        // Each start posts another timeout; resetLoginState's removeCallbacks removes every
        // pending copy of this Runnable.
        handler.postDelayed(loginTimeoutTask, MAX_CONNECT_TIME);
    }

    /**
     * Only asks for device permissions and generates a device id either way; no login follows from
     * the result.
     */
    public void loginforPermissionPresenter() {
        PermissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public BaseActivity getActivity() {
                return ((BaseActivity) SdkBootstrap.getCurrentActivity());
            }

            @Override
            public void onPermissionGranted(int requestCode) {
                super.onPermissionGranted(requestCode);
                DeviceUtils.generateDeviceId(context);
            }

            @Override
            public void onPermissionDenied(BaseActivity activity, int requestCode, String[] deniedPermissions) {
                super.onPermissionDenied(activity, requestCode, deniedPermissions);
                DeviceUtils.generateDeviceId(context);
            }

            @Override
            public void onPermissionResult(int requestCode, boolean permissionGranted) {

            }
        }, PermissionHelper.devicePermissions, 2, true);

    }

    public void loginForUser() {
        // Same agreement gate as loginforMobile, but the hint text is built from the policy links
        // and protocol_format.
        if (!protocolAgreed) {
            String privacyAgreement = "请先同意" + "<a href=\"https://vendor.example/copyright/ios_conceal.html\" style=\"color:#0000FF\">" + getString(R.string.privacy_policy) + "</a>";
            String protocolAgreement = "<a href=\"https://vendor.example/copyright/terms.html\" style=\"color:#0000FF\">  " + getString(R.string.service_agreement) + "</a>";
            String united = this.getString(R.string.protocol_format, privacyAgreement, protocolAgreement);
            showHintConfirmDialog(this.getString(R.string.user_login_protocol_title), united, new DialogButtonClick() {
                @Override
                public void onButtonClick(String button) {
                    if (button.equals(getString(R.string.agree))) {
                        protocolImage.setImageResource(R.drawable.protocol_checked);
                        protocolAgreed = true;
                        saveProtocolState();
                        loginForUser();
                    }
                }
            }, getString(R.string.agree), getString(R.string.disagree));
        } else {
            if (!StringUtils.isEmptyOrNull(DeviceUtils.getDeviceIdFromLocal(this))) {
                doLoginForUser();
            } else {
                PermissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
                    @Override
                    public BaseActivity getActivity() {
                        return ((BaseActivity) SdkBootstrap.getCurrentActivity());
                    }

                    @Override
                    public void onPermissionGranted(int requestCode) {
                        super.onPermissionGranted(requestCode);
                        DeviceUtils.generateDeviceId(context);
                    }

                    @Override
                    public void onPermissionDenied(BaseActivity activity, int requestCode, String[] deniedPermissions) {
                        super.onPermissionDenied(activity, requestCode, deniedPermissions);
                        DeviceUtils.generateDeviceId(context);
                    }

                    @Override
                    public void onPermissionResult(int requestCode, boolean permissionGranted) {
                        doLoginForUser();
                    }
                }, PermissionHelper.devicePermissions, 2, true);
            }
        }
    }

    public void doLoginForUser() {
        // Guards against calls before loadDataAndBindListeners has created the adapter.
        if (loginAdapter == null) {
            return;
        }
        YDAnalytics.getInstance().recordLoginStart(1);
        String account = loginAdapter.getAccount();
        String password = loginAdapter.getPassword();
        // Stored in a static field so other code can see whether the password just sent was longer
        // than 15 characters.
        passwordLengthExceed = password.length() > PASSWORD_MAX_LENGTH;

        YDLoginModel.getInstance().loginForUser(account, this.getBuin(), password);
        showLoading();
        loginCancelled = false;
        handler.postDelayed(loginTimeoutTask, MAX_CONNECT_TIME);
    }

    private void resetLoginState() {
        // Shared by success, failure and timeout: the saved pair is dropped so no auto-retry
        // repeats, the pending timeout is cancelled and marked cancelled, and inputs are enabled
        // again.
        loginFailAccount = null;
        loginFailPassword = null;
        handler.removeCallbacks(loginTimeoutTask);
        loginCancelled = true;
        hideLoading();
    }

    /**
     * notification[kWebImpNotification]
     */
    @NotificationHandler(name = "kWebImpNotification")
    private void onWebImplNotification(int errCode) {
        Logger.info("mobile binding success");
        // Only error code 0 retries the account login; other codes are only logged.
        if (errCode == 0) {
            loginForUser();
        }
    }

    @NotificationHandler(name = "kNewLoginQuestion")
    private void setLoginQuestionUnread(boolean unread) {
        // Shows or hides the adapter's footer icon for the unread state.
        loginAdapter.setFooterIconVisible(unread);
    }

    private void saveProtocolState() {
        SharedPreferences sharedPreferences = getSharedPreferences("Common",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key "LoginProtocolState" in "Common" is the one updateProtocolState reads at
        // start-up.
        editor.putBoolean("LoginProtocolState", protocolAgreed);
        editor.apply();
    }

    private void updateProtocolState() {
        SharedPreferences sharedPreferences = getSharedPreferences("Common",
                Context.MODE_PRIVATE);
        // Defaults to false, so on a first start the box is unchecked and the login paths ask for
        // agreement.
        protocolAgreed = sharedPreferences.getBoolean("LoginProtocolState", false);
        if (protocolAgreed) {
            protocolImage.setImageResource(R.drawable.protocol_checked);
        } else {
            protocolImage.setImageResource(R.drawable.protocol_unchecked);
        }
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the touch lies outside its window
        // bounds; the comparisons are strict, so a field at left 100 with width 200 counts x = 100
        // or x = 300 as outside.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is checked, and the event is always passed on, so hiding the
        // keyboard never swallows the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                DisplayUtils.hideKeyboard(v.getContext(), v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onProtocolClick(View view) {
        // Toggles agreement and persists it at once, so the choice survives restarts.
        if (!protocolAgreed) {
            protocolImage.setImageResource(R.drawable.protocol_checked);
            protocolAgreed = true;
        } else {
            protocolImage.setImageResource(R.drawable.protocol_unchecked);
            protocolAgreed = false;
        }
        saveProtocolState();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }


    @Override
    public void initSetting(BaseActivity.ToolbarConfig toolbarConfig) {
        // Login title, no navigation icon and the login status bar color.
        toolbarConfig.title = getString(R.string.login_title);
        toolbarConfig.navigationIcon = BaseActivity.NavigationIcon.NONE;
        StatusBarUtils.setStatusBarColorRes(this, R.color.login_status_bar);
    }

    @Override
    public String getTag() {
        return TAG;
    }


    // 查询忘记密码功能是否开启
    public void fetchForgotIsOpen() {
        // The dialog and loading state are shown on both steps; the query branch hides them again
        // on the main thread.
        showLoadingDialog("");
        setLoading(true);
        // The first call on a screen sets the active flag and sends a login with empty account and
        // password; its failure reaches onLoginFail, which calls back here and lands in the query
        // branch.
        if (!forgotPwdRequested) {
            forgotPwdRequested = true;
            NetworkConfig.setActive(true);
            YDLoginModel.getInstance().loginForUser("", this.getBuin(), "");
        } else {
            YDLoginModel.getInstance().fetchForgotPwdOpenfinishBlock(new TaskCallback() {
                public void handleResult(Pair p) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        protected void run() {
                            hideLoading();
                            NetworkConfig.setActive(false);
                            dismissLoadingDialog();
                            // A first value of 1 opens forgot-password; any other value shows the
                            // second value as the alert message.
                            if ((int) p.first == 1) {
                                AppNavigator.openForgotPassword(context);
                            } else {
                                showAlertDialog((String) p.second);
                            }
                        }
                    });
                }

                @Override
                public void onFinished(Object result) {
                    handleResult((Pair) result);
                }
            });
        }
    }

    public static String getEntName(EntAccount e) {
        // A null or empty name falls back to the account; otherwise the account follows in
        // brackets, so name "Dev" with account "u01" gives "Dev(u01)".
        if (e.getName() == null || e.getName().length() == 0) {
            return e.getAccount();
        } else {
            return e.getName() + "(" + e.getAccount() + ")";
        }
    }

}
