/*
 * Hosts the main tabbed screen: a ViewPager of five fragments kept in step with a CustomIndicator,
 * with a toolbar title that follows the shown tab. Intents are checked first: without
 * authentication the login screen opens; otherwise notification, shortcut and share actions pick a
 * tab or open a chat, search, scan, conference or share screen. The documents and work tabs can
 * enter an edit mode that hides the tab bar and is left with back. A shared view model can swap
 * the documents tab for the knowledge base, and unread badges are set from outside through
 * setUnread.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.chat.view.AppNavigator;
import notification.MessageNotifier;

import im.xinda.youdu.R;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.viewmodels.MainViewModel;
import im.xinda.youdu.ui.adapter.YDPagerAdapter;
import im.xinda.youdu.ui.fragment.ContactFragment;
import im.xinda.youdu.ui.fragment.DocFragment;
import im.xinda.youdu.ui.fragment.KnowledgeBaseFragment;
import im.xinda.youdu.ui.fragment.MineFragment;
import im.xinda.youdu.ui.fragment.SessionFragment;
import im.xinda.youdu.ui.fragment.SharedYouduViewModel;
import im.xinda.youdu.ui.fragment.WorkFragment;
import im.xinda.youdu.ui.widget.CustomIndicator;
import im.xinda.youdu.ui.widget.IndicatorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Five-tab home screen. Ids, icons, titles and visibility are parallel arrays indexed by tab
 * position: sessions, documents (the knowledge base when the configuration turns it on), contacts,
 * work and me.
 */
public class MainActivity extends BaseActivity implements DocFragment.h5ProgressBarListener, WorkFragment.h5ProgressBarListener {

    ViewPager pager;

    CustomIndicator indicator;

    YDPagerAdapter pagerAdapter;
    private View dividerView;
    private boolean docEditing;

    private final int[] tabIds = new int[]{0, 1, 2, 3, 4};
    private final int[] tabIcons = new int[]{R.drawable.tab_session, R.drawable.tab_doc, R.drawable.tab_contact, R.drawable.tab_work, R.drawable.tab_mine};
    private final int[] tabTitles = new int[]{R.string.tab_session, R.string.tab_doc, R.string.tab_contact, R.string.tab_work, R.string.tab_mine};
    private final boolean[] tabVisible = new boolean[]{true, true, true, true, true};

