package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.SessionPagerAdapter;
import im.xinda.youdu.fragment.ChatFragment;
import im.xinda.youdu.ui.fragment.SessionFragment;
import app.chat.view.AppNavigator;
import app.chat.view.PermissionHelper;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.model.ServerConfigManager;
import im.xinda.youdu.utils.AnimationUtils2;
import im.xinda.youdu.utils.ListenBotherStrings;
import im.xinda.youdu.ui.widget.CustomIndicator;
import im.xinda.youdu.widget.IndicatorItem;
import im.xinda.youdu.widget.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-tab home screen. Ids, icons, titles and visibility are parallel arrays indexed by tab
 * position.
 */
public class MainActivity extends BaseActivity implements OnClickListener {

    NonSwipeableViewPager pager;

    CustomIndicator indicator;

    SessionPagerAdapter pagerAdapter;
    Context activityContext = this;
    int selectedTab = 0;
    private boolean earphoneMode;
    private View dividerView;

    private int[] tabIds = new int[]{0, 1, 2, 3};
    private int[] tabIcons = new int[]{R.drawable.tab_session, R.drawable.tab_group, R.drawable.tab_work, R.drawable.tab_more};
    private String[] tabTitles = new String[]{"会话", "组织架构", "工作", "更多"};
    /**
     * The group and work tabs start hidden.
     */
    private boolean[] tabVisible = new boolean[]{true, false, false, true};

    /**
     * Static, and overwritten by the "isLogin" extra of each incoming intent.
     */
    public static boolean fromLoginFlag = false;

    @Override
    public void setContentView() {
        NotificationCenter.scanHandlers(this);
        // Runs before the layout is set, so views may not be bound yet. setToSessionFragment
        // checks for that.
        handleActionIntent(getIntent());
        earphoneMode = ModelLocator.getModelMgr().getSettingModel()
                .isEarphoneMode();
        setContentView(R.layout.activity_main);
    }

    @Override
    public String getTag() {
        return "MainActivity";
    }

    @Override
    public void onNewIntent(Intent i) {
        setIntent(i);
        handleActionIntent(i);
    }

    public void handleActionIntent(Intent i) {
        // An intent without an action only updates this flag.
        fromLoginFlag = i.getBooleanExtra("isLogin", false);
        if (i.getAction() != null) {
            String action = i.getAction();
            // When not authed, the whole intent is forwarded to login instead of being handled
            // here.
            if (!ServerConfigManager.isAuthed()) {
                AppNavigator.gotoLogin(activityContext, i);
            } else {
                if (action.equals("NotificationService")) {
                    Bundle bundle = i.getExtras();
                    String sessionId = bundle.getString("sessionId");
                    setToSessionFragment();
                    // An empty id only switches to the session tab.
                    if (!"".equals(sessionId)) {
                        AppNavigator.gotoSession(this, sessionId);
                    }
                } else if (action.equals("AT_NOTIFICATION")) {
                    Bundle bundle = i.getExtras();
                    String sessionId = bundle.getString("sessionId");
                    bundle.getLong("msgId");
                    setToSessionFragment();
                    AppNavigator.gotoChat(activityContext, sessionId);
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                        || Intent.ACTION_SEND.equals(action)
                        || Intent.ACTION_VIEW.equals(action)) {
                    // Request code 6. The chosen session comes back through onActivityResult.
                    AppNavigator.gotoShare(this, i, 6);
                }
            }
        }

    }

