/*
 * Lets the user pick people from the organization tree, one department at a time or by keyword
 * search, and hands the picked user ids back to the caller. Department content, search results and
 * user lookups arrive asynchronously: requests to the org and search models are answered through
 * the @NotificationHandler methods registered in setContentView. selectedIds is the shared
 * selection, kept in step with the strip of selected users in selectedContainer and pushed into
 * both list adapters by refreshSelection. deptStack records the path of opened departments, so the
 * home button can step back up it. Confirm returns SELECTED_IDS with RESULT_OK, and back returns
 * it with RESULT_CANCELED.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.OrgAdapter;
import im.xinda.youdu.adapter.OrgSelectListener;
import im.xinda.youdu.datastructure.tables.OrgDeptInfo;
import im.xinda.youdu.datastructure.tables.UserInfo;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.item.OrgUserInfo;
import im.xinda.youdu.lib.anim.library.PullToRefreshBase.Mode;
import im.xinda.youdu.lib.anim.library.PullToRefreshListView;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.lib.utils.StringUtils;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.AvatarUtils;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.widget.ColorGradButton;
import im.xinda.youdu.widget.CustomHorizontalScrollView;
import im.xinda.youdu.widget.DeptListPopup;
import im.xinda.youdu.widget.OnRemoveAllListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class OrgSelectorActivity extends BaseActivity implements OrgSelectListener,OnRemoveAllListener {

    /**
     * UI
     */
    ColorGradButton downloadBtn;
    /**
     * Strip of selected users, one item per selectable gid; its item count, not selectedIds,
     * drives the count on the confirm button.
     */
    CustomHorizontalScrollView selectedContainer;
    private ColorGradButton confirmButton;
    private View emptyView;
    ImageView emptyIcon;
    TextView emptyTitle,currentDeptView;
    View equalDeptHeader;
    PullToRefreshListView listView;
    ImageView arrowIcon;
    /**adapter*/
    OrgAdapter orgAdapter,searchAdapter,deptAdapter;
    /**
     * The text field inside the search view; gaining focus expands the search action.
     */
    private AutoCompleteTextView searchText;//searchView 源生edittext
    /**
     * Sibling-department popup, created on first use in popupDepts and reused afterwards.
     */
    DeptListPopup deptPopup;
    /**content*/
    String confirmText;
    /**
     * rootDept is set only by a build result with id 0. currentDept is the department that
     * orgAdapter shows and that onExpandNodeCompleted rebuilds.
     */
    OrgDeptInfo rootDept,currentDept;
    /**
     * Gids of chosen users. Ids from unselectableIds also land here through restoreSelection and
     * selectUser but get no item in the strip, so this list can be longer than the count shown on
     * the confirm button.
     */
    ArrayList selectedIds = new ArrayList();
    /**
     * Ids from the UNSELECTABLEIDS extra, passed to both adapters by addUnSelectableIds on every
     * refresh.
     */
    ArrayList unselectableIds = new ArrayList();
    /**
     * searchKey is the latest query, used to drop results for older keys. lastSearchKey is the key
     * whose first page is already in searchAdapter, so a further result for that key is appended
     * instead of replacing it.
     */
    String searchKey,lastSearchKey = "";
    LinearLayout switchMenu;
    /**data*/
    long currentDeptId = 0;
    private boolean inviteMode = false;
    /**
     * Siblings of the current department, without the department itself; they fill deptAdapter for
     * the popup.
     */
    List equalDepts = new ArrayList();
    /**
     * Every search asks for this many users starting at index 0.
     */
    private final int pageSize = 20;
    /**
     * The root is pushed first in onBuildSuccess and the current department is on top.
     * selectSecondDept pushes, a popup choice replaces the top, and home pops.
     */
    Stack deptStack = new Stack();
    boolean dataLoaded = false;
    /**
     * Upper limit handed to orgAdapter; going past it is reported through the OutOfRange handler.
     */
    int maxSelectCount = 80;

    @Override
    public void setContentView() {
        // Must run first so the handlers below receive the model replies to the requests made
        // later in setup.
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.org_selector);
        // orgAdapter shows the tree and searchAdapter (last argument true) shows search results;
        // both work in selector mode.
        orgAdapter = new OrgAdapter(this, this, false);
        orgAdapter.setmIsSelectorMode(true);
        orgAdapter.setMaxSelectCount(maxSelectCount);
        searchAdapter = new OrgAdapter(OrgSelectorActivity.this, this, true);
        searchAdapter.setmIsSelectorMode(true);
    }

    @Override
    public void setToolbar() {
        setToolbar("", BaseActivity.NavigationIcon.BACK);
    }

    @Override
    public String getTag() {
        return "OrgSelectorActivity";
    }

    @Override
    public void findViewIds() {
        // emptyView and equalDeptHeader are inflated without a parent. emptyView becomes the
        // list's empty view in bindDataAndSetListeners, and equalDeptHeader becomes the popup
        // header.
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        selectedContainer = (CustomHorizontalScrollView) findViewById(R.id.selectedContainer);
        confirmButton = (ColorGradButton) findViewById(R.id.confirmBtn);
        confirmButton.setOnClickListener(confirmClickListener);
        arrowIcon = (ImageView) findViewById(R.id.ivArrow);
        currentDeptView = (TextView) findViewById(R.id.tvCurrentDept);
        equalDeptHeader = LayoutInflater.from(this).inflate(R.layout.equal_dept_header_view, null);
        emptyView = LayoutInflater.from(this).inflate(R.layout.emptyview_search, null);
        emptyIcon = (ImageView) emptyView.findViewById(R.id.listview_empty_ic);
        emptyTitle = (TextView) emptyView.findViewById(R.id.emptyTitle);
        downloadBtn = (ColorGradButton) emptyView.findViewById(R.id.downloadBtn);
        downloadBtn.setEnabled(true);
        downloadBtn.setFocus(true);
    }

    @Override
    public void bindDataAndSetListeners() {
        listView.setAdapter(orgAdapter);
        selectedContainer.setOnRemoveAllListener(this);
        // Requests the root department (id 0); the reply arrives in onBuildSuccess, which seeds
        // rootDept and deptStack.
        ModelLocator.getModelMgr().getOrgModel().buildDeptList(0L);
        // deptAdapter only feeds the popup, and clicks there go through the popup's own listener,
        // so this listener ignores every callback.
        deptAdapter = new OrgAdapter(this, new OrgSelectListener() {

            @Override
            public void selectDept(OrgDeptInfo od) {
            }

            @Override
            public void selectSecondDept(OrgDeptInfo od) {
            }

            @Override
            public void selectUserInfo(UserInfo ui) {
            }

            @Override
            public void unSelectUserInfo(UserInfo ui) {

            }
        }, true);
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Pull-to-refresh stays off in both the tree and the search modes.
        listView.setMode(Mode.DISABLED);
        ((ListView) listView.getRefreshableView()).setEmptyView(emptyView);
    }

    @NotificationHandler(name = "onFetchPrefixUserInfos")
    public void onFetchPrefixUserInfos(ArrayList uList) {
        for (UserInfo u : (ArrayList<UserInfo>) uList) {
            selectUser(u);
        }
    }

    @NotificationHandler(name = "kBuildDeptSuccess")
    void onBuildSuccess(OrgDeptInfo newRootDept) {
        if (newRootDept.getDeptId() == 0) {
            rootDept = newRootDept;
            deptStack.push(newRootDept);
        }
        currentDept = newRootDept;
        orgAdapter.rebuildOrg(newRootDept, false);
        currentDeptId = newRootDept.getDeptId();
        ModelLocator.getModelMgr().getOrgModel().getEqualDepts(currentDeptId);
    }

    @NotificationHandler(name = "kNotificationExpandNodeCompleted")
    private void onExpandNodeCompleted(OrgDeptInfo orgDeptInfo) {
        orgAdapter.rebuildOrg(currentDept, false);
        orgAdapter.notifyDataSetChanged();
        if (orgDeptInfo.getChildrenUsers() != null && orgDeptInfo.getChildrenUsers().isEmpty() == false) {
            List ids = new ArrayList();
            for (OrgUserInfo orgUserInfo : (List<OrgUserInfo>) orgDeptInfo.getChildrenUsers()) {
                ids.add(orgUserInfo.getUserInfo().getGid());
            }
            ModelLocator.getModelMgr().getStateModel().signUserListState(ids);
        }
    }

    @Override
    public void setPart() {
        // This local variable hides the field. The field stays empty until onFetchPrefixUserInfos
        // fills it through selectUser.
        ArrayList selectedIds = (ArrayList<Long>) getIntent().getSerializableExtra("SELECTED_IDS");
        ArrayList unSelectIds = (ArrayList<Long>) getIntent().getSerializableExtra("UNSELECTABLEIDS");
        confirmText = getIntent().getStringExtra("confirmText");
        inviteMode = getIntent().getBooleanExtra("isInvite", false);
        // Without a confirmText extra, the button uses a fixed default label.
        if (StringUtils.isEmptyOrNull(confirmText)) {
            confirmText = "确定";
        }
        unselectableIds.addAll(unSelectIds);
        orgAdapter.setMaxSelectCount(maxSelectCount);
        // Marks the adapters at once; the strip items appear later, when the user lookup answers.
        restoreSelection(selectedIds, unSelectIds);
    }

    int rotationAngle = 0;
    /**
     * Turns the arrow by half a turn on each call. rotationAngle is always 0 or 180, so each
     * animation starts where the last one stopped: 0 to 180, then 180 to 360 with the field back
     * at 0. fillAfter keeps the final angle.
     */
    public void turn(){
        RotateAnimation animation=new RotateAnimation(rotationAngle, (rotationAngle+180), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAngle=(rotationAngle+180)%360;
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        arrowIcon.startAnimation(animation);
    }
    /**
     * Shows the siblings of the current department. Choosing the department already open does
     * nothing; choosing another one replaces the top of deptStack, because siblings sit at the
     * same depth, and then opens it.
     */
    public void popupDepts(){
        if(deptPopup ==null){
            deptPopup = new DeptListPopup(this, deptAdapter, equalDeptHeader, null, new DeptListPopup.IOnPopupItemClickListener() {
                @Override
                public void onPopupItemClick(int index) {
                    Object item = deptAdapter.getItem(index);
                    if (item instanceof OrgDeptInfo) {
                        OrgDeptInfo dept = (OrgDeptInfo) item;
                        if(dept.getDeptId()!=currentDeptId){
                            deptStack.pop();
                            deptStack.push(dept);
                            currentDept = dept;
                            orgAdapter.rebuildOrg(dept, false);
                            openDept(dept);
                        }
                    }
                }
            });
        }
        deptPopup.show(toolbar);
        turn();
    }

    @Override
    public void selectDept(OrgDeptInfo od) {
        if (od.getChildrenDepts() == null || od.getChildrenDepts().isEmpty()) {
            if (od.getChildrenUsers() == null || od.getChildrenUsers().isEmpty()) {
                ModelLocator.getModelMgr().getOrgModel().expandNode(od);
            }
        }
    }

    @Override
    public void selectSecondDept(OrgDeptInfo od) {
        currentDeptId = od.getDeptId();
        ModelLocator.getModelMgr().getOrgModel().buildDeptList(od.getDeptId());
        deptStack.push(od);
        setToolbar();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void selectUserInfo(UserInfo ui) {
        selectUser(ui);
    }

    private void selectUser(UserInfo ui) {
        // A duplicate gid is ignored, but refreshSelection still runs. An unselectable gid is
        // recorded without a strip item.
        if (selectedIds.contains(ui.getGid()) == false) {
            selectedIds.add(ui.getGid());
            if (unselectableIds.contains(ui.getGid())) {
                refreshSelection();
                return;
            }
            selectedContainer.addNewItem(ui.getGid(), AvatarUtils.getHead(ui.getGender() == 0, ui.getGid()), ChatMsgConverter.getOrgDisplayName(ui));
        }
        refreshSelection();
    }

    private void deselectUser(UserInfo ui) {
        if (selectedIds.contains(ui.getGid())) {
            selectedIds.remove(ui.getGid());
            selectedContainer.deleteOldItem(ui.getGid());
        }
        refreshSelection();
    }

    @Override
    public void unSelectUserInfo(UserInfo ui) {
        deselectUser(ui);
    }

    /**
     * Reapplies the selection to both adapters and relabels the confirm button from the strip
     * count. With 3 items and the default label it reads label(3); with none it is disabled and
     * shows the bare label.
     */
    private void refreshSelection() {
        orgAdapter.setSelectedIds(selectedIds);
        orgAdapter.addUnSelectableIds(unselectableIds);
        searchAdapter.setSelectedIds(selectedIds);
        searchAdapter.addUnSelectableIds(unselectableIds);
        if (selectedContainer.getSelectCount() > 0) {
            confirmButton.setFocus(true);
            confirmButton.setEnabled(true);
            confirmButton.setText(String.format("%s(%d)", confirmText, selectedContainer.getSelectCount()));
        } else {
            confirmButton.setFocus(false);
            confirmButton.setEnabled(false);
            confirmButton.setText(confirmText);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_button, menu);
        final MenuItem searchItem = menu.findItem(R.id.actionSearch);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                setToolbar("", BaseActivity.NavigationIcon.BACK);
                switchMenu.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
                listView.setMode(Mode.DISABLED);
                listView.setAdapter(searchAdapter);
                listView.setScrollingWhileRefreshingEnabled(true);
                emptyTitle.setText(R.string.emptyview_search_text);
                emptyIcon.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                setToolbar();
                arrowIcon.setVisibility(View.VISIBLE);
                listView.onRefreshComplete();
                listView.setMode(Mode.DISABLED);
                listView.setAdapter(orgAdapter);
                listView.setScrollingWhileRefreshingEnabled(false);
                supportInvalidateOptionsMenu();
                return true;
            }
        });
        searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    MenuItemCompat.expandActionView(searchItem);
                }
            }
        });
        // Both typing and submitting restart the search at index 0.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                searchUsers(keyword,0,pageSize);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String keyword) {
                searchUsers(keyword,0,pageSize);
                return false;
            }
        });
        switchMenu = (LinearLayout)findViewById(R.id.switchMenu);
        // At the root, the title is the invite string in invite mode or the enterprise name
        // otherwise, and the switch is hidden. Deeper, the toolbar title is blank and the switch
        // shows the department name set in buildEqualDepts.
        if (currentDeptId == 0) {
            switchMenu.setVisibility(View.GONE);
            String title = "";
            if (inviteMode) {
                title = getString(R.string.invite);
            } else {
                title = ModelLocator.getModelMgr().getOrgModel().getEnterpriseName();
            }
            setToolbar(title, BaseActivity.NavigationIcon.BACK);
            if(currentDeptView!=null)
                currentDeptView.setText(title);
        } else {
            setToolbar("", BaseActivity.NavigationIcon.BACK);
            switchMenu.setVisibility(View.VISIBLE);
        }
        switchMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDepts();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A fromIndex of 0 clears lastSearchKey, so the next result replaces the list instead of
     * appending to it. An empty key clears the results locally without asking the search model;
     * otherwise the reply arrives in didSearchUserCompleted.
     */
    final void searchUsers(String searchKey, int fromIndex, int count) {
        this.searchKey = searchKey;
        if (fromIndex == 0) {
            this.lastSearchKey = "";
        }
        if (StringUtils.isEmptyOrNull(this.searchKey)) {
            emptyTitle.setText(R.string.emptyview_search_text);
            emptyIcon.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.GONE);
            searchAdapter.clearData();
            searchAdapter.notifyDataSetChanged();
        } else {
            ModelLocator.getModelMgr().getSearchModel().searchUsersByKey(this.searchKey, fromIndex, count);
        }
    }
    /**
     * Hands back the current selection with RESULT_CANCELED and closes the activity.
     */
    public void onKeyDown(){
        final Intent data = new Intent();
        data.putExtra("SELECTED_IDS", selectedIds);
        this.setResult(RESULT_CANCELED, data);
        finish();
    }
    /**
     * 返回键被按下事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
            onKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home at the root (orgAdapter root id 0) leaves the activity the same way as back.
        // Deeper, the top of deptStack is popped and the one below reopened: [root, A, B] pops B
        // and shows A. With fewer than two entries off the root, the press is consumed and nothing
        // happens.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                //返回按钮被按下
                if (orgAdapter.getRootDept() != null && orgAdapter.getRootDeptId() == 0) {
                    onKeyDown();
                } else if (deptStack.size() >=2) {
                    deptStack.pop();
                    OrgDeptInfo dept = (OrgDeptInfo) deptStack.peek();
                    currentDept = dept;
                    orgAdapter.rebuildOrg(dept, false);
                    openDept(dept);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    /**
     * 打开部门事件
     */
    void openDept(OrgDeptInfo dept) {
        // Makes dept current, requests its siblings for the popup, and refreshes the toolbar and
        // menu.
        currentDeptId = dept.getDeptId();
        ModelLocator.getModelMgr().getOrgModel().getEqualDepts(currentDeptId);
        setToolbar();
        supportInvalidateOptionsMenu();
    }
    /**
     * 全部删除事件
     */
    @Override
    public void onRemoveAll() {
        // After clearing, restoreSelection refetches only the unselectable users, and selectUser
        // puts their ids back into selectedIds.
        selectedIds.clear();
        orgAdapter.clearSelected();
        restoreSelection(unselectableIds, unselectableIds);
    }
    /**
     * 用户条目删除事件
     */
    @Override
    public void onRemove(Object gid) {
        // deselectUser reads only the gid, so a UserInfo holding just the gid is enough. The
        // following restoreSelection refetches the remaining users, and selectUser skips those
        // already selected.
        UserInfo ui = new UserInfo();
        ui.setGid((Long) gid);
        deselectUser(ui);
        restoreSelection(selectedIds, unselectableIds);
    }

    private void restoreSelection(ArrayList sIds, ArrayList unSelIds) {
        // Union without duplicates: selected [1,2] with unselectable [2,3] gives [1,2,3]. The
        // adapters are marked immediately, and the strip fills when getUsersByIds replies to
        // onFetchPrefixUserInfos.
        ArrayList selIds = new ArrayList();
        selIds.addAll(sIds);
        for (long unSelId : (ArrayList<Long>) unSelIds) {
            if (selIds.contains(unSelId) == false) {
                selIds.add(unSelId);
            }
        }
        orgAdapter.setSelectedIds(selIds);
        orgAdapter.addUnSelectableIds(unSelIds);
        searchAdapter.setSelectedIds(selIds);
        searchAdapter.addUnSelectableIds(unSelIds);
        ModelLocator.getModelMgr().getOrgModel().getUsersByIds(selIds, "onFetchPrefixUserInfos");
    }
    /**搜索完成事件
     * @param searchKey 搜索关键字
     * @param users 用户列表
     * @param needServerSearch 为 false 时本地缺少搜索索引库
     */
    @NotificationHandler(name = "SearchUsersCompleted")
    public void didSearchUserCompleted(String searchKey, List users,boolean needServerSearch) {
        // Results for a key other than the latest are dropped. When needServerSearch is false, the
        // empty view offers the index download. The first non-empty result for a key replaces the
        // list and records the key; a further one for the same key is appended. An empty result
        // clears the list only if no page for that key is shown yet.
        if (searchKey.equals(this.searchKey)) {
            if (!needServerSearch) {
                emptyIcon.setVisibility(View.VISIBLE);
                emptyIcon.setImageResource(R.drawable.a1000_016);
                downloadBtn.setVisibility(View.VISIBLE);
                downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.gotoDownload(OrgSelectorActivity.this, 1);
                    }
                });
                emptyTitle.setText("本地缺少搜索索引库，是否现在下载");
            }
            if (users != null && users.isEmpty() == false) {
                if (this.lastSearchKey.equals(searchKey) == false) {
                    searchAdapter.buildWithUsers(users);
                    this.lastSearchKey = searchKey;
                } else {
                    searchAdapter.buildWithMoreUsers(users);
                }
            } else {
                if (this.lastSearchKey.equals(searchKey) == false) {
                    searchAdapter.clearData();
                    searchAdapter.notifyDataSetChanged();
                }
                if(needServerSearch)
                    emptyTitle.setText("无结果");
            }
        }
    }
    /**
     *构建同级部门事件
     */
    @NotificationHandler(name = "kFetchEqualDeptInfo")
    void buildEqualDepts(OrgDeptInfo dept, List equalDepts) {
        // The switch appears only below the root, and its label changes only when the result is
        // for the department currently open.
        if (dept != null&&currentDeptId!=0) {
            switchMenu.setVisibility(View.VISIBLE);
            if (currentDeptId == dept.getDeptId()) {
                final String deptName = dept.getDeptName();
                currentDeptView.setText(deptName);
            }
        }
        this.equalDepts.clear();
        this.equalDepts.addAll(equalDepts);
        // Removes the department itself (by equals), so the popup lists only its siblings.
        this.equalDepts.remove(dept);
        deptAdapter.buildEqualDepts(this.equalDepts);
    }
    @NotificationHandler(name = "OutOfRange")
    void outOfRange(int selectedCount, int canSelectCount) {
        // Only the remaining allowance is shown; selectedCount is not used.
        showHint(String.format("超过人数上限\n当前还可选%d人", canSelectCount), false);
    }
    /**确定按钮点击事件*/
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returns every id in selectedIds, including unselectable ones restored at start.
            final Intent data = new Intent();
            data.putExtra("SELECTED_IDS", selectedIds);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 4098 reruns the current search from index 0.
        if(resultCode == RESULT_OK && requestCode == 4098){
            searchUsers(searchKey,0,pageSize);
        }
    }
}
