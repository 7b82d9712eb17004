/*
 * Shows the members of one chat session in a searchable list, loads them on a background task and
 * binds them on the main thread. handleIntent reads the session id, mode, menu label, size limit
 * and request code. loadDataAndBindListeners uses the request code to pick which gids to show,
 * turns them into sorted people items and hands them to bindListView, which builds the adapter and
 * the toolbar title. The options menu adds a search field whose text filters the list and, in
 * multi-select mode, a button that opens a member picker. Adding or removing members goes through
 * the session model, and its callbacks reload the list.
 */
package im.xinda.youdu.ui.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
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
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.adapter.SlidePeopleAdapter;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

public class SessionMembersDetailActivity extends BaseActivity {

    /**
     * Looked up synchronously at the start of each load, before the background task reads it, so
     * the task and bindListView always see a value for the current sessionId.
     */
    private SessionInfo session;
    private String sessionId;
    private ListView memberList;
    /**
     * Full sorted list from the latest load, replaced on the main thread after each load.
     * filterMembers reads it as its source and does not change it.
     */
    private List<UIPeopleInfo> allMembers;
    /**
     * Created once in initSecondaryIfOvermuch and cleared on each query. After the first query the
     * adapter displays this list instead of allMembers.
     */
    private List<UIPeopleInfo> filteredMembers;
    private SlidePeopleAdapter memberAdapter;
    private Context context = this;
    private AutoCompleteTextView searchInput;
    private int mode;// SINGLE_SELECT or MULTI_SELECT
    private String title;
    private boolean includeSelf = true;
    /**
     * Filled from the "select" extra only when the caller passes a maxSize.
     */
    private ArrayList selectedGids;
    /**
     * maxSize stays Integer.MAX_VALUE when the extra is absent. requestCode decides which gid
     * source the load reads.
     */
    private int maxSize, requestCode;
    private String menuName;
    private ColorGradButton actionButton;
    private MenuItem searchMenuItem;
    /**
     * Set by the search item's expand and collapse listener and read by onKeyDown to decide what
     * the back key does.
     */
    private boolean searchExpanded;

    /**
     * Chooses the menu resource in onCreateOptionsMenu. Only MULTI_SELECT adds the done button.
     */
    public static final int SINGLE_SELECT = 0;
    public static final int MULTI_SELECT = 1;

    /**
     * Passed to the member picker as its request code, and matched again in onActivityResult.
     */
    public static final int ADD_MEMBER = 8193;
    public static final int REMOVE_MEMBER = 8194;

    public static final int ADD_ADMIN = 8195;
    public static final int REMOVE_ADMIN = 8196;
    public static final int ADD_WHITELIST = 8197;
    public static final int REMOVE_WHITELIST = 8198;

    @Override
    public void initSecondaryIfOvermuch() {
        filteredMembers = new ArrayList<>();
        overridePendingTransition(R.anim.open_enter, R.anim.hold);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        sessionId = intent.getStringExtra("sessionId");
        mode = intent.getIntExtra("mode", SINGLE_SELECT);
        title = intent.getStringExtra("title");
        menuName = intent.getStringExtra("menuName");
        maxSize = intent.getIntExtra("maxSize", Integer.MAX_VALUE);
        requestCode = intent.getIntExtra("requestCode", 0);
        // The selected-gid extra is read only when a size limit was supplied.
        if (maxSize != Integer.MAX_VALUE) {
            selectedGids = (ArrayList) intent.getSerializableExtra("select");
            if (selectedGids.contains(YDLoginModel.getGid())) {
                includeSelf = true;
            }
        }
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = title;
        config.navigationIcon = NavigationIcon.CLOSE;
    }

    /**
     * Returns false so the touch is not consumed, and the list still scrolls and takes item taps
     * after the keyboard hides.
     */
    private boolean onListTouch(View view, MotionEvent motionEvent) {
        DisplayUtils.hideKeyboard(context, memberList);
        return false;
    }

    private void onRemoveMemberClick(String gid) {
        removeMember(gid);
    }

    private void onAddButtonClick(View view) {
        // Current members go to the picker as preselected gids. The ADD_MEMBER code routes the
        // picker's result back to onActivityResult.
        ArrayList<Long> selectGids = (ArrayList<Long>) session.getMember();
        AppNavigator.openSessionCreatorMax(context, selectGids, ADD_MEMBER,
                session);
    }

    private void signUserStates(List<UIPeopleInfo> list) {
        YDApiClient.INSTANCE.getModelManager().getStateModel().signUsersState(list);
    }

