/*
 * Shows one department of an enterprise's organization tree through an embedded OrgFragment. The
 * toolbar title opens a popup of sibling departments to switch between, pull-to-refresh asks the
 * org model for the tree again, and the search menu overlays a SearchMoreFragment. When the
 * intent's "selected" extra is set, it rebuilds earlier selections as chips in a horizontal bar
 * and keeps selectedIds, the bar and the fragment in step. It then returns user ids, department
 * ids and entId_deptId keys through setResult. loadDataAndBindListeners needs the fields set by
 * handleIntent and the views found by findViewsId. Notification handlers react to session
 * creation, tree expansion and a broadcast that returns every non-root instance to its caller.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import im.xinda.youdu.sdk.datastructure.searchresult.SearchContactItem;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchItem;
import im.xinda.youdu.sdk.datastructure.tables.OrgDeptInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.item.UISimpleUserInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.ActivityStack;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.Utils;
import im.xinda.youdu.ui.adapter.DepartmentListAdapter;
import im.xinda.youdu.ui.fragment.OrgFragment;
import im.xinda.youdu.ui.fragment.SearchMoreFragment;
import im.xinda.youdu.ui.helper.SelectHelper;
import im.xinda.youdu.ui.widget.ColorGradButton;
import im.xinda.youdu.ui.widget.CustomHorizontalScrollView;
import im.xinda.youdu.ui.widget.DepartmentPopupWindow;
import im.xinda.youdu.ui.widget.YDRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import app.chat.IntentNavigator;

import in.srain.cube.views.ptr.PtrDefaultHandler;

import org.jetbrains.annotations.NotNull;

import im.xinda.youdu.R;

/**
 * Acts as the selection helper for search results (contain, onSelect, onRemove) and as the
 * listener the OrgFragment calls to add or remove chips in the selected bar.
 */