    /**
     * Static, and rewritten from the isLogin extra by every dispatched intent (false when absent),
     * so it reflects only the latest intent.
     */
    public static boolean fromLoginFlag = false;

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(tabTitles[0]);
        config.navigationIcon = NavigationIcon.NONE;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Returns true once the login screen has been opened; for an authed user the intent is
        // dispatched and false is returned.
        if (!YDLoginModel.isAuthed()) {
            AppNavigator.openLogin(this);
            return true;
        }
        handleActionIntent(intent);
        return false;
    }

    public void handleActionIntent(Intent i) {
        fromLoginFlag = i.getBooleanExtra("isLogin", false);
        String action = i.getAction();
        if (action == null) {
            return;
        }
        String sessionId = i.getStringExtra("sessionId");
        if (MessageNotifier.APP_NOTIFY_NOTIFICATION.equals(action)
                || MessageNotifier.NOTICE_NOTIFICATION.equals(action)) {
            setToSessionFragment();
            // The chat opens only for a non-empty sessionId; otherwise the session tab is just
            // shown.
            if (sessionId != null && !"".equals(sessionId)) {
                AppNavigator.gotoSession(this, sessionId);
            }
        } else if (MessageNotifier.VOIP_NOTIFICATION.equals(action)) {
            // A missing inviter extra is passed as -1.
            AppNavigator.gotoConferenceOnStart(sessionId, i.getLongExtra("inviter", -1L));
        } else if ("SHORTCUT_SEARCH_NOTIFICATION".equals(action)) {
            AppNavigator.openSearch(this);
        } else if ("SHORTCUT_SCAN_NOTIFICATION".equals(action)) {
            scanQrCode();
        } else if ("SHORTCUT_WORKER_NOTIFICATION".equals(action)) {
            selectTab(3);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                || Intent.ACTION_SEND.equals(action)
                || Intent.ACTION_VIEW.equals(action)) {
            // Request code 6 matches onActivityResult, which opens the chat whose sessionId the
            // share screen returns.
            AppNavigator.openShare(this, i, 6);
        }
    }

    public void setToSessionFragment() {
        selectTab(0);
    }

    private void selectTab(int tab) {
        // Guarded because intents are handled before the pager and adapter exist.
        if (pager != null && pagerAdapter != null && pagerAdapter.getCount() > tab) {
            pager.setCurrentItem(tab, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a held key counts. Outside an edit, back goes to the home
        // screen instead of finishing, so this activity stays alive.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (docEditing) {
                onDocFragmentAction(false);
                return true;
            }
            // Positions 1 and 3 must stay the documents and work fragments, because they are cast
            // by position here and in the edit-mode toggles.
            if (pagerAdapter != null && ((WorkFragment) pagerAdapter.findFragment(pager, 3)).isEditMode()) {
                onWorkFragmentAction(false);
                return true;
            }
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void findViewsId() {
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CustomIndicator) findViewById(R.id.indicator);
        dividerView = findViewById(R.id.dividerIndicator);
    }

    @Override
    public void loadDataAndBindListeners() {
        // Fragment order must match the tab arrays, because indicator ids are the positions 0 to 4
        // and are passed straight to setCurrentItem.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new SessionFragment());
        fragments.add(new DocFragment());
        fragments.add(new ContactFragment());
        fragments.add(new WorkFragment());
        fragments.add(new MineFragment());
        pagerAdapter = new YDPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        List<IndicatorItem> tabDatas = new ArrayList<>();
        for (int i = 0; i < tabIds.length; i++) {
            tabDatas.add(new IndicatorItem(tabIds[i], tabIcons[i], getString(tabTitles[i]), tabVisible[i]));
        }
        indicator.setItems(tabDatas);
        indicator.selectTab(0);
        // The indicator drives the pager and onPageSelected drives the indicator back, so input on
        // either keeps both in step.
        indicator.setOnSelectedListener(id -> pager.setCurrentItem(id, false));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.selectTab(position);
                initToolbarTitle();
                invalidateOptionsMenu();
                // The documents tab asks for the document assistant's page when it is shown (once loaded, it keeps it).
                if (position == 1) {
                    NotificationCenter.post("ONLINEDOC_GETURL_NOTIFICATION");
                }
            }
        });
        // A limit of one less than the tab count keeps every page alive while switching.
        pager.setOffscreenPageLimit(tabIds.length - 1);
        new ViewModelProvider(this).get(MainViewModel.class).loadData();
        SharedYouduViewModel shared = new ViewModelProvider(this).get(SharedYouduViewModel.class);
        shared.getKnowledgeBase().observe(this, entry -> {
            // The instanceof check makes the swap happen at most once: later entries with show set
            // leave the tab alone, and an entry with show false never restores the documents tab.
            if (entry.getShow() && !(pagerAdapter.getItem(1) instanceof KnowledgeBaseFragment)) {
                // tabTitles is changed too, so initToolbarTitle shows the new title whenever this
                // tab is selected later.
                tabTitles[1] = R.string.knowledge_base;
                indicator.setTabText(tabIds[1], getString(tabTitles[1]));
                pagerAdapter.replaceItem(1, new KnowledgeBaseFragment());
                initToolbarTitle();
            }
        });
        shared.prepareResource();
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    @NotificationHandler(name = "ON_CHAT")
    public void onChat() {
        setToSessionFragment();
    }

    final void initToolbarTitle() {
        // Reads the title from tabTitles by the current page, so it relies on findViewsId having
        // set pager.
        setActionBarTitle(getString(tabTitles[pager.getCurrentItem()]));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, not only the first.
        NotificationCenter.post(LaunchActivity.FINISH_COMMAND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 5 and 6 open the chat whose sessionId the result carries. Any other result goes to
        // the shown tab, whose web page started the screen with this activity as its context.
        if ((requestCode == 5 || requestCode == 6) && resultCode == RESULT_OK && data != null) {
            AppNavigator.openChatSession(this, data.getStringExtra("sessionId"));
        } else if (requestCode != 5 && requestCode != 6 && pagerAdapter != null) {
            pagerAdapter.findFragment(pager, pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setUnread(int tab, int unread) {
        // tab is the indicator position, for example 0 for sessions.
        indicator.setBadgeCount(tab, unread);
    }

    public int getUnread(int tab) {
        return indicator.getBadgeCount(tab);
    }

    public void setUnread(int unread) {
        setUnread(0, unread); // 只设置会话中的数量
    }

    /**
     * Each call switches the documents or the work tab in or out of edit mode; the tab bar is
     * hidden while editing, and back leaves the edit.
     */
    public void onDocFragmentAction(boolean fromShortcut) {
        // The documents edit state lives in docEditing, which onKeyDown checks first; the work
        // tab's state is read back from WorkFragment instead.
        docEditing = !docEditing;
        ((DocFragment) pagerAdapter.findFragment(pager, 1)).setEditMode(docEditing);
        hideIndicator(docEditing);
        invalidateOptionsMenu();
    }

    public void onWorkFragmentAction(boolean fromShortcut) {
        WorkFragment fragment = (WorkFragment) pagerAdapter.findFragment(pager, 3);
        // Toggled from the fragment's own isEditMode, which is then read again so the tab bar
        // matches the new state.
        fragment.setEditMode(!fragment.isEditMode());
        hideIndicator(fragment.isEditMode());
        invalidateOptionsMenu();
    }

    public void scanQrCode() {
        // Passes 0, not 5 or 6, so a result that arrives with code 0 is forwarded by
        // onActivityResult to the shown tab.
        AppNavigator.startQrScan(this, 0, false);
    }

    public void hideIndicator(Boolean isHide) { // 隐藏指示器和分割线
        int visibility = isHide ? View.GONE : View.VISIBLE;
        dividerView.setVisibility(visibility);
        indicator.setVisibility(visibility);
    }

    public void gotoSearch() {
        AppNavigator.openSearch(this);
    }

    public int getCurrentTabId() {
        // Before findViewsId the pager is null, and tab 0 is reported.
        if (pager != null)
            return pager.getCurrentItem();
        return 0;
    }
}