    public void setToSessionFragment() {
        // Guarded because this is also reached from setContentView, before the pager and adapter
        // exist.
        if (pager != null && pagerAdapter != null) {
            if (pagerAdapter.getCount() > 0)
                pager.setCurrentItem(0, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a held key counts.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // On the session tab in multi-select mode, back only leaves multi-select.
            if (pager.getCurrentItem() == 0 && ((SessionFragment) pagerAdapter
                    .getItem(0)).isMultiSelectedMode()) {
                ((SessionFragment) pagerAdapter.getItem(0))
                        .cancelMultiSelected();
                return true;
            } else {
                // Otherwise goes to the home screen instead of finishing, so this activity stays
                // alive.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setToolbar() {

    }

    @Override
    public void findViewIds() {
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        indicator = (CustomIndicator) findViewById(R.id.indicator);
        dividerView = findViewById(R.id.dividerIndicator);
        contentLayout = (LinearLayout) findViewById(R.id.contentLL);
        removeButton = (Button) findViewById(R.id.session_remove_button);
        readButton = (Button) findViewById(R.id.session_read_button);
        moreLayout = (LinearLayout) findViewById(R.id.main_more_ll);
    }

    @Override
    public void bindDataAndSetListeners() {
        pagerAdapter = new SessionPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        List<IndicatorItem> tabDatas = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            tabDatas.add(new IndicatorItem(tabIds[i], tabIcons[i], tabTitles[i],
                    tabVisible[i]));
        }
        indicator.init(tabDatas);
        indicator.setOnSelectedListener(new TabSelectedListener(this));
        pager.addOnPageChangeListener(new PageChangeListener(this));
        // With four tabs, a limit of 4 keeps every page alive while switching.
        pager.setOffscreenPageLimit(4);
        readButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    @Override
    public void setPart() {

        setSessionTitle(ChatMsgConverter.getSessionTitleForConnectStateChanged());
        if (ModelLocator.getModelMgr().getDataManager()
                .getCollectionDataManager().canShowLaunchSettingPage()) { // 引导设置账户，判断是否需要
            // Posted 1 s after setup, and only when canShowLaunchSettingPage allows it.
            TaskManager.getMainExecutor().postDelayed(new LaunchSettingTask(this), 1000);
        }
        // Request codes 1 and 2 tell the two permission checks apart in permissionsCallback.
        PermissionHelper.checkPermission(permissionsCallback,
                PermissionHelper.DRAW_PERMISSIONS, 1, true);
        PermissionHelper.checkPermission(permissionsCallback,
                PermissionHelper.PHONE_STATE_PERMISSIONS, 2, true);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @NotificationHandler(name = "kLoadSessionStart")
    private void onLoad() {
        setSessionTitle("拉取中...");
        // LoadTimeoutTask is posted 5 s after loading starts. kLoadSessionEnd resets the title
        // from the connection state.
        TaskManager.getMainExecutor().postDelayed(new LoadTimeoutTask(this), 5000);
    }

    @NotificationHandler(name = "kLoadSessionEnd")
    final void onLoadEnd() {
        setSessionTitle(ChatMsgConverter.getSessionTitleForConnectStateChanged());
    }

    @NotificationHandler(name = "ON_CHAT")
    public void onChat() {
        setToSessionFragment();
    }

    @NotificationHandler(name = "kSessionSpeakerModeChange")
    private void setSpeaker(boolean b) {
        this.earphoneMode = b;
        initToolbarViews();
    }

    public void setSessionTitle(String title) {
        // The session title is kept in tabTitles[0] so later title refreshes reuse it.
        tabTitles[0] = title;
        initToolbarViews();
    }

    final void initToolbarViews() {
        // Tab 0 in earphone mode wraps the title, and tab 1 shows the enterprise name. Any other
        // index must stay within the four titles.
        if (pager.getCurrentItem() == 0 && earphoneMode == true) {
            getSupportActionBar().setTitle(
                    ListenBotherStrings.getListenString(tabTitles[0]));
        } else if (pager.getCurrentItem() == 1) {

            getSupportActionBar().setTitle(
                    ModelLocator.getModelMgr().getOrgModel().getEnterpriseName());
        } else {
            getSupportActionBar().setTitle(tabTitles[pager.getCurrentItem()]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume.
        NotificationCenter.post("FINISH_COMMAND");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 3 is forwarded to page 1.
            case 3:
                ((ChatFragment) pagerAdapter.getItem(1)).onUserBack();
                break;
            case 5:
            case 6:
                // Codes 5 and 6 open the chat whose sessionId the result carries. Any other result
                // does nothing.
                if (resultCode == RESULT_OK) {
                    String sessionId = data.getExtras().getString(
                            "sessionId");
                    AppNavigator.gotoChat(activityContext, sessionId);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setUnread(int tab, int unread) {

        indicator.setUnread(tab, unread);
    }

    public int getUnread(int tab) {
        return indicator.getUnread(tab);
    }

    public void setUnread(int unread) {
        setUnread(0, unread); // 只设置会话中的数量
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with scanHandlers in setContentView.
        NotificationCenter.clearHandlers(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private LinearLayout contentLayout;
    private Button removeButton;
    private Button readButton;
    private LinearLayout moreLayout;

    public void showMoreBar(boolean isShow) {

        // The bar is shown only from the session tab, but hiding it restores the indicator on any
        // tab.
        if (isShow) {
            if (pager.getCurrentItem() == 0) {
                moreLayout.setVisibility(View.VISIBLE);

                AnimationUtils2.setBottomOut(indicator, 200);
                AnimationUtils2.setBottomIn(moreLayout, 200);
            }
        } else {
            AnimationUtils2.setBottomOut(moreLayout, 200);
            indicator.setVisibility(View.VISIBLE);
            AnimationUtils2.setBottomIn(indicator, 200);
        }
    }

    public void hideIndicator(Boolean isHide) { // 隐藏指示器和分割线
        // Same asymmetry: hidden only on the session tab, restored on any tab.
        if (isHide) {
            if (pager.getCurrentItem() == 0) {
                dividerView.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
            }
        } else {
            indicator.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    public void gotoSearch() {
        AppNavigator.gotoSearch(this, null);
    }

    public void setShowMoreBar(boolean isEnable) {
        // Colour and enabled state change together, so gray always means disabled.
        int colorId = isEnable ? R.color.logo_blue : R.color.disable_gray;
        int textColor = getResources().getColor(colorId);
        readButton.setTextColor(textColor);
        removeButton.setTextColor(textColor);

        readButton.setEnabled(isEnable);
        removeButton.setEnabled(isEnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.session_read_button:
                ((SessionFragment) pagerAdapter.getItem(0)).onMultiSessionRead();
                break;
            case R.id.session_remove_button:
                ((SessionFragment) pagerAdapter.getItem(0)).onMultiSessionDeleted();
                break;
        }
    }

    public int getCurrentTabId() {
        // Returns 0, the session tab, before the pager is bound.
        if (pager != null)
            return pager.getCurrentItem();
        return 0;

    }

}
