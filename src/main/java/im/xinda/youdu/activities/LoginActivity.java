/*
 * Runs the login screen, which switches between a swipeable guide pager and a login form whose
 * rows come from a LoginController adapter. There are two login paths: user name, buin and
 * password, or mobile number with an SMS code. On the mobile path, requestSMSCode fetches the
 * number's enterprise list. A single enterprise gets its code requested at once, while several
 * open the enterprise picker. The per-number "multi" flag stored on success later picks the mobile
 * login call. Results arrive as notifications to the annotated handlers, which onResume
 * re-registers; banLogin locks the controller during a request and releaseLogin unlocks it on each
 * outcome.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.LoginController;
import im.xinda.youdu.dialog.SearchIndexHelper;
import im.xinda.youdu.fragment.EnterpriseFragment;
import im.xinda.youdu.observer.Notifier;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.helper.PermissionHelper;
import im.xinda.youdu.helper.PermissionsCallback;
import im.xinda.youdu.helper.ResultHandler;
import im.xinda.youdu.item.ServerSetting;
import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.jgapi.EntAccount;
import im.xinda.youdu.lib.util.DeviceInfo;
import im.xinda.youdu.lib.util.StringUtils;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.LoginHelper;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.model.ServerConfigManager;
import im.xinda.youdu.service.MessageService;
import im.xinda.youdu.utils.AnimationUtils2;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.widget.GuidePoint;
import im.xinda.youdu.widget.RectTipView;
import im.xinda.youdu.widget.RippleRL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read and reset to false in onStart, so the "server setting done" dialog appears once per
     * change; LoginBindingActivity also resets it to false before logging out.
     */
    public static boolean serverSettingChanged = false;
    private String mobile;
    private String userName;
    private String buin;

    private boolean isLogout;
    private EnterpriseFragment enterpriseFragment;
    private boolean whatWriteShown;
    /**
     * Set by setEnterprise when an enterprise is picked, and read by onVerifySmsCodeSuccess; it
     * stays null until setEnterprise is called.
     */
    private EntAccount selectedEnterprise;
    /**
     * Time of the last SMS handed to the controller; messages with an equal or older time are
     * ignored.
     */
    private long lastSmsTime;
    /**
     * Package-private; doLoginForUser resets it to false, and success, failure or the timeout set
     * it back, so a timeout firing after a result returns early.
     */
    boolean loginFinished;
    /**
     * True while a login request holds the controller locked; onOptionsItemSelected ignores menu
     * items while it is set.
     */
    private boolean loginBanned;
    private String companyName;
    private int loginType;
    /**
     * Whether the last enterprise fetch for the current number returned more than one entry;
     * onSendSmsLoginCodeSucc copies it into mobileMultiMap.
     */
    private boolean multiEnterprise;
    /**
     * Created with the activity, so it posts to the thread that built it; used for the login
     * timeout and handed to Notifier.
     */
    private Handler handler = new Handler();

    private Context context = this;
    /**
     * Maps a mobile number to its multi-enterprise flag; a key exists only after an SMS code was
     * sent successfully for that number.
     */
    private HashMap<String, Boolean> mobileMultiMap = new HashMap<>();

    @Override
    public String getTag() {
        return LoginActivity.class.getSimpleName();
    }

    @Override
    public void setToolbar() {
        setToolbar("账号登录", NavigationIcon.CLOSE);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void findViewIds() {
        // Both lookups fill fields that bindDataAndSetListeners dereferences, so they must run
        // before it.
        initGuideViews();
        initToolbarViews();
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        MessageService.getInstance().cancelAll();
    }

    private LinearLayout loginLayout;
    private View keyboardHeightView;
    private RecyclerView recyclerView;
    private RectTipView whatWriteTip;
    private RelativeLayout whatWriteWrapper;
    private TextView whatWriteText;
    private FrameLayout loginTipFrame, enterpriseFrame;

    private void initToolbarViews() {
        loginLayout = (LinearLayout) findViewById(R.id.app_login_ll);
        keyboardHeightView = findViewById(R.id.keyboard_height_view);
        recyclerView = (RecyclerView) findViewById(R.id.login_recyclerview);
        whatWriteTip = (RectTipView) findViewById(R.id.login_what_write_tip);
        whatWriteWrapper = (RelativeLayout) findViewById(R.id.login_what_write_warpper);
        whatWriteText = (TextView) findViewById(R.id.login_what_write_textview);
        loginTipFrame = (FrameLayout) findViewById(R.id.fragment_login_tip_fl);
        enterpriseFrame = (FrameLayout) findViewById(R.id.fragment_enterprise_fl);
    }

    private RelativeLayout guideLayout;
    ViewPager guidePager;
    GuidePoint guidePoints;
    private Button guideButton;
    private RippleRL guideRipple;

    private void initGuideViews() {
        guideLayout = (RelativeLayout) findViewById(R.id.app_guide_rl);
        guidePager = (ViewPager) findViewById(R.id.viewpager);
        guidePoints = (GuidePoint) findViewById(R.id.app_guide_point);
        guideButton = (Button) findViewById(R.id.app_guide_button);
        guideRipple = (RippleRL) findViewById(R.id.app_guide_rippleRL);
    }

    private LoginController loginController;

    @Override
    public void bindDataAndSetListeners() {
        // Fills mobile, userName and buin with non-null values before the controller is created,
        // so the public getters it may call never return null.
        initLoginInfo();
        initRipple();
        // The controller is built with the server's configured login type, which decides which
        // login rows it offers.
        loginController = new LoginController(this, ServerConfigManager.getInstance().getLoginType());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(loginController);
        initGuidePager();


        // A non-empty buin from the server settings replaces the one taken from the last account;
        // a null company name becomes "" so getCompanyName never returns null.
        ServerSetting server = ServerConfigManager.getInstance().getServerSetting();
        companyName = server.companyName;
        if (companyName == null) {
            companyName = "";
        }
        if (server.buin.length() > 0) {
            buin = server.buin;
        }
        // Alpha 204 of 255 gives a black overlay at 80% opacity.
        whatWriteTip.setTipColor(Color.argb(204, 0, 0, 0));
        String res = "打开RTX客户端，进入文件->系统设置->服务器设置，企业总机号即为企业号。";
        String key = "文件->系统设置->服务器设置";
        // The highlight span runs from the start of the menu path to its end: the key starts at
        // index 11 and is 15 characters long, so the pair is (11, 26).
        int index = res.indexOf(key);
        Pair pair = new Pair<>(index, index + key.length());
        whatWriteText.setText(DensityUtils.getHighLightString(res, pair, res.length()));
        findViewById(R.id.login_what_write_button).setOnClickListener(this);
    }

    private void initRipple() {
        // The ripple starts with no animation, and its listener consumes every touch by returning
        // true, so views beneath it get none; on finger lift it hides the animation from the lift
        // point.
        guideRipple.setHaveAnimation(false);
        guideRipple.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    guideRipple.hideAnimation(event.getX(), event.getY());
                }
                return true;
            }
        });

    }

    private void initGuidePager() {
        // guideCount comes from the dot indicator and sets both the pager's page count and the
        // modulo used to index viewlist.
        final int guideCount = guidePoints.getSize();
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                guidePoints.setCurrentItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        final List<View> viewlist = new ArrayList<>();
        int[] layouts = new int[]{R.layout.guide_1, R.layout.guide_2, R.layout.guide_3, R.layout.guide_4};
        for (int i = 0; i < layouts.length; i++) {
            View view = LayoutInflater.from(this).inflate(layouts[i], null);
            viewlist.add(view);
        }
        guidePager.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                position %= guideCount;
                View view = viewlist.get(position);
                // Each page view is added to the container and returned as its own key, which
                // isViewFromObject matches by identity.
                container.addView(view, 0);
                return view;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return guideCount;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                position %= guideCount;
                container.removeView(viewlist.get(position));
            }

        });
        // A limit of four pages on each side keeps all four guide pages attached once they are
        // created.
        guidePager.setOffscreenPageLimit(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The finish command is posted before this activity's handlers are rescanned. Clearing
        // first and then scanning leaves exactly one registration of each annotated handler per
        // resume.
        NotificationCenter.post("FINISH_COMMAND");
        NotificationCenter.clearHandlers(this);
        NotificationCenter.scanHandlers(this);
        // Request codes 1 and 2 tell the two permission checks apart in the shared callback.
        PermissionHelper.checkPermission(permissionsCallback, PermissionHelper.PHONE_PERMISSION, 1);
        PermissionHelper.checkPermission(permissionsCallback, PermissionHelper.DEVICE_ID_PERMISSION, 2);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay open after the screen loses focus.
        DensityUtils.hideKeyboard(context, recyclerView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts, not key repeats. The order is: close the tip overlay,
        // else close the enterprise picker, else go to the home screen without finishing.
        // Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (whatWriteShown) {
                closeWhatWrite();
            } else if (enterpriseFragment != null && enterpriseFragment.isShow()) {
                enterpriseFragment.close();
            } else {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setPart() {
        // A logout extra of true skips the guide and shows the login form directly.
        isLogout = getIntent().getBooleanExtra("logout", false);
        if (isLogout) {
            showLogin();
        }
        Notifier.register(this, handler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One-shot: the flag is cleared before the dialog is shown, so later starts do not show it
        // again.
        if (serverSettingChanged) {
            serverSettingChanged = false;
            new SearchIndexHelper(context).setContent("请重新登录").setTitle("服务器设置完成").setOneButton("确定").show();
        }
    }

    /**
     * With name "Sales" and account "1001" the result is "Sales(1001)"; with a null or empty name
     * it is just "1001".
     */
    public static String getEntName(EntAccount ent) {
        return ent.getName() == null || ent.getName().length() == 0 ? ent.getAccount() : ent.getName() + "(" + ent.getAccount() + ")";
    }

    @NotificationHandler(name = "RECEIVER_NEW_SMS")
    private void handleNewSMS(String sender, long time, String content) {
        if (time > lastSmsTime && sender != null && sender.length() != 11) {
            loginController.onSMSBack(content);
            lastSmsTime = time;
        }
    }

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long idata) {
        handler.removeCallbacks(timeoutRunnable);
        loginFinished = true;
        Logger.debug("onLoginSucc");
        NotificationCenter.clearHandlers(this);
        releaseLogin();

        Intent intent = getIntent();
        intent.putExtra("isLogin", true);
        Navigator.gotoMain(context, intent);
        ModelLocator.getModelMgr().getOtherModel().checkAppInfoAndUpdate(true);
    }

    @NotificationHandler(name = "kLoginFailNotification")
    final void onLoginFail(int code, String info) {
        handler.removeCallbacks(timeoutRunnable);
        loginFinished = true;

        releaseLogin();
        if (code == 311) {
            Navigator.gotoCodeReceiver(context, loginController.getBuin(), loginController.getUser(),
                    loginController.getPassword(), ServerConfigManager.getInstance().getMoible(), loginController.getMode());

        }
    }


    @NotificationHandler(name = "kFetchEnterpriseList")
    public void onEnterpriseList(ArrayList list) {
        // With more than one entry, the list is sorted by name (a null name compares equal to
        // anything) and the picker is shown. With exactly one, the SMS code is requested with that
        // enterprise's buin. With none, the lock is lifted and the controller is told the fetch
        // failed with count 0.
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<EntAccount>() {
                @Override
                public int compare(EntAccount lhs, EntAccount rhs) {
                    if (lhs.getName() == null || rhs.getName() == null) {
                        return 0;
                    } else {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                }
            });
            showEnterpriseFragment(list);
            multiEnterprise = true;
        } else if (list.size() == 1) {
            ServerConfigManager.getInstance().requestLoginSmsCode(loginController.getMobile(), ((EntAccount) list.get(0)).getBuin());
            multiEnterprise = false;
        } else {
            multiEnterprise = false;
            releaseLogin();
            loginController.onFecthEnterprise(false, 0);
        }
    }

    @NotificationHandler(name = "kSendSmsLoginCodeFailed")
    private void onSendSmsLoginCodeFailed(int code, String msg) {
        releaseLogin();
        loginController.onFecthEnterprise(false, 0);
        ResultHandler.getInstance(context).setResult("获取验证码失败", code, msg);

    }

    @NotificationHandler(name = "kSendSmsLoginCodeSucc")
    private void onSendSmsLoginCodeSucc(int ret, int count) {
        releaseLogin();
        loginController.onFecthEnterprise(true, count);
        mobileMultiMap.put(loginController.getMobile(), multiEnterprise);
    }

    @NotificationHandler(name = "kVerifySmsCodeSuccess")
    private void onVerifySmsCodeSuccess() {
        Navigator.gotoVerifyPassword(this, selectedEnterprise.getEntName(), getEntName(selectedEnterprise), selectedEnterprise.getAccount());
        releaseLogin();
        loginController.onVerifyPassword();
    }

    @NotificationHandler(name = "kVerifySmsCodeFailed")
    private void onVerifySmsCodeFailed(int code, String msg) {
        releaseLogin();
        ResultHandler.getInstance(context).setResult(code, msg);
    }

    /**
     * Stores the picked enterprise, then requests an SMS code for the current mobile number under
     * that enterprise's buin.
     */
    public void setEnterprise(EntAccount entAccount) {
        selectedEnterprise = entAccount;
        ServerConfigManager.getInstance().requestLoginSmsCode(loginController.getMobile(), entAccount.getBuin());
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getBuin() {
        return buin;
    }

    /**
     * Scheduled by doLoginForUser to run 30 s later unless a result cancels it first. It
     * re-registers handlers so onLoginFail receives the posted -300 failure. It then clears the
     * stored login server and shows the same timeout message.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (loginFinished) {
                return;
            }
            NotificationCenter.clearHandlers(LoginActivity.this);
            NotificationCenter.scanHandlers(LoginActivity.this);
            handler.removeCallbacks(timeoutRunnable);
            releaseLogin();

            NotificationCenter.post("kLoginFailNotification", -300, "连接服务器超时。");
            ServerConfigManager.getInstance().clearLoginServer();
            ResultHandler.getInstance(context).setResult(-300, "连接服务器超时。");
        }
    };


    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * True once an SMS code was sent successfully for this number, whether or not it has several
     * enterprises.
     */
    public boolean isRequestSMSCode(String mobile) {
        return mobileMultiMap.containsKey(mobile);
    }

    private void banLogin() {
        setLoginBanned(true);
    }

    /**
     * Keeps the controller lock and loginBanned in step; releaseLogin unlocks through releaseAll
     * instead of banAll(false).
     */
    private void setLoginBanned(boolean ban) {
        loginController.banAll(ban);
        loginBanned = ban;
    }

    private void releaseLogin() {
        loginController.releaseAll();
        loginBanned = false;
    }

    public void loginforMobile() {
        // With no locally stored device ID, it asks for the device ID permission with request code
        // 2. On grant it initializes the ID and continues; otherwise it logs in at once.
        if (StringUtils.isEmptyOrNull(DeviceInfo.getDeviceIdFromLocal(this))) {
            PermissionHelper.checkPermission(new PermissionsCallback() {

                @Override
                public void permissionsOk(int code, Object context) {
                    DeviceInfo.initDeviceId((Activity) context);
                    doLoginForMobile();
                }
            }, PermissionHelper.DEVICE_ID_PERMISSION, 2, true);
        } else {
            doLoginForMobile();
        }
    }

    /**
     * If the number has no stored flag or the flag is false, the single-enterprise mobile login is
     * used; only a stored true selects the multi-enterprise call. The controller is locked after
     * the request is sent.
     */
    final void doLoginForMobile() {
        String mobile = loginController.getMobile();
        String code = loginController.getSMSCode();
        loginType = 1;
        LoginHelper.beginLogin(4);
        if (!mobileMultiMap.containsKey(mobile) || !(boolean) mobileMultiMap.get(mobile)) {
            ServerConfigManager.getInstance().loginForMobile(code);
        } else {
            ServerConfigManager.getInstance().loginForMobileWithMultiEnterprise(code);
        }
        banLogin();
    }

    public void loginForUser() {
        if (StringUtils.isEmptyOrNull(DeviceInfo.getDeviceIdFromLocal(this))) {
            PermissionHelper.checkPermission(new PermissionsCallback() {
                @Override
                public void permissionsOk(int code, Object context) {
                    DeviceInfo.initDeviceId((Activity) context);
                    doLoginForUser();
                }
            }, PermissionHelper.DEVICE_ID_PERMISSION, 2, true);
        } else {
            doLoginForUser();
        }
    }

    /**
     * Sends the request, locks the controller, resets loginFinished, then arms the timeout;
     * success or failure cancels it.
     */
    public void doLoginForUser() {
        String userName = loginController.getUser();
        int buin = loginController.getBuin();
        String password = loginController.getPassword();

        loginType = 0;
        LoginHelper.beginLogin(1);

        ServerConfigManager.getInstance().loginForUser(userName, buin, password);
        banLogin();
        loginFinished = false;
        // 30000 ms is 30 seconds.
        handler.postDelayed(timeoutRunnable, 30000);
    }

    /**
     * Re-enables the guide button that onClick disables, returns the pager and dots to the first
     * page, and fades the guide in over 500 ms.
     */
    public void showGuide() {
        DensityUtils.hideKeyboard(context, guideLayout);
        guideLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        keyboardHeightView.setVisibility(View.GONE);
        guideButton.setEnabled(true);
        guidePager.setCurrentItem(0);
        guidePoints.setCurrentItem(0);
        AnimationUtils2.setAlphaIn(guideLayout, 500);
    }

    /**
     * The ripple fade-out and the form fade-in both use the ripple's extra time, so they run over
     * the same span.
     */
    public void showLogin() {
        guideLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        keyboardHeightView.setVisibility(View.VISIBLE);
        AnimationUtils2.setAlphaOut(guideRipple, guideRipple.getExtraTime());
        AnimationUtils2.setAlphaIn(loginLayout, guideRipple.getExtraTime());
    }

    public void initLoginInfo() {
        mobile = "";
        userName = "";
        buin = "";
        // Fields default to "" so the getters never return null when there is no previous account;
        // a buin of 0 is treated as absent.
        AccountInfo account = AccountManager.getInstance().getLastAccountInfo();
        if (account != null) {
            if (account.GetBuin() != 0) {
                buin = account.GetBuin() + "";
            }
            if (!StringUtils.isEmptyOrNull(account.GetUserName())) {
                userName = account.GetUserName();
            }
            if (!StringUtils.isEmptyOrNull(account.GetMobile())) {
                mobile = account.GetMobile();
            }
        }
    }

    /**
     * Unlocks the controller before fetching; the result arrives through the kFetchEnterpriseList
     * handler.
     */
    public void requestSMSCode() {
        setLoginBanned(false);
        ServerConfigManager.getInstance().fetchEnterpriseInfo(loginController.getMobile());
    }

    /**
     * The tapped view's rectangle is found in window coordinates by subtracting the status bar
     * height from its screen y. A view at screen y 300 with a 75 px status bar gets top 225, and
     * the tip frames (x, 225, x+width, 225+height).
     */
    public void showWhatWrite(View view) {
        whatWriteShown = true;
        DensityUtils.hideKeyboard(this, view);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1] - DensityUtils.getStatusBarHeight(context);
        Rect rect = new Rect(left, top, left + view.getWidth(), top + view.getHeight());
        whatWriteWrapper.setVisibility(View.VISIBLE);
        whatWriteTip.setRect(rect);
        AnimationUtils2.setAlphaIn(whatWriteWrapper, 150);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_what_write_button:
                closeWhatWrite();
                break;
            case R.id.app_guide_button:
                // The button is disabled so a second tap cannot restart the ripple. The ripple is
                // centered at half the device width and at the button's vertical middle; a 1080 px
                // wide screen gives x = 540.
                guideButton.setEnabled(false);
                guideRipple.setVisibility(View.VISIBLE);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1] - DensityUtils.getStatusBarHeight(context);
                guideRipple.showAnimation(DensityUtils.getDeviceWidth(context) / 2.0F, top + guideButton.getHeight() / 2);
                break;
        }
    }

    public void closeWhatWrite() {
        whatWriteShown = false;
        AnimationUtils2.setAlphaOut(whatWriteWrapper, 150);
    }

    public void showWhatBan() {
        Navigator.gotoLoginBind(this);
    }

    /**
     * The fragment is created and added only once; commitAllowingStateLoss avoids an exception if
     * state was already saved. Later calls reuse it with the new list.
     */
    public void showEnterpriseFragment(ArrayList list) {
        if (enterpriseFragment == null) {
            enterpriseFragment = new EnterpriseFragment();
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.fragment_enterprise_fl, enterpriseFragment).commitAllowingStateLoss();
        }
        enterpriseFragment.setList(list);
        enterpriseFragment.show(enterpriseFrame);
    }

    /**
     * Closing without multi selection unlocks the controller and reports the fetch as failed; with
     * isMulti true only the flag is updated.
     */
    public void closeEnterpriseFragment(boolean isMulti) {
        if (!isMulti) {
            releaseLogin();
            loginController.onFecthEnterprise(false, 0);
        }
        multiEnterprise = isMulti;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a login is locked, menu items are ignored but still reported as handled; the home
        // item returns to the guide.
        if (!loginBanned) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    showGuide();
                    break;
                case R.id.login_setting:
                    Navigator.gotoServerSetting(context);
                    break;
            }
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
