/*
 * Shows a session's people in a selectable list and returns the choice to the caller through
 * setResult. handleIntent reads the mode, limits, request code and already-selected ids.
 * loadDataAndBindListeners then builds the candidate list on a background executor, choosing the
 * source list by request code and dropping people who should not appear, and posts bindListView
 * back to the main executor. A toolbar search filters the bound list by name. The result is either
 * the picked ids on confirm in multi-select mode, or a fixed all-members entry from the header in
 * single-select mode, while exit-session and user-state notifications close or redraw the screen.
 */
package im.xinda.youdu.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UIPeopleInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.HttpRequestHelper;
import im.xinda.youdu.ui.adapter.SelectPeopleAdapter;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import im.xinda.youdu.R;

public class SessionMemberSelectorActivity extends BaseActivity {
    /**
     * Request codes compared with the "requestCode" extra. The REMOVE_ codes decide which list is
     * loaded, and the ADD_ codes drop session admins from the candidates.
     */
    public final static int ADD_MEMBER = 8193;
    public final static int REMOVE_MEMBER = 8194;
    public final static int ADD_ADMIN = 8195;
    public final static int REMOVE_ADMIN = 8196;
    public final static int ADD_WHITELIST = 8197;
    public final static int REMOVE_WHITELIST = 8198;

    private String sessionId;
    private String title;
    private int mode;
    private int maxSize;
    private String menuName;
    private int requestCode;
    private boolean showAll;

    private Context context = this;
    /**
     * Ids the caller marks as already selected, read only when a maxSize extra is given. They are
     * disabled in the adapter and added to the count on the confirm button.
     */
    private ArrayList selected;
    /**
     * Sorted candidate list filled by the background task; during a search the adapter is switched
     * to filteredMembers instead.
     */
    private List members;
    private List filteredMembers;

    private SelectPeopleAdapter adapter;
    private boolean searchExpanded;
    private MenuItem searchMenuItem;

    /**
     * In MULTI_SELECT the confirm action is shown and the adapter reports each selection change.
     */
    public static final int SINGLE_SELECT = 0;
    public static final int MULTI_SELECT = 1;
    private ListView listView;
    private LinearLayout headerView;
    private ColorGradButton confirmButton;
    /**
     * Set when the incoming selection contains the current user's gid; only then is the current
     * user kept in the candidate list.
     */
    private boolean selfSelected = false;
    private SessionInfo session;