public class DeptActivity
        extends BaseActivity
        implements SelectHelper<SearchItem>, OrgFragment.SelectListener {

    /**
     * The same keys name both intent extras and the arguments Bundle handed to OrgFragment.
     */
    public static final String kEntId = "kEntId";
    public static final String kDeptId = "kDeptId";
    /**
     * In this mode the chips are built from selectedDeptIds and have no delete button.
     */
    public static final String kDeptOnly = "deptOnly"; //isolated department selection pattern
    /**
     * In this mode the selection is one mixed list of strings: plain user gids such as "1005" and
     * department keys such as "3_42" (entId_deptId).
     */
    public static final String kDeptAdd = "deptAdd"; //suport dept and endID selction pattern

    /**
     * When true, fixedIds are appended to selectedIds just before a result is returned.
     */
    private boolean backFixedIds;
    private boolean deptOnly;
    private boolean deptAdd;
    private String confirmText;
    /**
     * Raw lists cast from intent extras and only read in select mode. selectedIds and fixedIds
     * hold Long gids, selectedDeptIds holds Long dept ids, and selectedEndIdAndDeptIds holds the
     * mixed strings.
     */
    private ArrayList selectedIds;
    private ArrayList fixedIds;
    private ArrayList selectedDeptIds;
    private ArrayList selectedEndIdAndDeptIds;

    private LinearLayout selectedBarLayout;
    private ColorGradButton confirmButton;
    private CustomHorizontalScrollView selectedScrollView;

    LinearLayout departmentListContainer;
    TextView titleText;

    DepartmentListAdapter departmentListAdapter;

    OrgFragment orgFragment;
    private FrameLayout searchMoreContainer;
    private SearchMoreFragment searchMoreFragment;

    /**
     * deptId 0 is the top level, which has no siblings, so the configured title is shown and the
     * arrow hidden. Otherwise onBrotherDeptsLoaded is passed as the org model's callback.
     */
    private void loadBrotherDepts() {
        if (deptId == 0L) {
            titleText.setText(title);
            arrowIcon.setVisibility(View.GONE);
        } else {
            YDApiClient.INSTANCE.getModelManager().getOrgModel().findBrotherUIDepartmentList(entId, deptId, this::onBrotherDeptsLoaded);
        }

    }

    /**
     * Fills the popup adapter and titles the toolbar with the entry whose id matches deptId. If
     * several match, the last one wins; if none match, the title is left as it was.
     */
    private void onBrotherDeptsLoaded(List<UIDepartmentInfo> deptInfos) {
        if (deptId != 0L) {
            departmentListAdapter.setDepartments(deptInfos);
            departmentListAdapter.notifyDataSetChanged();
            if (deptInfos != null && !deptInfos.isEmpty()) {
                for (UIDepartmentInfo deptInfo : deptInfos) {
                    if (deptInfo.getDeptId() == deptId) {
                        String deptName = deptInfo.getName();
                        titleText.setText(deptName);
                    }
                }
            }
        }
        arrowIcon.setVisibility(deptId == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * At the top level no sibling list was loaded, so the switcher does nothing.
     */
    private void onDeptSwitcherClick(View deptSwitcherView) {
        if (deptId == 0) {
            return;
        }
        popupDepts();
    }

    private void onConfirmClick(View v) {
        setResultForConfirm();
    }

    /**
     * The refresh indicator is not stopped here; onExpandTree completes it when the expanded
     * department is announced.
     */
    private void refreshOrgTree() {
        YDApiClient.INSTANCE.getModelManager().getOrgModel().findOrgTree(entId, deptId, true);
    }

    private YDRefreshLayout refreshLayout;

    /**
     * Pulling down is allowed only after the fragment and its RecyclerView exist and the list sits
     * at its top, as PtrDefaultHandler checks. The frame and header arguments are passed as null.
     */
    private boolean canPullDown() {
        return orgFragment != null && orgFragment.getRecyclerView() != null && PtrDefaultHandler.checkContentCanBePulledDown(null, orgFragment.getRecyclerView(), null);
    }

    /**
     * The adapter reports the clicked row as a string index into its department list. The popup
     * closes first, so it also closes when the current department is picked again and nothing
     * reloads.
     */
    private void onDeptItemSelected(String position) {
        deptPopup.dismissPopup();
        int p = Integer.parseInt(position);
        UIDepartmentInfo deptInfo = departmentListAdapter.getDepartments().get(p);
        long newDeptId = deptInfo.getDeptId();

        if (newDeptId == deptId)
            return;
        deptId = newDeptId;

        orgFragment.loadDept(entId, deptId);
        titleText.setText(deptInfo.getName());
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            Utils.hideKeyboard(this, v);
        }
    }

    private boolean selectMode = false;

    /**
     * Before every search in select mode, the search fragment is put in selection mode with this
     * activity as helper, so results can show Fix or Selected state through contain().
     */
    private void onSearchTextChanged(String kw) {
        if (selectMode) {
            searchMoreFragment.setSelectionMode(true, this);
        }
        searchMoreFragment.search(kw);
    }

    /**
     * Broadcast handlers check this so that only the visible, non-finishing DeptActivity acts on
     * session events.
     */
    private boolean isTopActivity() {
        if (isFinishing()) {
            return false;
        }
        return ActivityStack.getInstance().isTopActivity(DeptActivity.class);
    }

    /**
     * Result 0 with a session opens its chat and posts a close request tagged with this class. Any
     * other result, or a null session, shows the failure text that Utils gives for that code.
     */
    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    private void onCreateMultipleSessionSuccess(int result, SessionInfo sessionInfo) {
        if (!isTopActivity()) {
            return;
        }
        if (result == 0 && sessionInfo != null) {
            IntentNavigator.openSessionChat(this, sessionInfo.getSessionId());
            NotificationCenter.post(
                    "BaseActivity.CLOSE_ACTIVITY",
                    new Object[]{UIModel.getTagByActivityClass(DeptActivity.class)});
        } else {
            showHint(Utils.getCreateMultipleSessionFailureString(result), false);
        }
    }


    /**
     * Maps success to 0 and failure to 1 so single sessions take the same path as multiple ones. A
     * failure therefore shows the hint for code 1.
     */
    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onCreateSingleSessionSuccess(boolean success, SessionInfo sessionInfo, int errcode) {
        onCreateMultipleSessionSuccess(success ? 0 : 1, sessionInfo);
    }

    public static final String TO_HOME = "DeptActivity.TO_HOME";

    /**
     * Every registered instance gets TO_HOME. Each one below the top level returns its selection
     * as a cancel and finishes, so a stack of nested departments unwinds while the top-level
     * screen stays.
     */
    @NotificationHandler(name = TO_HOME)
    private void onToHome() {
        if (deptId != 0) {
            setResultForBack();
        }
    }

    @Override
    public void addDeptItem(@NotNull UIDepartmentInfo deptInfo) {
        selectedScrollView.addDepartment(deptInfo);
        selectedScrollView.scrollToEndDelayed();
        updateConfirmButton();
    }

    @Override
    public void removeDeptItem(@NotNull UIDepartmentInfo deptInfo) {
        // The chip tag is the entId_deptId key; entId 3 and deptId 42 give "3_42".
        selectedScrollView.removeItemByTag(deptInfo.getEntId() + "_" + deptInfo.getDeptId());
        updateConfirmButton();
    }

    @Override
    public void addDeptNodeItem(@NotNull Pair<Integer, ?> data) {

    }

    @Override
    public void removeDeptNodeItem(@NotNull Pair<Integer, ?> data) {

    }

    @NotificationHandler(name = "kExpandUIDepartmentInfoSuccess")
    private void onExpandTree(int entId, UIDepartmentInfo deptInfo, boolean forceUpload, int deptId) {
        // The pull-to-refresh indicator completes, with forceUpload as its result, before the
        // fragment receives the department.
        refreshLayout.completeRefresh(forceUpload);
        // The notification can arrive before loadDataAndBindListeners has created the fragment.
        if (orgFragment != null)
            orgFragment.handleDeptInfo(entId, deptInfo);
    }

    @Override
    public void closeActivityForNotification() {
        // Closing on a notification returns the current selection the same way the back action
        // does.
        setResultForBack();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_department;
    }

    @Override
    public void findViewsId() {
        arrowIcon = (ImageView) findViewById(R.id.arrow);
        departmentListContainer = (LinearLayout) findViewById(R.id.department_list_container);
        titleText = (TextView) findViewById(R.id.title_text);
        selectedScrollView = (CustomHorizontalScrollView) findViewById(R.id.selected_scroll_view);
        confirmButton = (ColorGradButton) findViewById(R.id.confirm_button);
        selectedBarLayout = (LinearLayout) findViewById(R.id.selected_bar_layout);
        refreshLayout = (YDRefreshLayout) findViewById(R.id.refresh_layout);
        // This container hosts the SearchMoreFragment and is shown or hidden as the search action
        // view expands or collapses.
        searchMoreContainer = (FrameLayout) findViewById(R.id.container);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Selection extras, texts and the limit are read only in select mode. Outside it, title
        // keeps its "" default and the lists stay unset.
        selectMode = intent.getBooleanExtra("selected", false);
        if (selectMode) {
            selectedIds = (ArrayList) intent.getSerializableExtra("selectedIds");
            fixedIds = (ArrayList) intent.getSerializableExtra("fixedIds");
            selectedEndIdAndDeptIds = (ArrayList) intent.getSerializableExtra("selectedEndIDAndDeptIds");

            confirmText = intent.getStringExtra("confirmText");
            // Both a missing and an empty confirmText fall back to the resource string; the same
            // goes for title.
            if (StringUtils.isEmptyOrNull(confirmText)) {
                confirmText = getString(R.string.default_confirm);
            }

            title = intent.getStringExtra("title");
            if (StringUtils.isEmptyOrNull(title)) {
                title = getString(R.string.default_title);
            }

            // At most 80 selections unless the caller passes "maxSelect".
            maxSelectCount = intent.getIntExtra("maxSelect", 80);
            deptOnly = intent.getBooleanExtra(kDeptOnly, false);
            deptAdd = intent.getBooleanExtra(kDeptAdd, false);
            backFixedIds = intent.getBooleanExtra("backFixedIds", false);
            selectedDeptIds = (ArrayList) intent.getSerializableExtra("selectedDeptIds");
        }
        // Read in every mode; a missing extra gives entId 0 and deptId 0, the top level.
        entId = intent.getIntExtra(kEntId, 0);
        deptId = intent.getLongExtra(kDeptId, 0L);

        return false;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        departmentListContainer.setOnClickListener(this::onDeptSwitcherClick);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        // Uses the title resolved in handleIntent, so that method has to run first.
        config.title = title;
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        // Removes the toolbar's content insets so the custom title layout can use its full width.
        toolbar.setContentInsetsAbsolute(0, 0);

        // The fragment gets the same ids and mode flags this activity read from its intent.
        // commitAllowingStateLoss lets the add go through even after the state has been saved.
        orgFragment = new OrgFragment();
        Bundle args = new Bundle();
        args.putInt(kEntId, entId);
        args.putLong(kDeptId, deptId);
        args.putBoolean(kDeptOnly, deptOnly);
        args.putBoolean(kDeptAdd, deptAdd);

        orgFragment.setArguments(args);
        orgFragment.setSelectListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.org_fragment_container, orgFragment).commitAllowingStateLoss();

        selectedScrollView.setHasDeleteBtn(!deptOnly);

        refreshLayout.setOnRefreshBeginListener(this::refreshOrgTree);
        refreshLayout.setCheckCanPullDownListener(this::canPullDown);
        // Starts with no data; onBrotherDeptsLoaded fills it later for non-root departments.
        departmentListAdapter = new DepartmentListAdapter(this, null);

        departmentListAdapter.setOnItemClickListener(this::onDeptItemSelected);

        // This must follow the fragment's creation, because setupSelectedBar pushes the selection
        // into orgFragment.
        if (selectMode) {
            setupSelectedBar();
        }
        loadBrotherDepts();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is a child selection screen that sends back its three lists on both cancel and
        // OK. Those lists replace this screen's selection and are pushed into the fragment. On
        // cancel the chips are rebuilt from them; on OK this screen confirms at once, so the
        // result passes up the chain. On request 3, OK closes this screen with the finish
        // animation.
        switch (requestCode) {
            case 1: {

                if (resultCode == RESULT_CANCELED || resultCode == RESULT_OK) {
                    ArrayList<Long> activityReselectedIds = (ArrayList<Long>) data.getSerializableExtra(
                            "SELECTED_GIDS");//resulted users selected
                    ArrayList<Long> activityReselectedDeptIds = (ArrayList<Long>) data.getSerializableExtra(
                            "SELECTED_DEPTIDS");//resulted depts selected
                    ArrayList<String> activityReselectedEndIdAndDeptIds = (ArrayList<String>) data.getSerializableExtra(
                            "SELECTED_DEPTANDUSERIDS");//resulted entId_deptId and userId are all selected

                    selectedIds = activityReselectedIds;
                    selectedDeptIds = activityReselectedDeptIds;
                    selectedEndIdAndDeptIds = activityReselectedEndIdAndDeptIds;

                    orgFragment.setSelection(selectedIds, fixedIds, selectedDeptIds, maxSelectCount);
                    orgFragment.setSelectedDepartmentIds(selectedEndIdAndDeptIds);

                    if (resultCode == RESULT_CANCELED) {
                        selectedScrollView.reset();
                        restoreSelectedItems();
                    } else {
                        setResultForConfirm();
                    }
                }

                break;
            }
            case 3: {
                if (resultCode == RESULT_OK) {
                    getWindow().setWindowAnimations(R.anim.finish_animation);
                    finish();
                }
                break;
            }


        }
    }

    /**
     * Loads the caller's selection into the fragment; the mixed entId_deptId list is used only in
     * deptAdd mode. The bar's listener keeps the fragment and any open search results in step with
     * chip changes and refreshes the confirm label each time.
     */
    private void setupSelectedBar() {

        orgFragment.setSelection(selectedIds, fixedIds, selectedDeptIds, maxSelectCount);
        if (deptAdd) {
            orgFragment.setSelectedDepartmentIds(selectedEndIdAndDeptIds);
        }

        selectedBarLayout.setVisibility(View.VISIBLE);
        selectedScrollView.setOnRemoveAllListener(new CustomHorizontalScrollView.OnRemoveListener() {
            @Override
            public void onAdd() {
                orgFragment.onAdd();
                if (searchMoreFragment != null) {
                    searchMoreFragment.refreshAdapter();
                }
                updateConfirmButton();
            }

            @Override
            public void onRemove(Object userInfo) {
                orgFragment.onRemove(userInfo);
                if (searchMoreFragment != null) {
                    searchMoreFragment.refreshAdapter();
                }
                updateConfirmButton();
            }


            @Override
            public void onDepartmentRemove(Object deptInfo) {
                String deptKey = (String) deptInfo;
                orgFragment.removeDepartmentId(deptKey);

                String[] keyParts = deptKey.split("[_]");
                int entId = Integer.valueOf(keyParts[0]);
                long deptId = Long.valueOf(keyParts[1]);
                orgFragment.removeSelectedDept(deptId);
                updateConfirmButton();
            }
        });

        updateConfirmButton();
        confirmButton.setOnClickListener(this::onConfirmClick);

        restoreSelectedItems();
    }

    /**
     * Rebuilds chips in one of three ways. In deptAdd mode, "1005" becomes a user chip through
     * addUserItem, which also registers it in selectedIds and the fragment, and "3_42" becomes a
     * department chip read from the in-memory org cache. In deptOnly mode, ids are looked up in
     * this activity's entId and unknown ones are skipped. Otherwise all users are added in one
     * batch.
     */
    private void restoreSelectedItems() {
        //Restore selected items to views
        ArrayList<UISimpleUserInfo> userInfoList = new ArrayList<UISimpleUserInfo>();
        if (deptAdd) {
            if (selectedEndIdAndDeptIds.size() > 0) {
                for (String IDString : (ArrayList<String>) selectedEndIdAndDeptIds) {
                    if (IDString.indexOf("_") == -1) {
                        //selected endUser only
                        String name = UIModel.getOrgDisplayName(YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(Long.valueOf(IDString)));
                        UISimpleUserInfo info = new UISimpleUserInfo();
                        info.setGid(Long.valueOf(IDString));
                        info.setName(name);
                        addUserItem(info);
                    } else {
                        //selected dept & endUser
                        String[] keyParts = IDString.split("[_]");
                        int entId = Integer.valueOf(keyParts[0]);
                        UIDepartmentInfo deptInfo = YDApiClient.INSTANCE.getModelManager().getOrgModel().getUIDepartmentInfoFromMem(entId, Long.valueOf(keyParts[1]));
                        addDeptItem(deptInfo);
                    }
                }
            }
        } else if (deptOnly) {
            for (long deptId : (ArrayList<Long>) selectedDeptIds) {
                OrgDeptInfo deptInfo = YDApiClient.INSTANCE.getModelManager().getOrgModel().getDeptById(entId, deptId);
                if (deptInfo == null) {
                    continue;
                }
                UIDepartmentInfo tmp = UIDepartmentInfo.Companion.create(entId, deptInfo);
                addDeptItem(tmp);
            }
        } else {
            for (long gid : (ArrayList<Long>) selectedIds) {
                String name = UIModel.getOrgDisplayName(YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(gid));
                UISimpleUserInfo info = new UISimpleUserInfo();
                info.setGid(gid);
                info.setName(name);
                userInfoList.add(info);
            }
            addUserItems(userInfoList);
        }
    }

    /**
     * Adds the chip and adds the gid to selectedIds only if it is not already there, so no
     * duplicates. In deptAdd mode the gid is also registered with the fragment as a string. Always
     * returns true.
     */
    @Override
    public boolean addUserItem(UISimpleUserInfo userInfo) {
        selectedScrollView.addUser(userInfo.getGid(), userInfo.getName());
        selectedScrollView.scrollToEndDelayed();
        if (!selectedIds.contains(userInfo.getGid())) {
            selectedIds.add(userInfo.getGid());
        }
        if (deptAdd)
            orgFragment.addDeptStringId(userInfo.getGid() + "");
        updateConfirmButton();
        return true;
    }

    /**
     * Adds the chips only and leaves selectedIds untouched, because the restore path builds this
     * batch from selectedIds. It scrolls and updates the label once per batch.
     */
    @Override
    public void addUserItems(ArrayList<UISimpleUserInfo> userInfos) {
        for (UISimpleUserInfo userInfo : userInfos) {
            selectedScrollView.addUser(userInfo.getGid(), userInfo.getName());
        }
        selectedScrollView.scrollToEndDelayed();
        updateConfirmButton();
    }

    @Override
    public boolean removeUserItem(long gid) {
        selectedScrollView.removeUser(gid);
        if (deptAdd)
            orgFragment.removeDepartmentId(gid + "");
        // gid is a primitive long, which cannot widen to int, so it is boxed. This calls
        // remove(Object) and removes the matching value, not the entry at an index.
        selectedIds.remove(gid);
        updateConfirmButton();
        return true;
    }

    /**
     * The button stays enabled even with nothing selected. With confirmText "OK" and 3 chips the
     * label reads "OK(3)"; with none it reads just "OK".
     */
    private void updateConfirmButton() {
        confirmButton.setEnabled(true);
        if (selectedScrollView.getSelectCount() > 0) {
            confirmButton.setText(String.format("%s(%d)", confirmText, selectedScrollView.getSelectCount()));
        } else {
            confirmButton.setText(confirmText);
        }
    }

    //tool bar
    ImageView arrowIcon;
    DepartmentPopupWindow deptPopup;
    /**
     * 0 means the top level. A popup selection changes it, and several checks compare against it.
     */
    long deptId = 0;

    private int entId = 0;
    private int maxSelectCount = 80;
    private String title = "";

    /**
     * 1:dept
     */
    public static final int AT_DEPT = 1;


    /**
     * The popup is built once and reused. The arrow turns when it opens, and turns back whenever
     * the popup invokes onArrowTurn.
     */
    public void popupDepts() {
        if (deptPopup == null) {
            deptPopup = new DepartmentPopupWindow(this, departmentListAdapter, this::onArrowTurn);
        }
        deptPopup.showBelow(toolbar);
        turn();
    }

    private void onArrowTurn() {
        turn();
    }

    /**
     * Holds only 0 or 180. Each turn spins from the stored angle to 180 more, so 0→180 and then
     * 180→360, which looks like 0, while the stored value wraps back to 0. Fill-after keeps the
     * arrow where the spin ended.
     */
    int arrowRotation = 0;

    public void turn() {

        RotateAnimation animation = new RotateAnimation(arrowRotation, arrowRotation + 180, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        arrowRotation = (arrowRotation + 180) % 360;
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillEnabled(true);//make the animation stays at the last place after the animation is completed.
        animation.setFillAfter(true);
        arrowIcon.startAnimation(animation);

    }

    private MenuItem searchMenuItem = null;

    /**
     * The menu is inflated only once. If the search item already exists, the rest is skipped so
     * listeners are not attached again. At the top level the second menu item is hidden. Expanding
     * the search shows the search fragment and collapsing only hides its container, so the
     * fragment and its state are kept.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.search) != null) {
            return super.onPrepareOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_dept, menu);
        if (deptId == 0L) {
            menu.getItem(1).setVisible(false);
        }

        searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setIconified(false);
        ChatViewUtils.INSTANCE.styleSearchView(this, searchView);

        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        searchTextView.setOnFocusChangeListener(this::onSearchFocusChanged);

        searchMenuItem.setOnActionExpandListener(new android.view.MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                showSearchMoreFragment();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                searchMoreContainer.setVisibility(View.GONE);
                return true;
            }

        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because the search already ran on each text change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onSearchTextChanged(newText);
                return true;
            }
        });
        searchView.clearFocus();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow returns the selection as a cancel. The to-home button broadcasts TO_HOME,
        // which every instance handles in onToHome.
        if (id == android.R.id.home) {
            setResultForBack();
        } else if (id == R.id.to_home_button) {
            NotificationCenter.post(TO_HOME, new Object[0]);
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSearchMoreFragment() {

        // Reuses a fragment that the manager already holds under the tag, such as one restored
        // after recreation, before creating and adding a new one.
        if (searchMoreFragment == null) {
            Fragment tmpFragment = getSupportFragmentManager().findFragmentByTag("DeptActivity-SearchMoreFragment");
            if ((tmpFragment != null) && (tmpFragment instanceof SearchMoreFragment)) {
                searchMoreFragment = (SearchMoreFragment) tmpFragment;
            }

            if (searchMoreFragment == null) {
                searchMoreFragment = new SearchMoreFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.container, searchMoreFragment, "DeptActivity-SearchMoreFragment").commitAllowingStateLoss();
                Bundle bundle = new Bundle();
                bundle.putString("searchType", "1.result_contacts");
                searchMoreFragment.setArguments(bundle);
            }
        }
        searchMoreContainer.setVisibility(View.VISIBLE);
    }

    /**
     * In select mode this returns RESULT_CANCELED that still carries the current selection, so
     * callers can keep it. Outside select mode no result is set. The screen finishes in either
     * case. Department lists come from the fragment, while user gids come from selectedIds.
     */
    public void setResultForBack() {
        if (selectMode) {
            Intent data = new Intent();
            if (backFixedIds) {
                selectedIds.addAll(fixedIds);
            }
            data.putExtra("SELECTED_GIDS", selectedIds);
            data.putExtra("SELECTED_DEPTIDS", orgFragment.getSelectedDeptIds()); //fresh selected depts
            data.putExtra("SELECTED_DEPTANDUSERIDS", orgFragment.getSelectedDepartmentIds()); //selected entId_deptId and endUserId
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }

    /**
     * Sends the same three lists as the back path, but with RESULT_OK and whatever the mode.
     */
    public void setResultForConfirm() {
        Intent data = new Intent();
        if (backFixedIds) {
            selectedIds.addAll(fixedIds);
        }
        data.putExtra("SELECTED_GIDS", selectedIds);
        data.putExtra("SELECTED_DEPTIDS", orgFragment.getSelectedDeptIds()); //fresh selected depts
        data.putExtra("SELECTED_DEPTANDUSERIDS", orgFragment.getSelectedDepartmentIds()); //selected entId_deptId and endUserId
        setResult(RESULT_OK, data);
        finish();
    }

    //Process the data on back key.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back first collapses an open search and consumes the key. Otherwise it sets the result
        // and finishes, then still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
                return true;
            }
            setResultForBack();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Only contact results can be marked. A fixed gid reports Fix even if it is also in
     * selectedIds, because fixedIds is checked first.
     */
    @NotNull
    @Override
    public Type contain(SearchItem searchItem) {
        if (!(searchItem instanceof SearchContactItem)) {
            return Type.No;
        }

        long gid = ((SearchContactItem) searchItem).getUserGid();
        if (fixedIds.contains(gid)) {
            return Type.Fix;
        }
        if (selectedIds.contains(gid)) {
            return Type.Selected;
        }

        return Type.No;
    }

    /**
     * Non-contact items report success and change nothing. For contacts, the fragment's result is
     * returned.
     */
    @Override
    public boolean onRemove(SearchItem searchItem) {
        if (!(searchItem instanceof SearchContactItem)) {
            return true;
        }

        SearchContactItem contactItem = (SearchContactItem) searchItem;
        long gid = contactItem.getUserGid();
        return orgFragment.removeUserSelection(gid);
    }

    /**
     * Builds the chip's user info from the contact's gid and org display name. The fragment
     * decides whether the selection is accepted, and its answer is passed back to the search
     * fragment.
     */
    @Override
    public boolean onSelect(SearchItem searchItem) {
        if (!(searchItem instanceof SearchContactItem)) {
            return true;
        }

        SearchContactItem contactItem = (SearchContactItem) searchItem;
        UserInfo userInfo = contactItem.getUserInfo();
        UISimpleUserInfo info = new UISimpleUserInfo();
        info.setGid(userInfo.getGid());
        info.setName(UIModel.getOrgDisplayName(userInfo));
        return orgFragment.addUserSelection(info);
    }

}
