package im.xinda.youdu.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.DeptItem;
import im.xinda.youdu.adapter.DeptListAdapter;
import im.xinda.youdu.adapter.DeptSelectListener;
import im.xinda.youdu.datastructure.tables.OrgDeptInfo;
import im.xinda.youdu.datastructure.tables.SessionInfo;
import im.xinda.youdu.datastructure.tables.UserInfo;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.navigation.Navigator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.HeadImages;
import im.xinda.youdu.widget.CustomHorizontalScrollView;
import im.xinda.youdu.widget.LoadingDialog;
import im.xinda.youdu.widget.OnRemoveAllListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 常用部门activity.用于选择和编辑
 */
public class FreqDeptsActivity extends BaseActivity implements com.a.a.e, DeptSelectListener, OnRemoveAllListener {

	private ListView listView;
	private LoadingDialog loadingDialog;
	/**
	 * Read from the strSelectMode extra; when false, the selection bar and its divider are hidden.
	 */
	boolean selectMode = false;
	/**
	 * Gids counted as selected, including ones that cannot be unselected; its size is the number
	 * on the confirm button.
	 */
	ArrayList<Long> selectedIds = new ArrayList<Long>();
	/**
	 * Gids shown as selected in the list that never get a chip in the selection bar.
	 */
	ArrayList<Long> unselectableIds = new ArrayList<Long>();
	private int requestMode = 4102;
	private final int initialMode = 0;

	private CustomHorizontalScrollView selectedContainer;
	private Button confirmButton;
	private List<OrgDeptInfo> freqDepts;
	DeptListAdapter deptAdapter;
	View emptyView;

	@Override
	public void setContentView() {
		setTheme(R.style.ActionSheetStyleiOS7);
		setContentView(R.layout.freq_depts_selector);
	}

	@Override
	public String getTag() {
		return "FreqDeptsActivity";
	}

	@Override
	public void setToolbar() {
		if (requestMode != 4099) {
			setToolbar(getResources().getString(R.string.freq_depts), NavigationIcon.BACK);
		} else {
			setToolbar(getResources().getString(R.string.invite), NavigationIcon.BACK);
		}
	}