    /**
     * Expects an already lowercased query and matches it as a substring of each lowercased name.
     * For example, "li" matches "Li Wei". An empty query matches every name, so the whole list
     * comes back.
     */
    private void filterMembers(String query) {
        filteredMembers.clear();
        for (UIPeopleInfo me : allMembers) {
            String name = me.getName().toLowerCase(Locale.ROOT);
            if (name.contains(query)) {
                filteredMembers.add(me);
            }
        }
        // Points the adapter at the filtered list, so later refreshes show only the matches.
        memberAdapter.setItems(filteredMembers);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread after every load and builds a new adapter each time, so reloads
     * after an add or remove replace the old rows. With 12 members the title becomes the
     * session_members string followed by "(12)".
     */
    private void bindListView() {
        ToolbarConfig config = new ToolbarConfig();
        String title = getString(R.string.session_members) +
                "(" + allMembers.size() + ")";
        config.title = title;
        // initSetting copies this.title into the config, so the field must hold the counted title
        // before that call.
        this.title = title;
        config.navigationIcon = NavigationIcon.CLOSE;
        initSetting(config);
        setToolbar(title, config.navigationIcon);

        memberAdapter = new SlidePeopleAdapter(context, allMembers);
        long gid = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo()
                .getGid();
        // Delete controls appear only when the record is a session and the current account is one
        // of its admins.
        boolean showDelete = session.isSession() && session.isAdmin(gid);
        memberAdapter.setCanEdit(showDelete);
        memberAdapter.notifyDataSetChanged();

        memberList.setAdapter(memberAdapter);
        memberList.setDividerHeight(1);
        memberList.setOnTouchListener((view, motionEvent) -> {
            return onListTouch(view, motionEvent);
        });
        memberAdapter
                .setOnItemClickListener((data) -> {
                    onRemoveMemberClick(data);
                });

        // The state model receives a separate list that holds the same items.
        List<UIPeopleInfo> userStates = new ArrayList<>();
        for (UIPeopleInfo item : allMembers) {
            userStates.add(item);
        }
        signUserStates(userStates);
    }

    @NotificationHandler(name = "kExitSession")
    private void onExitSession(String sid) {
        if (sessionId.equals(sid)) {
            goBack();
        }
    }

    @NotificationHandler(name = "kStateDeptInfoNotification")
    private void onUserState(boolean isOnline, int clientType, List<Long> gids) {
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void closeActivityForNotification() {
        goBack();

    }

    @Override
    public void findViewsId() {
        memberList = (ListView) findViewById(R.id.member_list);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_session_members_detail;
    }

    /**
     * Closes the screen with the closing animation. The back key, the home button and both
     * notification handlers use it.
     */
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.close_exit);
    }