    /**
     * 请求搜索
     */
    private AutoCompleteTextView searchInput;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first collapses an expanded search whose text is empty. Otherwise, including
            // when search text is present, it closes the screen with the slide-out animation, and
            // the key is consumed either way.
            if (searchExpanded && searchMenuItem != null && searchInput.getText().length() == 0) {
                DisplayUtils.hideKeyboard(context, searchInput);
                searchMenuItem.collapseActionView();
            } else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Header click in single-select mode returns gid 1 with the all_members label instead of a
     * single person.
     */
    private void onGroupSelected(View v) {
        Intent intent = new Intent();
        intent.putExtra("gid", 1L);
        intent.putExtra("name", getString(R.string.all_members));
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        goBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Only the multi-select menu contains the confirm action looked up below.
        getMenuInflater().inflate((mode == MULTI_SELECT) ?
                R.menu.search_member_confirm_menu : R.menu.search_member_menu, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        ChatViewUtils.INSTANCE.styleSearchView(this, searchView);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchExpanded = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchExpanded = false;
                return true;
            }
        });

        searchInput = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        AppCompatImageView iconClose = (AppCompatImageView) searchView.findViewById(R.id.search_mag_icon);
        iconClose.setImageResource(R.drawable.ic_search);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Lowercased with Locale.ROOT so the comparison in filterMembers uses the same
                // rules on both sides.
                filterMembers(newText.toLowerCase(Locale.ROOT));
                return true;
            }
        });

        if (mode == MULTI_SELECT) {
            MenuItem item = menu.findItem(R.id.action_confirm);
            View v = item.getActionView();
            confirmButton = (ColorGradButton) v.findViewById(R.id.confirm_button);
            // Starts disabled; updateButton enables it once the adapter holds at least one
            // selection.
            confirmButton.setEnabled(false);
            confirmButton.setText(menuName);
            confirmButton.setOnClickListener(SessionMemberSelectorActivity.this::onConfirmClick);
        }
        return true;
    }

    private void onConfirmClick(View v) {
        Intent intent = new Intent();
        // Returns only the ids picked on this screen under "select"; the ids passed in as already
        // selected are not added.
        intent.putExtra("select", (ArrayList) new ArrayList(adapter.getSelectedIds()));
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean handleIntent(Intent intent) {
        sessionId = intent.getStringExtra("sessionId");
        mode = intent.getIntExtra("mode", SINGLE_SELECT);
        title = intent.getStringExtra("title");
        showAll = intent.getBooleanExtra("showAll", false);
        menuName = intent.getStringExtra("menuName");
        maxSize = intent.getIntExtra("maxSize", Integer.MAX_VALUE);
        requestCode = intent.getIntExtra("requestCode", 0);
        // A missing maxSize leaves Integer.MAX_VALUE and the "select" extra is not read, so
        // selected stays null. When maxSize is given, the extra is expected to be present.
        if (maxSize != Integer.MAX_VALUE) {
            selected = (ArrayList) intent.getSerializableExtra("select");
            if (selected.contains(YDLoginModel.getGid())) {
                selfSelected = true;
            }
        }
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = title;
        config.navigationIcon = BaseActivity.NavigationIcon.CLOSE;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        // Allocated once here so filterMembers can clear and refill it on every keystroke.
        filteredMembers = new ArrayList();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    @Override
    public void findViewsId() {
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void onSelectionChanged(String id) {
        updateButton();
    }

    /**
     * Returns early when the confirm button does not exist, as in single-select mode or before the
     * menu is built. Enabling depends only on new picks, but the label counts both: 2 picked plus
     * 3 passed in gives "menuName(5)", while 0 picked plus 3 passed in shows "(3)" on a disabled
     * button.
     */
    public void updateButton() {
        if (confirmButton == null) {
            return;
        }
        int count = adapter.getSelectedIds().size();
        confirmButton.setEnabled(count > 0);
        int aleradySelectedCount = selected == null ? 0 : selected.size();
        count += aleradySelectedCount;
        String text = menuName + (count > 0 ? ("(" + count + ")") : "");
        confirmButton.setText(text);
    }


    private boolean onListTouched(View v, MotionEvent event) {
        DisplayUtils.hideKeyboard(context, listView);
        return false;
    }

    private void requestUsersState(List users) {
        YDApiClient.INSTANCE.getModelManager().getStateModel().signUsersState(users);
    }

    /**
     * The filter arrives already lowercased with Locale.ROOT, and names are lowercased the same
     * way. The "select all" header is shown only while the filter is empty.
     */
    private void filterMembers(String filter) {
        // The menu can exist before the background load has bound the adapter; typing then changes
        // nothing.
        if (adapter == null) {
            return;
        }
        filteredMembers.clear();
        for (UIPeopleInfo info : (List<UIPeopleInfo>) members) {
            if (info.getName().toLowerCase(Locale.ROOT).contains(filter)) {
                filteredMembers.add(info);
            }
        }
        if (headerView != null) {
            if (filter.length() == 0) {
                // Re-adds the header only when none is attached, so repeated empty filters do not
                // stack copies.
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView);
                }
            } else {
                listView.removeHeaderView(headerView);
            }
        }
        adapter.setItems(filteredMembers);
        adapter.notifyDataSetChanged();
    }

    private void bindListView() {
        // The select-all header exists only in single-select mode with showAll.
        if (mode == SINGLE_SELECT && showAll) {
            headerView = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.header_select_all, null);
            View v = headerView.findViewById(R.id.select_all_item);
            v.setOnClickListener(this::onGroupSelected);
            listView.addHeaderView(headerView);
        }

        adapter = new SelectPeopleAdapter(context, members);
        // selected is null when no maxSize extra was given.
        adapter.setDisabledIds(selected);

        adapter.setSelectMode(mode);
        adapter.setMaxCount(maxSize);
        if (mode == MULTI_SELECT) {
            adapter.setOnItemClickListener(SessionMemberSelectorActivity.this::onSelectionChanged);
        }
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        listView.setOnTouchListener(SessionMemberSelectorActivity.this::onListTouched);
        if (mode == MULTI_SELECT) {
            updateButton();
        }
        // Every listed person is passed to the state model; state notifications are handled by
        // onUserState, which redraws the rows.
        List userIds = new ArrayList();
        for (UIPeopleInfo info : (List<UIPeopleInfo>) members) {
            userIds.add(info);
        }
        requestUsersState(userIds);
    }

    @Override
    public void loadDataAndBindListeners() {
        // The session is looked up here on the main thread and then read by the worker task.
        session = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
        // The field is replaced before the task is posted. Inside the task a local members shadows
        // it, so the results are appended through SessionMemberSelectorActivity.this.members.
        members = new ArrayList();
        TaskManager.getGlobalExecutor().post((new Task() {

            @Override
            public void run() {
                List members = null;
                if (requestCode == REMOVE_MEMBER) {
                    members = YDApiClient.INSTANCE.getModelManager().getCollectionModel().syncGetAnnounceModifier(sessionId);
                } else if (requestCode == REMOVE_ADMIN) {
                    members = new ArrayList<Long>(session.getAdmins());
                } else if (requestCode == REMOVE_WHITELIST) {
                    // Uses the second value of the pair returned for this session, with null
                    // treated as an empty list.
                    members = (List) YDApiClient.INSTANCE.getModelManager().getSettingModel().getSessionMuteInfo(sessionId, -1L).second;
                    if (members == null) {
                        members = new ArrayList();
                    }
                } else {
                    members = session.getMember();
                }
                YDApiClient client = YDApiClient.INSTANCE;
                long gid = client.getModelManager().getYdAccountInfo().getGid();
                List<UserInfo> list = client.getModelManager().getOrgModel().findUserInfo(members);
                boolean hidePosition = client.getModelManager().getSettingModel().isHidePosition();

                // Entries are skipped in this order: the current user unless selfSelected, deleted
                // users, admins for the ADD_ codes, and admins for request code 4102 when the
                // current user is not the session initiator.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getGid() == gid && !selfSelected) {
                        continue;
                    } else if (list.get(i).isDeleted()) {
                        continue;
                    } else if ((requestCode == ADD_ADMIN
                            || requestCode == ADD_MEMBER
                            || requestCode == ADD_WHITELIST)
                            && session.isAdmin(list.get(i).getGid())) {
                        continue;
                    } else if (requestCode == 4102
                            && !session.isInitiator(gid)
                            && session.isAdmin(list.get(i).getGid())) {
                        continue;
                    }

                    UIPeopleInfo data = UIModel.toUIPeopleInfo(list.get(i));
                    if (hidePosition) {
                        data.setJob("");
                    }
                    // Pinyin is stored on each entry before the list is sorted by the entries'
                    // natural order.
                    data.setPinyin(HttpRequestHelper.toPinyin(data.getName()));
                    SessionMemberSelectorActivity.this.members.add(data);

                }
                Collections.sort(SessionMemberSelectorActivity.this.members);
                // The list view and adapter are bound only on the main executor.
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        bindListView();
                    }
                });
            }
        }));
    }

    /**
     * Finishes with a slide-out to the bottom, pairing with the slide-in set in
     * initSecondaryIfOvermuch.
     */
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_session_member_selector;
    }


    @Override
    public void closeActivityForNotification() {
        goBack();
    }

    @NotificationHandler(name = "kExitSession")
    private void onExitSession(String sessionId) {
        // Ignores exits from other sessions.
        if (!this.sessionId.equals(sessionId)) {
            return;
        }
        goBack();
    }

    @NotificationHandler(name = "kStateDeptInfoNotification")
    private void onUserState(boolean succ, int mode, List<Long> results) {
        // The notification's arguments are not read; the rows are redrawn so the displayed state
        // updates.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