	@Override
	public void findViewIds() {
		// 0 is View.VISIBLE, so the selection bar stays visible unless selectMode is off.
		int flag = 0;
		selectMode = getIntent().getBooleanExtra("strSelectMode", false);
		requestMode = getIntent().getIntExtra("requestMode", 4102);

		listView = (ListView) findViewById(R.id.listview);
		emptyView = LayoutInflater.from(this).inflate(R.layout.emptyview_nocontent, null);
		emptyView.setVisibility(View.GONE);
		ImageView empty_ic = (ImageView) emptyView.findViewById(R.id.listview_empty_ic);
		empty_ic.setImageDrawable(getResources().getDrawable(R.drawable.empty_org));
		TextView msg = (TextView) emptyView.findViewById(R.id.listview_empty_tip);
		msg.setText(getString(R.string.empty_add_department));
		// The empty view covers the whole content area and stays hidden until onFetchFreqDepts
		// receives no departments.
		addContentView(emptyView, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		if (!selectMode) {
			flag = View.GONE;
		}
		findViewById(R.id.containerDivider).setVisibility(flag);
		selectedContainer = (CustomHorizontalScrollView) findViewById(R.id.selectedContainer);
		selectedContainer.setOnRemoveAllListener(this);
		findViewById(R.id.llContainer).setVisibility(flag);
		confirmButton = (Button) findViewById(R.id.confirmBtn);
		confirmButton.setOnClickListener(confirmClickListener);
		
	}

	@Override
	public void bindDataAndSetListeners() {
		requestMode = getIntent().getIntExtra("requestMode", 4102);
		loadingDialog = new LoadingDialog(this);
		deptAdapter = new DeptListAdapter(this, this, false);
		deptAdapter.setmIsSelectorMode(selectMode);
		listView.setAdapter(deptAdapter);
		listView.setOnItemLongClickListener(new DeptLongClickListener(this));
		showProgressbar();
		// The progress bar shown above is stopped in onFetchFreqDepts when FETCH_FREQ_DEPTS
		// arrives.
		ModelLocator.getModelMgr().getCollectionModel().fetchDepartments();
	}

	@Override
	public void setPart() {
		@SuppressWarnings("unchecked")
		ArrayList<Long> selectedIdes = (ArrayList<Long>) getIntent().getSerializableExtra("SELECTED_IDS");
		@SuppressWarnings("unchecked")
		ArrayList<Long> unselectAbleIds = (ArrayList<Long>) getIntent().getSerializableExtra("UNSELECTABLEIDS");
		// Preselection happens only when the intent carries both lists; the unselectable ids are
		// kept so later merges and chip creation can treat them apart.
		if (unselectAbleIds != null && selectedIdes != null) {
			unselectableIds.addAll(unselectAbleIds);
			mergeSelection(selectedIdes, unselectAbleIds);
		}

	}

	/** 预选用户 加载显示 **/
	@SuppressWarnings("unchecked")
	@NotificationHandler(name = "onFetchPrefixUserInfos")
	public void onFetchPrefixUserInfos(ArrayList<UserInfo> users) {
		for (UserInfo userInfo : users) {
			addSelectedUser(userInfo);
		}

	}

	private void addSelectedUser(UserInfo userInfo) {
		// Duplicates are ignored. An unselectable id is still added to selectedIds but returns
		// before a chip is added and before the button text is refreshed. Example: fetching users
		// 7 and 9, with 9 unselectable, leaves selectedIds [7, 9] and one chip.
		if (!selectedIds.contains(userInfo.getGid())) {
			selectedIds.add(userInfo.getGid());
			if(unselectableIds.contains(userInfo.getGid())){
				return;
			}
			selectedContainer.addNewItem(userInfo.getGid(), HeadImages.getHead(userInfo.getGender() == 0, userInfo.getGid()), ChatMsgConverter.getOrgDisplayName(userInfo));
		}
		initToolbarViews();
	}
	private void removeSelectedUser(UserInfo userInfo) {
		// Drops the id and its chip; the button text is refreshed whether or not the id was
		// present.
		if (selectedIds.contains(userInfo.getGid())) {
			selectedIds.remove(userInfo.getGid());
			selectedContainer.deleteOldItem(userInfo.getGid());
		}	
		initToolbarViews();
	}

	private void initToolbarViews() {
		// Shows the selected count, for example 确定(3) for three ids.
		confirmButton.setText(String.format("确定(%d)", selectedIds.size()));
	}

	@Override
	public void selectDept(OrgDeptInfo dept) {

	}

	@Override
	public void selectSecondDept(OrgDeptInfo dept) {
		// Asks the org model to build the member list of the chosen department.
		ModelLocator.getModelMgr().getOrgModel().buildDeptList(dept.getDeptId());
	}

	@Override
	public void selectUserInfo(UserInfo userInfo) {
		addSelectedUser(userInfo);
	}

	@Override
	public void unSelectUserInfo(UserInfo userInfo) {
		removeSelectedUser(userInfo);
	}

	/** 查询常用部门-回调 **/
	@NotificationHandler(name = "FETCH_FREQ_DEPTS")
	void onFetchFreqDepts(List<OrgDeptInfo> deptInfos) {
		stopProgressbar();
		if (deptInfos != null) {
			freqDepts = deptInfos;
			// Clearing the root department returns the adapter to the top-level frequent list
			// before it is rebuilt.
			deptAdapter.setRootDept(null);
			deptAdapter.buildWithDepts(freqDepts);
		}
		// A null result leaves the previous list in the adapter but still shows the empty view.
		if (deptInfos == null || deptInfos.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onRemoveAll() {
		// Clears everything, then merges the empty list with unselectableIds so those stay
		// selected in the adapter. Their users are fetched again under onFetchPrefixUserInfos,
		// which adds their ids back to selectedIds without chips.
		selectedIds.clear();
		deptAdapter.clearSelected();
		mergeSelection(selectedIds, unselectableIds);
		initToolbarViews();
	}

	@Override
	public void onRemove(Object eleId) {
		// removeSelectedUser looks only at the gid, so a UserInfo holding just the removed chip's
		// id is enough.
		UserInfo userInfo = new UserInfo();
		userInfo.setGid((Long)eleId);
		removeSelectedUser(userInfo);
		// Pushes the reduced selection, plus the unselectable ids, back to the adapter so its rows
		// update.
		mergeSelection(selectedIds, unselectableIds);
	}

	@NotificationHandler(name = "kBuildDeptSuccess")
	void onBuildSuccess(OrgDeptInfo dept) {
		deptAdapter.rebuildOrg(dept, false);
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// The back-to-top menu is inflated whenever the adapter reports a root department; the
		// root is null on the top-level list that onFetchFreqDepts and actionHome set.
		if (deptAdapter.getRootDept() != null
				|| (deptAdapter.getRootDept() != null && !isFreqDept(deptAdapter
						.getRootDept().getParentId()))) {
			getMenuInflater().inflate(R.menu.menu_org_back, menu);

		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent data = new Intent();
			// The home button also returns the current selection, under RESULT_CANCELED.
			data.putExtra("SELECTED_IDS", selectedIds);
			setResult(RESULT_CANCELED, data);
			finish();
			break;
		case R.id.actionHome:
			// From inside a department, returns to the top-level frequent list.
			if (deptAdapter.getRootDept() != null) {
				deptAdapter.setRootDept(null);
				deptAdapter.buildWithDepts(freqDepts);
			}
			break;
		}
		// The menu is re-evaluated after every item, so the back option goes away once the root
		// department is cleared.
		supportInvalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

	private boolean isFreqDept(long deptId) {
		// Linear scan of the frequent list by department id.
		for (OrgDeptInfo dept : freqDepts) {
			if (dept.getDeptId() == deptId) {
				return true;
			}
		}
		return false;

	}

	@NotificationHandler(name = "kFetchParentDeptInfo")
	void onFetchParentDeptInfo(OrgDeptInfo dept) {
		ModelLocator.getModelMgr().getOrgModel().buildDeptList(dept.getDeptId());

	}

	@NotificationHandler(name = "REMOVE_FREQ_DEPTS_RESULT")
	void onRemFreqResult(long deptId, boolean success) {
		if (success) {
			// Removes every entry with that id through the iterator, which avoids
			// ConcurrentModificationException, then rebuilds the adapter from the shorter list.
			for (Iterator<OrgDeptInfo> iterator = freqDepts.iterator(); iterator.hasNext();) {
				if (iterator.next().getDeptId() == deptId) {
					iterator.remove();
				}
			}
			deptAdapter.buildWithDepts(freqDepts);
			showHint("删除常用部门成功");
		} else {
			showHint("删除常用部门失败，请检查网络", false);
		}
	}

	/**
	 * Builds the union of both lists, selected ids first, then unselectable ids not already
	 * present: [1, 2] and [2, 3] give [1, 2, 3]. The adapter gets the union and the unselectable
	 * ids, and the users for the union are requested with onFetchPrefixUserInfos as the
	 * notification name.
	 */
	private void mergeSelection(ArrayList<Long> selectedIdes,ArrayList<Long> unSelectableUserId){
		// 将选中的与不可选中的融合
		ArrayList<Long> selectedUserIds=new ArrayList<Long>();
		selectedUserIds.addAll(selectedIdes);
		for(long id:unSelectableUserId){
			if(!selectedUserIds.contains(id)){
				selectedUserIds.add(id);
			}
		}
		deptAdapter.setSelectedIds(selectedUserIds);
		deptAdapter.addUnSelectableIds(unSelectableUserId);
		ModelLocator.getModelMgr().getOrgModel().getUsersByIds(selectedUserIds, "onFetchPrefixUserInfos");
	}

	@Override
	public void onDismiss(com.a.a.a actionSheet, boolean byclick) {
		
	}

	int selectedItemPosition = 0;

	@Override
	public void onOtherButtonClick(com.a.a.a actionSheet, int index) {
		// Acts on the item at selectedItemPosition, which must be a DeptItem. Index 0 starts a
		// session for that department, index 1 removes it from the frequent list, and any other
		// index does nothing.
		final Object item = deptAdapter.getItem(selectedItemPosition);
		OrgDeptInfo org = ((DeptItem) item).getDeptInfo();
		final long deptid = ((DeptItem) item).getDeptInfo().getDeptId();
		switch (index) { 
		case 0:
			ModelLocator.getModelMgr().getSessionModel().createSessionByDept(org);
			break;
		case 1:
			ModelLocator.getModelMgr().getCollectionModel().removeDepartments(deptid);
			break;
		default:
			break;
		}
	}

	View.OnClickListener confirmClickListener = new ConfirmClickListener(this);

	@NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
	public void onCreateMultipleSessionSuccess(boolean result, SessionInfo session) {
		// Dismisses the loading dialog and opens the new chat on success; a false result or a null
		// session shows a hint instead.
		loadingDialog.dismiss();
		if (result && session != null) {
			Navigator.gotoChat(this, session.getSessionId());
		} else {
			showHint("创建失败," + getResources().getString(R.string.server_conect_error), false);
		}

	}

	@NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
	public void onCreateSingleSessionSuccess(boolean result, SessionInfo session) {
		// Same handling as onCreateMultipleSessionSuccess, for the single-session notification.
		loadingDialog.dismiss();
		if (result && session != null) {
			Navigator.gotoChat(this, session.getSessionId());
		} else {
			showHint("创建失败," + getResources().getString(R.string.server_conect_error), false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handlers are registered only between onResume and onPause, so notifications posted while
		// the activity is paused are not handled here.
		NotificationCenter.scanHandlers(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotificationCenter.clearHandlers(this);
	}

}