    @Override
    public void loadDataAndBindListeners() {
        session = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
        final List<UIPeopleInfo> loadedMembers = new ArrayList<>();
        TaskManager.getGlobalExecutor().post(new Task() {

            @Override
            public void run() {
                // REMOVE_MEMBER reads the announcement modifiers, REMOVE_ADMIN copies the admins,
                // REMOVE_WHITELIST takes the second part of the mute info or an empty list when
                // that is null, and any other code takes all members.
                List<Long> memberGids = null;
                if (requestCode == REMOVE_MEMBER) {
                    memberGids = YDApiClient.INSTANCE.getModelManager().getCollectionModel().syncGetAnnounceModifier(sessionId);
                } else if (requestCode == REMOVE_ADMIN) {
                    memberGids = new ArrayList<>(session.getAdmins());
                } else if (requestCode == REMOVE_WHITELIST) {
                    memberGids = (List<Long>) YDApiClient.INSTANCE.getModelManager().getSettingModel().getSessionMuteInfo(sessionId, -1L).second;
                    if (memberGids == null) {
                        memberGids = new ArrayList<>();
                    }
                } else {
                    memberGids = session.getMember();
                }

                // Removes repeated gids before the user lookup, so each person appears once.
                DisplayUtils.removeDuplicates(memberGids);
                long mygid = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid();
                List<UserInfo> users = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(memberGids);
                // Skips the current account when includeSelf is false, skips deleted users, and
                // skips every user for ADD_ADMIN, ADD_MEMBER and ADD_WHITELIST. For those three
                // codes the list is therefore empty.
                for (int i = 0; i < users.size(); i++) {
                    if (!includeSelf && users.get(i).getGid() == mygid) {
                        continue;
                    }
                    if (users.get(i).isDeleted()) {
                        continue;
                    }
                    if (requestCode == ADD_ADMIN || requestCode == ADD_MEMBER || requestCode == ADD_WHITELIST) {
                        continue;
                    }
                    UIPeopleInfo uiPeopleInfo = UIModel.toUIPeopleInfo(users.get(i));
                    // Initiator and admin badges are set only for real sessions. Every other item
                    // has both flags cleared explicitly.
                    if (session.isInitiator(uiPeopleInfo.getGid()) && session.isSession()) {
                        uiPeopleInfo.setInitiator(true);
                    } else {
                        uiPeopleInfo.setInitiator(false);
                    }

                    if (session.isAdmin(uiPeopleInfo.getGid()) && session.isSession()) {
                        uiPeopleInfo.setAdmin(true);
                    } else {
                        uiPeopleInfo.setAdmin(false);
                    }
                    uiPeopleInfo.setPinyin(DisplayUtils.getUpperCaseKey(uiPeopleInfo.getName()));
                    loadedMembers.add(uiPeopleInfo);
                }
                // Sorts on the background thread, using UIPeopleInfo's own ordering.
                Collections.sort(loadedMembers);

                Task task = new Task() {

                    @Override
                    public void run() {
                        allMembers = loadedMembers;
                        bindListView();
                    }
                };
                // Hands the result to the main thread, because bindListView touches views.
                TaskManager.getMainExecutor().post(task);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_MEMBER && resultCode == RESULT_OK) {
            ArrayList<Long> users = (ArrayList) data
                    .getSerializableExtra("SELECTED_GIDS");
            // An empty selection sends no update.
            if (!users.isEmpty()) {
                YDApiClient.INSTANCE.getModelManager().getSessionModel()
                        .pushUpdateMemberForAdd(sessionId, users,
                                new TaskCallback() {
                                    // The first part of the pair is a success flag and the second
                                    // an error code string. The list reloads even when the push
                                    // fails. Code "1001305" shows the rejection message, and any
                                    // other failure shows the add-failed message.
                                    public void handleResult(Pair result) {
                                        loadDataAndBindListeners();
                                        if (!((Boolean) result.first)) {
                                            if (result.second != null && ((String) result.second).equals("1001305")) {
                                                showAlertDialog(getString(R.string.member_update_rejected));
                                            } else {
                                                showAlertDialog(getString(R.string.add_member_failed));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFinished(Object result) {
                                        handleResult((Pair) result);
                                    }
                                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        int menuId;

        // Any mode other than MULTI_SELECT falls back to the search-only menu.
        switch (mode) {
            case MULTI_SELECT:
                menuId = R.menu.session_members_multi_select;
                break;
            case SINGLE_SELECT:
            default:
                menuId = R.menu.session_members_search;
                break;
        }
        getMenuInflater().inflate(menuId, menu);

        // Both menu resources must contain action_search, because it is used without a null check.
        searchMenuItem = menu.findItem(R.id.action_search);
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
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        ChatViewUtils.INSTANCE.styleSearchView(this, searchView);
        // Reaches into the SearchView for its text field and magnifier icon by their framework
        // ids, so onKeyDown can check the typed text.
        searchInput = (AutoCompleteTextView) searchView
                .findViewById(R.id.search_src_text);
        AppCompatImageView searchImage = searchView.findViewById(R.id.search_mag_icon);
        searchImage.setImageResource(R.drawable.ic_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because filtering already happened on each text
                // change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Lowercases here to meet filterMembers' expectation, and refilters on every
                // keystroke.
                filterMembers(newText.toLowerCase(Locale.ROOT));
                return true;
            }
        });

        // Only the multi-select menu has action_done. Its button shows the caller's menuName and
        // opens the member picker.
        if (mode == MULTI_SELECT) {
            View doneItem = menu.findItem(
                    R.id.action_done).getActionView();
            actionButton = doneItem
                    .findViewById(R.id.done_button);
            actionButton.setEnabled(true);
            actionButton.setText(menuName);
            actionButton.setOnClickListener((view) -> {
                onAddButtonClick(view);
            });
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchExpanded && searchMenuItem != null) {
                if (searchInput.getText().length() == 0) {
                    DisplayUtils.hideKeyboard(context, searchInput);
                    searchMenuItem.collapseActionView();
                } else {
                    goBack();
                }
            } else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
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

    /**
     * Long.valueOf throws NumberFormatException for a gid that is not numeric. The loading dialog
     * opens before the push and closes in the callback.
     */
    public void removeMember(final String gid) {
        showLoadingDialog(getString(R.string.removing_member));
        ArrayList<Long> users = new ArrayList<>();
        users.add(Long.valueOf(gid));
        YDApiClient.INSTANCE.getModelManager().getSessionModel()
                .pushUpdateMemberForRemove(sessionId, users,
                        new TaskCallback() {
                            public void handleResult(Pair result) {
                                // Reloads and closes the dialog whatever the outcome. A failure
                                // shows the rejection message.
                                loadDataAndBindListeners();
                                dismissLoadingDialog();
                                if (!((Boolean) result.first)) {
                                    if (result.second != null && ((String) result.second).equals("1001305")) {
                                        showAlertDialog(getString(R.string.member_update_rejected));
                                    } else {
                                        showAlertDialog(getString(R.string.member_update_rejected));
                                    }
                                }
                            }

                            @Override
                            public void onFinished(Object result) {
                                handleResult((Pair) result);
                            }
                        });

    }

    public void addMember() {
    }
}
