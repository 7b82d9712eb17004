/*
 * Runs a single-choice list whose behaviour is picked by the "type" extra, an ordinal of
 * RADIO_TYPE. In default mode a pick is returned as the result position. In announcement mode the
 * choice shows or hides a member list of users allowed to edit announcements; those users are
 * added or removed through a member selector, and the results are saved to the collection model.
 * Admin mode lists session admins and adds or removes them through the session model. Space mode
 * turns the upload right on or off. Gender and language modes save through a menu button. The
 * cached sessionInfo is shared by these paths and refreshed or changed as results arrive.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.chat.view.AppNavigator;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UIPeopleInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.ui.adapter.ChatMemberAdapter;
import im.xinda.youdu.ui.adapter.SingleChoiceAdapter;
import im.xinda.youdu.ui.decorations.ListGroupDecoration;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import im.xinda.youdu.R;

public class RadioListActivity extends BaseActivity implements ChatMemberAdapter.MemberLayoutListener {

    private Context context;

    private ListView listView;
    private RecyclerView memberList;
    private SingleChoiceAdapter radioAdapter;
    private ChatMemberAdapter memberAdapter;
    /**
     * Callers pass the ordinal rather than the constant, so the order of these values is part of
     * the intent contract; reordering them changes every screen's behaviour.
     */
    public static enum RADIO_TYPE {
        TYPE_DEFAULT,
        TYPE_GENDER,
        TYPE_LANGUAGE,
        TYPE_ANNOUNCEMENT,
        TYPE_ADMINS,
        TYPE_SPACE
    }

    /**
     * The initially selected option index from the intent, defaulting to 0.
     */
    private int position;
    private ArrayList initialList;
    private String title;

    private String sessionId;
    private int type;
    /**
     * The cached session, loaded on different paths depending on type. Admin handling changes it
     * in place, and a successful right update reloads it.
     */
    private SessionInfo sessionInfo;


    public RadioListActivity() {
        context = this;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        position = intent.getIntExtra("position", 0);
        initialList = (ArrayList) intent.getSerializableExtra("list");
        sessionId = intent.getStringExtra("sessionId");
        title = intent.getStringExtra("title");
        // A missing extra falls back to the default single-choice behaviour.
        type = intent.getIntExtra("type", RADIO_TYPE.TYPE_DEFAULT.ordinal());
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_radio_list;
    }

    @Override
    public void findViewsId() {
        listView = findViewById(R.id.radio_list);
        memberList = findViewById(R.id.member_list);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = title;
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        // An adapter is built for every type, but gender and language get no click listener. Their
        // selection is read only when the save button is pressed.
        radioAdapter = new SingleChoiceAdapter(this, initialList, position);

        if (type == RADIO_TYPE.TYPE_DEFAULT.ordinal()) {

            radioAdapter.setOnItemClickListener((String condition) -> {
                onSelectionSaved(condition);
            });

        } else if (type == RADIO_TYPE.TYPE_ANNOUNCEMENT.ordinal()) {
            loadAnnouncementMembers(sessionId);
            radioAdapter.setOnItemClickListener((String condition) -> {
                onAnnouncementToggled(condition);
            });

            // Sets the initial member-list visibility from the starting position; for example, 0
            // becomes "0" and hides the list.
            updateListVisibility(position + "");
        } else if (type == RADIO_TYPE.TYPE_ADMINS.ordinal()) {
            // Admin mode attaches no click listener; the radio choice has no effect, and only the
            // member list matters.
            loadAdmins(sessionId);
        } else if (type == RADIO_TYPE.TYPE_SPACE.ordinal()) {
            // Loaded up front so updateUploadRight can compare the current rights.
            sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
            radioAdapter.setOnItemClickListener((String condition) -> {
                onSpaceRightToggled(condition);
            });
        }

        listView.setAdapter(radioAdapter);
    }

    private void onSelectionSaved(String condition) {

        // save
        onSave();
    }

    private void onAnnouncementToggled(String condition) {
        updateListVisibility(condition);
    }

    private void onSpaceRightToggled(String condition) {
        updateUploadRight(condition);
    }

    /**
     * Reachable only from the menu save button, which exists only for types outside the four
     * handled in loadDataAndBindListeners. Of those types, only gender and language send a
     * request.
     */
    private void onConfirmClicked(View view) {
        showLoadingDialog(getString(R.string.saving));
        if (type == RADIO_TYPE.TYPE_GENDER.ordinal()) {
            updateGender();
        } else if (type == RADIO_TYPE.TYPE_LANGUAGE.ordinal()) {
            updateLanguage();
        }
    }

    private void handleLocaleUpdated(Boolean isSuccess) {
        dismissLoadingDialog();
        if (isSuccess) {
            // On success the screen is closed and MainActivity is started with NEW_TASK and
            // CLEAR_TASK, which replaces the whole back stack.
            finish();
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            showAlertDialog(getString(R.string.set_language_failed));
        }
    }

    private void handleUpdateResult(Integer code) {
        dismissLoadingDialog();
        // Success reports RESULT_OK and closes the screen. Listed codes get their own messages,
        // and any other code is formatted with the screen title.
        if (code == 0) {
            setResult(RESULT_OK);
            finish();
        } else if (code == 1045) {
            showAlertDialog(getString(R.string.update_user_info_error_1045));
        } else if (code == 1044) {
            showAlertDialog(getString(R.string.error_1044_format,getString(R.string.modify_user_info)));
        } else if (code == 404) {
            showAlertDialog(getString(R.string.error_404));
        } else { // 未知错误

            showAlertDialog(getString(R.string.update_failed_code,title,code + ""));
        }
    }

    private void updateLanguage() {
        final int changedPosition = radioAdapter.getSelectedPosition();
        Locale user = Locale.SIMPLIFIED_CHINESE;
        // Maps position 0 to simplified Chinese, 1 to the Hong Kong locale and 2 to US English.
        // Any other position keeps the simplified Chinese default, so the option order passed in
        // must match this mapping.
        if (changedPosition == 0) {
            user = Locale.SIMPLIFIED_CHINESE;
        } else if (changedPosition == 2) {
            user = Locale.US;
        } else if (changedPosition == 1) {
            user = LanguageUtil.hongKongLocale;
        }

        YDApiClient.INSTANCE.getModelManager().getSettingModel().setLocale(user,
                (Boolean isSuccess) -> {
                    handleLocaleUpdated(isSuccess);
                });
    }

    private void updateGender() {
        final int changedPosition = radioAdapter.getSelectedPosition();
        JSONObject object = new JSONObject();
        object.put("gid",YDLoginModel.getGid());
        // The gender value sent is the raw selected index, so the second option sends
        // {"gender":1}. The order of the list therefore defines the stored values.
        object.put("gender",changedPosition);

        YDApiClient.INSTANCE.getModelManager().getOrgModel()
                .updateUserInfo(object,(Integer code) -> {
                    handleUpdateResult(code);
                });

    }

    private void updateListVisibility(String condition) {
        // "0" is the first option; any other condition string shows the member list.
        if ("0".equals(condition)) {
            memberList.setVisibility(View.GONE);
        } else {
            memberList.setVisibility(View.VISIBLE);
        }
    }

    private void updateUploadRight(String condition) {
        // The old right is rebuilt from the edit, add and exit flags only, and the upload flag is
        // then set separately below.
        final int oldRight = SessionInfo.createRight(sessionInfo.canEdit(),sessionInfo.canAdd(),sessionInfo.canExit());
        final boolean isUploadContained = sessionInfo.canUpload();
        // Captured before the asynchronous call so a failure can flip the selection back: 0
        // becomes 1, and any other index becomes 0.
        final int selectedPosition = radioAdapter.getSelectedPosition();
        // No request is sent when upload is allowed and "0" is chosen, or when it is not allowed
        // and "1" is chosen.
        if ((isUploadContained && "0".equals(condition))
                || (!isUploadContained && "1".equals(condition))) {
            return;
        }

        int right;
        if ("0".equals(condition)) {
            right = SessionInfo.createRightAddUpload(oldRight, false);
        } else {
            right = SessionInfo.createRightAddUpload(oldRight, true);
        }

        YDApiClient.INSTANCE.getModelManager().getSessionModel().updateRight(sessionId, right,
                (Pair<Boolean, String> result) -> {
                    if (!result.first) {
                        showAlertDialogForOperation(getString(R.string.modify_right_failed),result.second);

                        radioAdapter.setSelectedPosition(selectedPosition == 0 ? 1 : 0);
                    } else {

                        // After success the session is re-read so the next comparison uses the
                        // updated rights, and "kUpdateRightSession" is posted for other listeners.
                        sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
                        NotificationCenter.post("kUpdateRightSession");
                    }
                });

    }

    private void loadAnnouncementMembers(String sessionId) {
        // The gids allowed to modify announcements arrive through a callback and are then turned
        // into member rows.
        YDApiClient.INSTANCE.getModelManager().getCollectionModel().getAnnounceModifier(sessionId,
                (List<Long> result) -> {
                    handleMembers(result);
                });
    }

    private void handleMembers(List result) {
        final List uiInfos = loadMembersOfSession(result, sessionId);

        showMembers(uiInfos);
    }

    private void loadAdmins(final String sessionId) {
        // The session lookup and user lookups run on the global executor. Only the final
        // showMembers is posted back to the main executor, because Android views must be touched
        // on the main thread.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
                // The admin set is copied into a list because toUiMembers takes a List.
                final List uiInfos = toUiMembers(new ArrayList(sessionInfo.getAdmins()));

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        showMembers(uiInfos);
                    }
                });
            }
        });
    }

    private List loadMembersOfSession(List gids, String sessionId) {

        sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
        return toUiMembers(gids);
    }

    /**
     * A null input gives an empty list. Outside admin mode, users who are session admins are
     * skipped, so for announcement gids [A, B] where A is an admin only B is shown. This depends
     * on sessionInfo already being loaded.
     */
    private List toUiMembers(List members) {
        List list = new ArrayList();
        if (members != null) {
            List<UserInfo> users = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(members);
            for (UserInfo user : users) {

                // outside the admin list, admins are left out
                if (type != RADIO_TYPE.TYPE_ADMINS.ordinal() && sessionInfo.isAdmin(user.getGid())) {
                    continue;
                }
                list.add(UIModel.toUIPeopleInfo(user));
            }
        }

        return list;
    }

    private void showMembers(List uiInfos) {
        setupMemberAdapter(uiInfos);
    }

    private void setupMemberAdapter(List uiInfos) {
        // A new adapter is built on every call, with buttons hidden, rows indented and this
        // activity as the add and remove listener.
        memberAdapter = new ChatMemberAdapter(this, uiInfos);

        memberList.setLayoutManager(new LinearLayoutManager(context));
        memberList.setHasFixedSize(true);
        // The count check keeps repeated calls from stacking more than one group decoration on the
        // list.
        if (memberList.getItemDecorationCount() == 0) {
            memberList.addItemDecoration(new ListGroupDecoration());
        }
        memberAdapter.setListener(this);
        memberAdapter.setHideButtons(true);
        memberAdapter.setIndented(true);
        memberList.setAdapter(memberAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled selector results are ignored. The request codes match the ones chosen in
        // onAddMember and onRemoveMember.
        if (resultCode != RESULT_OK) {

            return;
        }

        ArrayList selectedList;
        ArrayList selectedGids;
        switch (requestCode) {
            // Newly selected gids are appended to the ones already shown without removing
            // duplicates. The combined list is displayed and saved as the new modifier list.
            case 8193:
                selectedList = (ArrayList)data.getSerializableExtra("select");
                selectedGids = this.getSelectedGids();

                selectedList.addAll(selectedGids);

                List uiInfos = toUiMembers(selectedList);

                showMembers(uiInfos);

                saveAnnouncementModifiers(selectedList);
                break;
            case 8194:
                selectedList = (ArrayList)data.getSerializableExtra("select");
                selectedGids = this.getSelectedGids();

                // Iterates backwards so that removing by index does not shift entries that have
                // not been checked yet.
                for (int index = selectedGids.size() - 1; index >= 0; index--) {
                    if (selectedList.contains(selectedGids.get(index))) {
                        selectedGids.remove(index);
                    }
                }

                List remainMembers = toUiMembers(selectedGids);

                showMembers(remainMembers);
                saveAnnouncementModifiers(selectedGids);

                // Once no modifiers remain, the selection goes back to the first option and the
                // list is hidden, matching the "0" state.
                if (selectedGids.size() == 0) {
                    radioAdapter.setSelectedPosition(0);
                    updateListVisibility("0");
                }
                break;
            case 8195:
                selectedList = (ArrayList)data.getSerializableExtra("select");
                // The local admin set is updated before the request; the list is redrawn only in
                // handleAdminResult when the call succeeds.
                sessionInfo.getAdmins().addAll(selectedList);
                YDApiClient.INSTANCE.getModelManager().getSessionModel().addAdminList(sessionId, selectedList,
                        (Pair<Boolean, String> result) -> {
                            handleAdminResult(result);
                        });

                break;
            case 8196:
                selectedList = (ArrayList)data.getSerializableExtra("select");
                sessionInfo.getAdmins().removeAll(selectedList);
                Set admins = sessionInfo.getAdmins();
                for (int index = 0; index < selectedList.size(); index++) {
                    admins.remove(selectedList.get(index));
                }

                // The trimmed admin set is written back to sessionInfo as a JSON string before the
                // server call.
                sessionInfo.setAdminList(JSON.toJSONString(admins));
                YDApiClient.INSTANCE.getModelManager().getSessionModel().delAdminList(sessionId, selectedList,
                        (Pair<Boolean, String> result) -> {
                            handleAdminDeleteResult(result);
                        });

                break;
        }
    }

    private void handleAdminDeleteResult(Pair<Boolean, String> result) {
        // Failure shows the server's message under the remove-admin heading, and success redraws
        // the list from the local admin set.
        if (!result.first) {

            showAlertDialogForOperation(getString(R.string.remove_admin),result.second);
        } else {
            List adminMembers = toUiMembers(new ArrayList(sessionInfo.getAdmins()));
            showMembers(adminMembers);
        }
    }

    private void handleAdminResult(Pair<Boolean, String> result) {
        // Failure shows the server's message under the add-admin heading, and success redraws the
        // list from the local admin set, which already includes the additions.
        if (!result.first) {

            showAlertDialogForOperation(getString(R.string.add_admin),result.second);
        } else {
            List adminMembers = toUiMembers(new ArrayList(sessionInfo.getAdmins()));
            showMembers(adminMembers);
        }
    }

    private void saveAnnouncementModifiers(ArrayList selectedGids) {

        // Dismisses any loading dialog, then saves the list without waiting for a result.
        dismissLoadingDialog();

        YDApiClient.INSTANCE.getModelManager().getCollectionModel().setAnnouncementModifiers(sessionId,selectedGids);
    }

    private ArrayList getSelectedGids() {
        ArrayList gids = new ArrayList();

        // Returns an empty list until a member adapter exists, for example before the asynchronous
        // member load finishes.
        if (memberAdapter != null && memberAdapter.getMembers() != null) {
            List uiItems = memberAdapter.getMembers();
            for (int index = 0; index < uiItems.size(); index++) {
                gids.add(((UIPeopleInfo)uiItems.get(index)).getGid());
            }
        }

        return gids;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only types outside default, announcement, admins and space get the save button, which
        // leaves gender and language.
        if (type != RADIO_TYPE.TYPE_DEFAULT.ordinal() && type != RADIO_TYPE.TYPE_ANNOUNCEMENT.ordinal()
                && type != RADIO_TYPE.TYPE_ADMINS.ordinal() && type != RADIO_TYPE.TYPE_SPACE.ordinal()) {
            getMenuInflater().inflate(R.menu.menu_action_button, menu);
            final ColorGradButton saveButton = (ColorGradButton) menu.findItem(R.id.menu_action).getActionView().findViewById(R.id.action_button);
            saveButton.setText(getString(R.string.save));
            saveButton.setEnabled(true);
            saveButton.setOnClickListener((View view) -> {
                onConfirmClicked(view);
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause, not only on exit, so keeping the first option selected always
        // clears the modifier list on the server side.
        if (type == RADIO_TYPE.TYPE_ANNOUNCEMENT.ordinal() && radioAdapter.getSelectedPosition() == 0) {
            // first option selected: clear the modifier list
            YDApiClient.INSTANCE.getModelManager().getCollectionModel().setAnnouncementModifiers(sessionId, new ArrayList());
        }
    }

    public void onSave() {
        Intent data = new Intent();
        // Reports the selected index as "position" with RESULT_OK. The screen closes only when the
        // title equals the close_on_save_title string; otherwise it stays open with the result
        // already set.
        data.putExtra("position", radioAdapter.getSelectedPosition());
        setResult(RESULT_OK, data);

        if (title.equals(getString(R.string.close_on_save_title))) {
            finish();
        }
    }

    @Override
    public boolean removable() {
        // Removal is offered only while at least one member is shown.
        return getSelectedGids().size() > 0;
    }

    @Override
    public boolean addable() {
        return true;
    }

    @Override
    public boolean canShowMemberLayout() {
        return true;
    }

    @Override
    public void onAddMember() {

        String title = getString(R.string.add_member);
        if (type == RADIO_TYPE.TYPE_ADMINS.ordinal()) {
            title = getString(R.string.add_admin);
        }
        // Announcement mode uses request 8193 and every other type uses 8195. The currently shown
        // gids are passed to the selector.
        AppNavigator.openSessionMemberSelectorWithList(this, sessionId,title,getString(R.string.add_member_confirm),true,type == RADIO_TYPE.TYPE_ANNOUNCEMENT.ordinal() ? 8193 : 8195,getSelectedGids());

    }

    @Override
    public void onRemoveMember() {
        String title = getString(R.string.remove_member);
        // Removal uses 8194, or 8196 in admin mode, and passes no current gid list.
        int request = 8194;
        if (type == RADIO_TYPE.TYPE_ADMINS.ordinal()) {
            title = getString(R.string.remove_admin);
            request = 8196;
        }
        AppNavigator.openSessionMemberSelectorWithList(this, sessionId,title,getString(R.string.remove_member_confirm),false,request,null);
    }

    @Override
    public boolean isChatDetailAc() {
        return false;
    }

    @Override
    public void onMemberDetail() {

    }

    public void toggleMember() {

    }

    @Override
    public void initSecondaryIfOvermuch() {

    }
}
