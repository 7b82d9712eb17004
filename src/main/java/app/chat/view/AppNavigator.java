package app.chat.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import im.xinda.youdu.sdk.utils.Const;
import im.xinda.youdu.sdk.utils.Image;
import im.xinda.youdu.sdk.utils.ImageGroup;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.garsadex.sdk.appstore.SFFileProvider;
import com.garsadex.sdk.utils.EMMUtils;

import im.xinda.youdu.R;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.UILocationInfo;
import im.xinda.youdu.ui.activities.AvatarPreviewActivity;

/**
 * The app's navigation between screens: each method starts one of the program's activities with
 * the extras that the activity reads. Activities are named by class name, so this class compiles
 * apart from them; a request code is used only when the context is an activity.
 */
public class AppNavigator {

    private static final String ACTIVITIES = "im.xinda.youdu.ui.activities.";

    /** The application context of the last navigation, for calls that come without a context. */
    private static Context appContext;

    private AppNavigator() {
    }

    private static Intent intent(Context context, String activity) {
        appContext = context.getApplicationContext();
        return new Intent().setClassName(context.getPackageName(), ACTIVITIES + activity);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void start(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            start(context, intent);
        }
    }

    /** Request code of the phone-state permission asked for before the VPN screen. */
    private static final int REQUEST_PHONE_STATE = 21;

    private static void open(Context context, String activity) {
        start(context, intent(context, activity));
    }

    private static File albumFile(Context context, String fileName) {
        File dir = new File(context.getFilesDir(), "DCIM/Camera");
        dir.mkdirs();
        return new File(dir, fileName);
    }

    // ---- login, logout, main ----

    /** Leaves the account: the login screen, on a new task, logs out and clears what was open. */
    public static void logout(Context context) {
        Intent intent = intent(context, "LoginActivity").putExtra("logout", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Logs out and lets the login screen check the list of data to wipe. */
    public static void logoutWithWipe(Context context) {
        Intent intent = intent(context, "LoginActivity").putExtra("logout", true).putExtra("checkWipeList", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void openLogin(Context context) {
        Intent intent = intent(context, "LoginActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    /** Opens the main screen, handing on the action, data and extras of the given intent. */
    public static void openMainFromIntent(Context context, Intent source) {
        Intent intent = source == null ? new Intent() : new Intent(source);
        intent.setComponent(null);
        intent.setClassName(context.getPackageName(), ACTIVITIES + "MainActivity").putExtra("isLogin", true);
        appContext = context.getApplicationContext();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /** Back on the login screen goes to the home screen instead of closing it; true when handled. */
    public static boolean handleBackPress(Activity activity) {
        return goHome(activity);
    }

    public static boolean goHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        try {
            start(context, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openCodeReceiver(Context context, int buin, String userName, String password, String phone, int loginMode) {
        Intent intent = intent(context, "CodeReceiverActivity").putExtra("buin", buin).putExtra("userName", userName)
                .putExtra("passWord", password).putExtra("phone", phone).putExtra("loginMode", loginMode);
        start(context, intent);
    }

    public static void openVerifyPassword(Context context, String enterprise, String user, String account) {
        start(context, intent(context, "VerifyPasswordActivity").putExtra("enterprise", enterprise)
                .putExtra("user", user).putExtra("account", account));
    }

    public static void openForgotPassword(Context context) {
        open(context, "LoginForgotPwdActivity");
    }

    public static void gotoForgotPwdVerify(Context context, String findStr, Object accounts, int validity, int verifyCodeType) {
        start(context, intent(context, "LoginForgotPwdCodeActivity").putExtra("findStr", findStr)
                .putExtra("accobject", accounts == null ? null : accounts.toString()).putExtra("validity", validity)
                .putExtra("verifyCodeType", verifyCodeType));
    }

    public static void openForgotPasswordCode(Context context, String findStr, Object accounts, int validity, int verifyCodeType) {
        gotoForgotPwdVerify(context, findStr, accounts, validity, verifyCodeType);
    }

    public static void openForgotChooseAccount(Context context, String findStr, int findType, boolean isStrongPwd, String smsCode) {
        start(context, intent(context, "LoginForgotChooseAccountActivity").putExtra("findStr", findStr)
                .putExtra("findType", findType).putExtra("isStrongPwd", isStrongPwd).putExtra("smsCode", smsCode));
    }

    public static void openForgotResetPassword(Context context, boolean isStrongPwd, String accounts, String findStr, String smsCode) {
        start(context, intent(context, "LoginForgotResetPwdActivity").putExtra("isStrongPwd", isStrongPwd)
                .putExtra("accobject", accounts).putExtra("inputStr", findStr).putExtra("smsCode", smsCode));
    }

    public static void gotoResetPwd(Context context, boolean isStrongPwd, String accounts, String findStr, String smsCode) {
        openForgotResetPassword(context, isStrongPwd, accounts, findStr, smsCode);
    }

    public static void openServerSetting(Context context) {
        open(context, "ServerSettingActivity");
    }

    /** The VPN screen closes without the phone state, so it is asked for before the screen opens. */
    public static void openVpnLoginChecked(Activity activity) {
        PermissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public im.xinda.youdu.ui.activities.BaseActivity getBaseActivity() {
                return (im.xinda.youdu.ui.activities.BaseActivity) activity;
            }

            @Override
            public void onPermissionGranted(int requestCode) {
                open(activity, "VPNLoginActivity");
            }
        }, PermissionHelper.READ_PHONE_STATE, REQUEST_PHONE_STATE);
    }

    public static void openFaq(Context context) {
        openWebTitled(context, "https://help.example/doc#1-160", 0, null);
    }

    public static void openCreatePassword(Context context, int mode) {
        start(context, intent(context, "CreatePswActivity").putExtra("CreateMode", mode));
    }

    public static void openEnterPassword(Context context) {
        open(context, "EnterPswActivity");
    }

    public static void openOfflinePassword(Context context) {
        open(context, "OfflinePasswordSettingActivity");
    }

    public static void openWipeData(Context context, ArrayList<? extends Parcelable> wipeInfos) {
        start(context, intent(context, "WipeDataActivity").putParcelableArrayListExtra("wipeInfos", wipeInfos));
    }

    public static void openDbMigration(Context context) {
        open(context, "DBMigrationActivity");
    }

    public static void openShare(Context context, Intent source, int requestCode) {
        Intent intent = new Intent(source);
        intent.setComponent(null);
        intent.setClassName(context.getPackageName(), ACTIVITIES + "ShareActivity");
        start(context, intent, requestCode);
    }

    // ---- sessions and chat ----

    /** A system, broadcast or SMS session opens as the list of its messages; the others open as a chat. */
    public static void openChatSession(Context context, String sessionId) {
        boolean notices = SessionInfo.isSystem(sessionId) || SessionInfo.isBroadcast(sessionId) || SessionInfo.isSms(sessionId);
        Intent intent = intent(context, notices ? "SystemAndBroadcastActivity" : "ChatActivity").putExtra("sessionId", sessionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    public static void gotoSession(Context context, String sessionId) {
        openChatSession(context, sessionId);
    }

    public static void openAppSession(Context context, String sessionId) {
        openChatSession(context, sessionId);
    }

    /** Opens the chat scrolled to one message. */
    public static void openChatMessage(Context context, String sessionId, long msgId) {
        Intent intent = intent(context, "ChatActivity").putExtra("sessionId", sessionId).putExtra("msgId", msgId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    public static void openSessionSetting(Context context, String sessionId) {
        start(context, intent(context, "ChatDetailActivity").putExtra("sessionId", sessionId));
    }

    public static void openSessionSettings(Context context) {
        open(context, "SessionSettingActivity");
    }

    /** The font screen, for a result: the caller rereads the stored size in onActivityResult. */
    public static void openFontSetting(Context context) {
        start(context, intent(context, "FontSettingActivity"), 0);
    }

    public static void openBackground(Context context, String sessionId) {
        start(context, intent(context, "BackgroundActivity").putExtra("sessionId", sessionId));
    }

    public static void openDefaultBackground(Context context, String sessionId) {
        start(context, intent(context, "DefaultBackgroundActivity").putExtra("sessionId", sessionId));
    }

    public static void openSpeechSetting(Context context, String sessionId) {
        start(context, intent(context, "SilentActivity").putExtra("sessionId", sessionId));
    }

    public static void openAllSessions(Context context, int requestCode) {
        start(context, intent(context, "AllSessionsActivity"), requestCode);
    }

    public static void openMessageDetail(Context context, String sessionId, long msgId) {
        openReceiptDetail(context, sessionId, msgId);
    }

    public static void openReceiptDetail(Context context, String sessionId, long msgId) {
        start(context, intent(context, "ReceiptStatusActivity").putExtra("sessionId", sessionId).putExtra("msgId", msgId));
    }

    public static void gotoSessionQrCode(Context context, String sessionId) {
        start(context, intent(context, "ServerQrcodeActivity").putExtra("sessionId", sessionId));
    }

    public static void gotoSendClearParams(Context context) {
        open(context, "FileCacheClearActivity");
    }

    public static void gotoSearchRecord(Context context, String sessionId) {
        start(context, intent(context, "SessionSearchActivity").putExtra("sessionId", sessionId));
    }

    public static void gotoSessionSearch(Context context, String sessionId, int requestCode) {
        start(context, intent(context, "SessionSearchActivity").putExtra("sessionId", sessionId), requestCode);
    }

    public static void gotoSearchFile(Context context, String sessionId) {
        openSessionFiles(context, sessionId);
    }

    public static void openSessionFiles(Context context, String sessionId) {
        start(context, intent(context, "SessionFilesActivity").putExtra("sessionId", sessionId));
    }

    public static void openSessionCalendar(Context context, String sessionId) {
        start(context, intent(context, "SessionCalendarActivity").putExtra("sessionId", sessionId));
    }

    public static void openSessionMessage(Context context, String keyword, String sessionId) {
        start(context, intent(context, "SessionMessageActivity").putExtra("key", keyword).putExtra("sessionId", sessionId));
    }

    public static void openUserMessage(Context context, String sessionId, long gid) {
        start(context, intent(context, "UserMessageActivity").putExtra("sessionId", sessionId).putExtra("gid", gid));
    }

    public static void gotoSessionAdmins(Context context, String sessionId) {
        start(context, intent(context, "SessionManageActivity").putExtra("sessionId", sessionId));
    }

    /** The radio list screen; type is an ordinal of RadioListActivity.RADIO_TYPE, labels are its options. */
    private static Intent radioList(Context context, String sessionId, int title, int type, int position, int... labels) {
        ArrayList<String> list = new ArrayList<>();
        for (int label : labels) {
            list.add(context.getString(label));
        }
        return intent(context, "RadioListActivity").putExtra("sessionId", sessionId).putExtra("title", context.getString(title))
                .putExtra("type", type).putExtra("position", position).putExtra("list", list);
    }

    /** The session's admins (RADIO_TYPE.TYPE_ADMINS), with no options above them. */
    public static void showNoneAdmins(Context context, String sessionId) {
        start(context, radioList(context, sessionId, R.string.nav_session_admins, 4, 0));
    }

    /** Who may upload to the session's space (RADIO_TYPE.TYPE_SPACE): option 0 is everyone. */
    public static void showSpaceList(Context context, String sessionId, boolean canUpload) {
        start(context, radioList(context, sessionId, R.string.nav_space_right, 5, canUpload ? 0 : 1,
                R.string.nav_right_all_members, R.string.nav_right_admins_only));
    }

    /** Who may post the session's announcements (RADIO_TYPE.TYPE_ANNOUNCEMENT): option 0 is everyone. */
    public static void openAnnouncements(Context context, String sessionId) {
        start(context, radioList(context, sessionId, R.string.nav_announcement_right, 3, 0,
                R.string.nav_right_all_members, R.string.nav_right_chosen_members));
    }

    /** The session's announcement (BroadcastMsgActivity's session type). */
    public static void gotoAnnouncement(Context context, String sessionId, boolean editable) {
        start(context, intent(context, "BroadcastMsgActivity").putExtra("sessionId", sessionId).putExtra("edit", editable)
                .putExtra("type", 1));
    }

    public static void gotoEditAnnouncement(Context context, String sessionId, String title, String content) {
        start(context, intent(context, "AnnouncementModifyActivity").putExtra("sessionId", sessionId)
                .putExtra("title", title).putExtra("content", content));
    }

    /** A broadcast (BroadcastMsgActivity's announcement type). */
    public static void showBroadcastDetail(Context context, long gid, String title, com.alibaba.fastjson.JSONArray content, String time, String receiver, int requestCode) {
        start(context, intent(context, "BroadcastMsgActivity").putExtra("gid", gid).putExtra("title", title)
                .putExtra("content", com.alibaba.fastjson.JSON.toJSONString(content)).putExtra("time", time).putExtra("receiver", receiver).putExtra("type", 0), requestCode);
    }

    public static void showSystemMsgDetail(Context context, int type, String title, com.alibaba.fastjson.JSONArray content, String time) {
        start(context, intent(context, "SystemMsgActivity").putExtra("type", type).putExtra("title", title)
                .putExtra("content", com.alibaba.fastjson.JSON.toJSONString(content)).putExtra("time", time));
    }

    /** Lets the user pick what to forward one message to (the share screen, type 0: reposted as itself). */
    public static void shareMessage(Context context, String sessionId, long msgId, int requestCode) {
        ArrayList<Long> msgIds = new ArrayList<>();
        msgIds.add(msgId);
        start(context, intent(context, "ShareActivity").putExtra("type", 0).putExtra("sessionId", sessionId)
                .putExtra("msgId", msgIds).putExtra("requestCode", requestCode), requestCode);
    }

    public static void startRepost(Context context, String sessionId, long msgId, int requestCode) {
        shareMessage(context, sessionId, msgId, requestCode);
    }

    /** Shares a link: the share screen, type 3, with the url as its text. */
    public static void gotoShareUrl(Context context, String url, int requestCode) {
        start(context, intent(context, "ShareActivity").putExtra("type", 3).putExtra("text", url)
                .putExtra("requestCode", requestCode), requestCode);
    }

    public static void forwardNetdiskFile(Context context, HashMap<String, String> netdiskFileInfo, int requestCode) {
        start(context, intent(context, "ShareActivity").putExtra("type", 5).putExtra("netdiskFileInfo", netdiskFileInfo)
                .putExtra("requestCode", requestCode), requestCode);
    }

    public static void forwardDocument(Context context, String docName, String docOrigin, int requestCode) {
        start(context, intent(context, "ShareActivity").putExtra("type", 6).putExtra("docName", docName)
                .putExtra("docOrigin", docOrigin).putExtra("requestCode", requestCode), requestCode);
    }

    public static void shareImages(Context context, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(EMMUtils.getUriForFile(context, new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityOrToast(context, Intent.createChooser(intent, null), null);
    }

    public static void openCollections(Context context) {
        open(context, "CollectionsActivity");
    }

    /** The detail screen shows the message that its static field holds when it starts. */
    public static void openCollectDetail(Context context, Object chatMsgInfo, int requestCode) {
        im.xinda.youdu.ui.activities.CollectDetailActivity.chatMsgInfo = (im.xinda.youdu.sdk.item.ChatMsgInfo) chatMsgInfo;
        start(context, intent(context, "CollectDetailActivity"), requestCode);
    }

    /** A chat record's messages; a favourite's record (isFromCollection) reports its removal. */
    public static void openChatRecord(Context context, String title, String sessionId, long msgId, boolean isFromCollection, int requestCode) {
        start(context, intent(context, "ChatRecordActivity").putExtra("title", title).putExtra("sessionId", sessionId)
                .putExtra("msgId", msgId).putExtra("isFromCollection", isFromCollection), requestCode);
    }

    public static void openVoteEntrance(Activity activity, String sessionId) {
        start(activity, intent(activity, "WebActivity").putExtra("sessionId", sessionId).putExtra("type", 3));
    }

    public static void fetchVoteAndOpen(Activity activity, String url, long voteId) {
        openWebView(activity, url, 0, "", true);
    }

    // ---- people, departments, selectors ----

    public static void openUser(Context context, long gid, int from, long deptId) {
        start(context, intent(context, "UserActivity").putExtra("gid", gid).putExtra("deptId", deptId).putExtra("from", from));
    }

    public static void openUserInfo(Context context, long gid, int from, long deptId) {
        openUser(context, gid, from, deptId);
    }

    public static void openUserPreview(Context context, long gid, int from) {
        start(context, intent(context, "UserActivity").putExtra("gid", gid).putExtra("from", from).putExtra("fromPreview", true));
    }

    public static void openDept(Context context, int entId, long deptId) {
        start(context, intent(context, "DeptActivity").putExtra("kEntId", entId).putExtra("kDeptId", deptId));
    }

    public static void gotoDeptPreview(Context context, int entId, long deptId) {
        start(context, intent(context, "DeptPreviewActivity").putExtra("entId", entId).putExtra("deptId", deptId));
    }

    /** The department tree in selection mode; the selection comes back to requestCode. */
    public static void openDeptSelectorFull(Context context, ArrayList<Long> selectedIds, ArrayList<Long> fixedIds,
                                            ArrayList<String> selectedEndIdAndDeptIds, ArrayList<Long> selectedDeptIds,
                                            int requestCode, int maxSelect, int entId, long deptId, boolean deptOnly, boolean deptAdd) {
        Intent intent = intent(context, "DeptActivity").putExtra("selected", true).putExtra("selectedIds", selectedIds)
                .putExtra("fixedIds", fixedIds).putExtra("selectedEndIDAndDeptIds", selectedEndIdAndDeptIds)
                .putExtra("selectedDeptIds", selectedDeptIds).putExtra("maxSelect", maxSelect).putExtra("kEntId", entId)
                .putExtra("kDeptId", deptId).putExtra("deptOnly", deptOnly).putExtra("deptAdd", deptAdd);
        start(context, intent, requestCode);
    }

    public static void startDeptSelect(Context context, ArrayList<Long> selectedIds, ArrayList<Long> fixedIds,
                                       ArrayList<String> selectedEndIdAndDeptIds, ArrayList<Long> selectedDeptIds,
                                       int requestCode, int maxSelect, int entId, long deptId, boolean deptOnly, boolean deptAdd) {
        openDeptSelectorFull(context, selectedIds, fixedIds, selectedEndIdAndDeptIds, selectedDeptIds, requestCode, maxSelect,
                entId, deptId, deptOnly, deptAdd);
    }

    public static void openDeptSelectorSimple(Context context, ArrayList<Long> selectedIds, ArrayList<Long> fixedIds, String title,
                                              int maxSelect, int requestCode) {
        start(context, intent(context, "DeptActivity").putExtra("selected", true).putExtra("selectedIds", selectedIds)
                .putExtra("fixedIds", fixedIds).putExtra("title", title).putExtra("maxSelect", maxSelect)
                .putExtra("selectedDeptIds", new ArrayList<Long>()), requestCode);
    }

    public static void openDeptChooser(Context context, int maxSelect, ArrayList<Long> selectedDeptIds, String title, int requestCode) {
        start(context, intent(context, "DeptActivity").putExtra("selected", true).putExtra("deptOnly", true)
                .putExtra("selectedDeptIds", selectedDeptIds).putExtra("title", title).putExtra("maxSelect", maxSelect), requestCode);
    }

    public static void openUserChooser(Context context, ArrayList<Long> fixedIds, ArrayList<Long> selectedIds, String title, int maxSelect,
                                       boolean backFixedIds, int requestCode, boolean deptAdd, ArrayList<String> selectedDeptIds) {
        start(context, intent(context, "DeptActivity").putExtra("selected", true).putExtra("fixedIds", fixedIds)
                .putExtra("selectedIds", selectedIds).putExtra("title", title).putExtra("maxSelect", maxSelect)
                .putExtra("backFixedIds", backFixedIds).putExtra("deptAdd", deptAdd).putExtra("selectedDeptIds", new ArrayList<Long>())
                .putExtra("selectedEndIDAndDeptIds", selectedDeptIds), requestCode);
    }

    public static void inviteToDocument(Context context, ArrayList<Long> fixedIds, int requestCode) {
        start(context, intent(context, "DeptActivity").putExtra("selected", true).putExtra("fixedIds", fixedIds)
                .putExtra("selectedIds", new ArrayList<Long>()).putExtra("selectedDeptIds", new ArrayList<Long>())
                .putExtra("selectedEndIDAndDeptIds", new ArrayList<String>()).putExtra("deptAdd", true), requestCode);
    }

    public static void openFavoriteDept(Context context, ArrayList<Long> selectedGids, ArrayList<Long> fixedGids, int maxSelect, int requestCode) {
        start(context, intent(context, "FavoriteDepartmentActivity").putExtra("selected", true).putExtra("selectedGids", selectedGids)
                .putExtra("fixedGids", fixedGids).putExtra("maxSelect", maxSelect), requestCode);
    }

    public static void openSessionCreatorType1(Context context, int requestCode) {
        start(context, intent(context, "SessionCreatorActivity").putExtra("type", 1), requestCode);
    }

    public static void openSessionCreatorType3(Context context, int requestCode) {
        start(context, intent(context, "SessionCreatorActivity").putExtra("type", 3), requestCode);
    }

    public static void openSessionCreatorMax(Context context, ArrayList<Long> selectedGids, int requestCode, Serializable session) {
        start(context, intent(context, "SessionCreatorActivity").putExtra("type", 2).putExtra("FIX_GIDS", selectedGids)
                .putExtra("session", session), requestCode);
    }

    /** Adds members to a session: the creator screen in its add mode for that session. */
    public static void gotoInviteMember(Context context, ArrayList<Long> members, int requestCode, Serializable session) {
        openSessionCreatorMax(context, members, requestCode, session);
    }

    private static Intent memberSelector(Context context, String activity, String sessionId, String title, String menuName,
                                         boolean showAll, int mode, int requestCode) {
        return intent(context, activity).putExtra("sessionId", sessionId).putExtra("title", title).putExtra("menuName", menuName)
                .putExtra("showAll", showAll).putExtra("mode", mode).putExtra("requestCode", requestCode);
    }

    public static void openSessionMemberSelectorDefault(Context context, String sessionId, String title, boolean showAll, int requestCode) {
        start(context, memberSelector(context, "SessionMemberSelectorActivity", sessionId, title, null, showAll, 0, requestCode),
                requestCode);
    }

    public static void gotoSelectMember(Context context, String sessionId, String title, boolean showAll, int requestCode) {
        openSessionMemberSelectorDefault(context, sessionId, title, showAll, requestCode);
    }

    public static void openSessionMemberSelectorWithList(Context context, String sessionId, String title, String menuName,
                                                         boolean showAll, int requestCode, ArrayList<Long> selected) {
        start(context, memberSelector(context, "SessionMemberSelectorActivity", sessionId, title, menuName, showAll, 1, requestCode)
                .putExtra("select", selected), requestCode);
    }

    public static void openSingleMemberSelector(Context context, String sessionId, String title, String menuName,
                                                ArrayList<Long> selected, int maxSize, int requestCode) {
        start(context, memberSelector(context, "SessionMemberSelectorActivity", sessionId, title, menuName, true, 1, requestCode)
                .putExtra("select", selected).putExtra("maxSize", maxSize), requestCode);
    }

    public static void gotoRemoveMember(Context context, String sessionId, String title, String menuName, boolean showAll, int requestCode) {
        start(context, memberSelector(context, "SessionMemberSelectorActivity", sessionId, title, menuName, showAll, 1, requestCode),
                requestCode);
    }

    public static void gotoSessionMembers(Context context, String sessionId, String title, String menuName, boolean showAll, int requestCode) {
        start(context, memberSelector(context, "SessionMembersDetailActivity", sessionId, title, menuName, showAll, 1, requestCode),
                requestCode);
    }

    public static void openInvitationShow(Context context) {
        open(context, "InvitationShowActivity");
    }

    public static void openInvitationEdit(Context context, ArrayList<Long> selectedGids) {
        start(context, intent(context, "InvitationEditActivity").putExtra("SELECTED_GIDS", selectedGids));
    }

    public static void openInvitationEditSession(Context context, String sessionId) {
        start(context, intent(context, "InvitationEditActivity").putExtra("sessionId", sessionId));
    }

    public static void openSmsResult(Context context, ArrayList<String> success, ArrayList<String> fail) {
        start(context, intent(context, "SMSResultActivity").putStringArrayListExtra("success", success)
                .putStringArrayListExtra("fail", fail));
    }

    // ---- search ----

    public static void openSearch(Context context) {
        open(context, "SearchActivity");
    }

    public static void openSearchWith(Context context, String searchType, String keyword, String sessionId, boolean isRepost, boolean searchMore) {
        start(context, intent(context, "SearchActivity").putExtra("searchType", searchType).putExtra("key", keyword)
                .putExtra("sessionId", sessionId).putExtra("isRepost", isRepost).putExtra("isSeachMore", searchMore));
    }

    public static void gotoSearch(Context context, String searchType, String keyword, String sessionId, boolean isRepost, boolean searchMore) {
        openSearchWith(context, searchType, keyword, sessionId, isRepost, searchMore);
    }

    public static void gotoSearchResult(Context context, String searchType, String keyword, String sessionId, boolean isRepost, boolean searchMore) {
        openSearchWith(context, searchType, keyword, sessionId, isRepost, searchMore);
    }

    public static void openSearchIndexDownloadPlain(Context context) {
        open(context, "SearchIndexDownloadActivity");
    }

    // ---- settings and account ----

    public static void openSettings(Context context) {
        open(context, "SettingActivity");
    }

    public static void openAbout(Context context) {
        open(context, "AboutActivity");
    }

    public static void openProfile(Context context) {
        open(context, "ProfileActivity");
    }

    public static void openSignatureModify(Context context, String lastValue) {
        start(context, intent(context, "SignatureModifyActivity").putExtra("lastValue", lastValue));
    }

    public static void openServerQrcode(Context context) {
        open(context, "ServerQrcodeActivity");
    }

    public static void openEnterpriseSearch(Context context) {
        open(context, "EnterpriseServerInfoSearchActivity");
    }

    public static void openQrcodeDisplay(Context context, String content) {
        start(context, intent(context, "QrcodeDisplayActivity").putExtra("content", content));
    }

    /** Confirms a login by QR code on another device; ctype picks which kind of device. */
    public static void openConfirmLogin(Context context, int ctype, String uuid) {
        start(context, intent(context, "ConfirmLoginActivity").putExtra("ctype", ctype).putExtra("uuid", uuid));
    }

    public static void openAccountSafety(Context context) {
        open(context, "AccountSafetyActivity");
    }

    public static void openModifyPassword(Context context) {
        open(context, "ModifyPasswordActivity");
    }

    public static void openDeviceList(Context context) {
        open(context, "DevicesActivity");
    }

    public static void openMessageAlert(Context context) {
        open(context, "MessageAlertSettingActivity");
    }

    public static void openFileCacheClear(Context context) {
        open(context, "FileCacheClearActivity");
    }

    public static void openPhoneIdentify(Context context) {
        open(context, "PhoneIdentifyActivity");
    }

    /** The app's language (RADIO_TYPE.TYPE_LANGUAGE), in the order RadioListActivity maps to locales; the current one is checked. */
    public static void showLanguageList(Context context) {
        start(context, radioList(context, null, R.string.nav_language, 2, LanguageUtil.detectLanguage(context, LanguageUtil.getSavedLocale(context).toString()),
                R.string.nav_language_simplified_chinese, R.string.nav_language_traditional_chinese, R.string.nav_language_english));
    }

    /** The server type (cloud or enterprise, RADIO_TYPE.TYPE_DEFAULT); the choice comes back as "position". */
    public static void showServerTypes(Activity activity, boolean enterprise, int requestCode) {
        start(activity, radioList(activity, null, R.string.nav_server_type, 0, enterprise ? 1 : 0,
                R.string.nav_server_cloud, R.string.nav_server_enterprise), requestCode);
    }

    public static void showRadioList(Context context, String title, ArrayList<String> list, int position, int type) {
        start(context, intent(context, "RadioListActivity").putExtra("title", title).putExtra("list", list)
                .putExtra("position", position).putExtra("type", type), type);
    }

    public static void openSingleModify(Context context, int type, String lastValue) {
        // No request code: the profile reads request code 2 as its album's picture (type 2 is the phone).
        start(context, intent(context, "SingleModifyActivity").putExtra("type", type).putExtra("lastValue", lastValue));
    }

    public static void openSingleModifyDept(Context context, long deptId, String lastValue) {
        start(context, intent(context, "SingleModifyActivity").putExtra("type", 4).putExtra("deptId", deptId)
                .putExtra("lastValue", lastValue), 4);
    }

    public static void openSingleModifyKeyed(Context context, String key, String name, String lastValue) {
        start(context, intent(context, "SingleModifyActivity").putExtra("type", 5).putExtra("key", key).putExtra("name", name)
                .putExtra("lastValue", lastValue), 5);
    }

    public static void openAvatarCamera(Context context) {
        open(context, "AvatarCameraCaptureActivity");
    }

    public static void gotoCameraForSessionHead(Context context, String sessionId) {
        start(context, intent(context, "AvatarCameraCaptureActivity").putExtra("isSessionHeadPreview", true)
                .putExtra("sessionId", sessionId));
    }

    public static void openAvatarEdit(Context context, String path) {
        start(context, intent(context, "AvatarEditActivity").putExtra("path", path));
    }

    public static void gotoCropSessionHead(Context context, String path, String sessionId) {
        start(context, intent(context, "AvatarEditActivity").putExtra("path", path).putExtra("isSessionHeadPreview", true)
                .putExtra("sessionId", sessionId));
    }

    public static void openAvatarPreview(Context context, Bitmap bitmap) {
        Const.bitmap = bitmap;
        start(context, intent(context, "AvatarPreviewActivity"), AvatarPreviewActivity.REQUEST_CODE_AVATAR_PREVIEW);
    }

    public static void previewAvatar(Context context, Bitmap bitmap) {
        openAvatarPreview(context, bitmap);
    }

    public static void openSessionAvatarPreview(Context context, Bitmap bitmap, String sessionId) {
        Const.bitmap = bitmap;
        start(context, intent(context, "AvatarPreviewActivity").putExtra("isSessionHeadPreview", true)
                .putExtra("sessionId", sessionId), AvatarPreviewActivity.REQUEST_CODE_AVATAR_PREVIEW);
    }

    public static void previewSessionAvatar(Context context, Bitmap bitmap, String sessionId) {
        openSessionAvatarPreview(context, bitmap, sessionId);
    }

    public static void openFeedback(Context context) {
        open(context, "FeedBackActivity");
    }

    public static void openFeedbackText(Context context, String text) {
        start(context, intent(context, "FeedBackActivity").putExtra("feedText", text));
    }

    public static void openChatComplaintWithText(Context context, String text) {
        start(context, intent(context, "ChatYDComplaintActivity").putExtra("feedText", text));
    }

    /** The upgrade screen, a web page: the version history that the upgrade information names. */
    public static void openUpgrade(Context context, im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo upgradeInfo) {
        start(context, intent(context, "DownloadOrUpdateActivity").putExtra("url", upgradeInfo == null ? null : upgradeInfo.getUpgradeUrl()));
    }

    public static void openCopyrightWeb(Context context) {
        openWebTitled(context, YDURL.Html.CopyRight.getUrl(), 0, null);
    }

    public static void openPrivacyPolicy(Context context) {
        openWebTitled(context, YDURL.Html.PrivacyPolicy.getUrl(), 0, null);
    }

    public static void showPrivacyPolicy(Context context) {
        openPrivacyPolicy(context);
    }

    public static void showTermsOfService(Context context) {
        openWebTitled(context, YDURL.Html.CopyRight.getUrl(), 0, null);
    }

    public static void openPermissionWeb(Context context) {
        openWebTitled(context, "file:///android_asset/permission.html", 0, null);
    }

    // ---- web pages, links, apps ----

    public static void openWebDefault(Context context, String url, int type, String title, boolean showMenu, boolean titleStyle) {
        start(context, intent(context, "WebActivity").putExtra("url", url).putExtra("type", type).putExtra("title", title)
                .putExtra("showMenu", showMenu).putExtra("titleStyle", titleStyle));
    }

    public static void openWebView(Context context, String url, int type, String title, boolean showMenu) {
        openWebDefault(context, url, type, title, showMenu, true);
    }

    public static void openWebTitled(Context context, String url, int type, String title) {
        openWebDefault(context, url, type, title, true, true);
    }

    public static void openWebWithRequest(Context context, String url, int type, String title, boolean showMenu, boolean titleStyle,
                                          int requestCode) {
        start(context, intent(context, "WebActivity").putExtra("url", url).putExtra("type", type).putExtra("title", title)
                .putExtra("showMenu", showMenu).putExtra("titleStyle", titleStyle), requestCode);
    }

    public static void openWebWithAccount(Context context, String url, int position) {
        openWebDefault(context, url, 1, null, true, true);
    }

    public static void openUrl(Context context, String url) {
        openWebDefault(context, url, 0, null, true, true);
    }

    public static void openUrl(Context context, String url, String title, String data) {
        start(context, intent(context, "WebActivity").putExtra("url", url).putExtra("title", title).putExtra("data", data));
    }

    public static void openLink(Context context, String url, boolean enableSso) {
        openWebDefault(context, url, enableSso ? 1 : 0, null, true, true);
    }

    public static void openNewWindow(Context context, String url) {
        Intent intent = intent(context, "WebActivity").putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        start(context, intent);
    }

    public static void openOnlineDoc(Context context, String url, Object msgInfo, int position, int type, String title, boolean showMenu) {
        start(context, intent(context, "WebActivity").putExtra("url", url).putExtra("type", type).putExtra("title", title)
                .putExtra("showMenu", showMenu).putExtra("isOnLineDocWeb", true));
    }

    public static void loadPageThenOpen(Context context, String url, String notificationId) {
        start(context, intent(context, "WebActivity").putExtra("url", url).putExtra("data", notificationId));
    }

    /** Downloads a file that a web page offers and shows it. */
    public static void openWebFile(Context context, String url, String userAgent, String fileName) {
        start(context, intent(context, "WebFileActivity").putExtra("url", url).putExtra("userAgent", userAgent)
                .putExtra("fileName", fileName));
    }

    /**
     * Opens an enterprise app: asks the server for its address (with the app's param) and opens it
     * in the web view, with the caller's data handed on; a refusal shows its message.
     */
    public static void openApp(Context context, AppInfo appInfo, String data) {
        YDApiClient.INSTANCE.getModelManager().getCollectionModel().getAppWebUrl(appInfo.getAppId(), pair -> {
            if (pair.second == null) {
                Toast.makeText(context, pair.first, Toast.LENGTH_SHORT).show();
                return;
            }
            start(context, intent(context, "WebActivity").putExtra("url", pair.second).putExtra("type", appInfo.isSso() ? 1 : 0)
                    .putExtra("title", appInfo.getAppName()).putExtra("showMenu", !AppInfo.hideMenu(appInfo.getAppId()))
                    .putExtra("data", data));
        }, appInfo.getParam());
    }

    public static void openBrowser(Context context, String url) {
        startActivityOrToast(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
    }

    public static void openMeeting(Context context, Uri data) {
        start(context, intent(context, "MeetingActivity").setData(data));
    }

    public static void gotoConferenceOnStart(String sessionId, long inviter) {
        Context context = appContext == null ? YDApiClient.INSTANCE.getContext() : appContext;
        Intent intent = intent(context, "VideoConferenceActivity").putExtra("sessionId", sessionId).putExtra("inviter", inviter)
                .putExtra("called", inviter != -1L);
        start(context, intent);
    }

    public static void openQrScan(Activity activity, int type, boolean needResult) {
        start(activity, intent(activity, "CaptureQrcodeActivity").putExtra("type", type).putExtra("needResult", needResult), type);
    }

    public static void gotoScanQRCode(Activity activity, int type, boolean needResult) {
        openQrScan(activity, type, needResult);
    }

    public static void startQrScan(Activity activity, int type, boolean needResult) {
        openQrScan(activity, type, needResult);
    }

    // ---- files, photos, videos ----

    public static void takePhoto(Context context, String fileName, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                SFFileProvider.getUriForFile(context, context.getPackageName() + ".garsadex.sdk.appstore.fileProvider", albumFile(context, fileName)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(context, intent, requestCode);
    }

    public static void gotoCamera(Context context, String fileName, int requestCode) {
        takePhoto(context, fileName, requestCode);
    }

    public static void openCamera(Context context, String fileName, int requestCode) {
        takePhoto(context, fileName, requestCode);
    }

    public static void openVideoCapture(Context context, int requestCode) {
        start(context, intent(context, "VideoCaptureActivity"), requestCode);
    }

    public static void gotoRecordVideo(Context context, int requestCode) {
        openVideoCapture(context, requestCode);
    }

    /** The album: single or multiple choice of up to size pictures (and videos when showVideo). */
    public static void openAlbumWithText(Context context, boolean single, int size, boolean showVideo, String confirmText, int requestCode) {
        start(context, intent(context, "AlbumActivity2").putExtra("mode", single).putExtra("size", size)
                .putExtra("showVideo", showVideo).putExtra("confirmText", confirmText), requestCode);
    }

    public static void openAlbum(Context context, boolean single, int size, boolean showVideo, String confirmText, int requestCode) {
        openAlbumWithText(context, single, size, showVideo, confirmText, requestCode);
    }

    public static void openAlbum(Context context, boolean single, int size, boolean showVideo, int requestCode) {
        openAlbumWithText(context, single, size, showVideo, null, requestCode);
    }

    public static void openAlbum(Context context, int requestCode) {
        openAlbumWithText(context, true, 1, true, null, requestCode);
    }

    public static void gotoAlbum(Context context, boolean single, int size, boolean showVideo, int requestCode) {
        openAlbumWithText(context, single, size, showVideo, null, requestCode);
    }

    public static void gotoImagePicker(Context context, boolean single, int size, boolean showVideo, String confirmText, int requestCode) {
        openAlbumWithText(context, single, size, showVideo, confirmText, requestCode);
    }

    public static void openImageChooser(Context context, int requestCode) {
        openAlbumWithText(context, false, 9, false, null, requestCode);
    }

    public static void openNetdiskChooser(Context context, boolean single, int size, boolean showVideo, int requestCode) {
        openAlbumWithText(context, single, size, showVideo, null, requestCode);
    }

    /** The album's big-picture view of one group, with what was selected so far. */
    public static void openGallery(Context context, ImageGroup group, int maxCount, int size, int index, ArrayList<String> paths,
                                   ArrayList<Integer> indexes, String confirmText, boolean showVideo, int requestCode) {
        ArrayList<String> groupPaths = new ArrayList<>();
        for (Image image : group.getImages()) groupPaths.add(image.path);
        start(context, intent(context, "GalleryActivity").putStringArrayListExtra("paths", groupPaths).putExtra("size", size).putExtra("maxCount", maxCount)
                .putExtra("index", index).putStringArrayListExtra("list", paths).putIntegerArrayListExtra("indexes", indexes)
                .putExtra("confirmText", confirmText).putExtra("showVideo", showVideo), requestCode);
    }

    public static void openSinglePhoto(Context context, String path, String confirmText, int requestCode) {
        start(context, intent(context, "GalleryActivity").putExtra("path", path).putExtra("confirmText", confirmText)
                .putExtra("single", true), requestCode);
    }

    public static void gotoImagePreview(Context context, String path, String confirmText, int requestCode) {
        openSinglePhoto(context, path, confirmText, requestCode);
    }

    public static void openSinglePhotoWithSession(Context context, String path, String confirmText, int type, String sessionId, int requestCode) {
        start(context, intent(context, "GalleryActivity").putExtra("path", path).putExtra("confirmText", confirmText)
                .putExtra("single", true).putExtra("type", type).putExtra("sessionId", sessionId), requestCode);
    }

    public static void openChatPhotoPreview(Context context, int position, boolean isSearch, int requestCode) {
        start(context, intent(context, "ChatPhotoPreviewActivity").putExtra("position", position).putExtra("isSearch", isSearch),
                requestCode);
    }

    public static void openImagePreview(Context context, int position, boolean isSearch, int requestCode) {
        openChatPhotoPreview(context, position, isSearch, requestCode);
    }

    public static void openPhotoPreview(Context context, int position, boolean isSearch, int requestCode) {
        openChatPhotoPreview(context, position, isSearch, requestCode);
    }

    public static void openVideoView(Context context, String videoPath) {
        start(context, intent(context, "VideoViewActivity").putExtra("videoPath", videoPath).putExtra("message", false));
    }

    public static void openVideoViewMsg(Context context, String sessionId, long msgId, String fileId, String fileName,
                                        boolean fromMessage, boolean finishImmediately) {
        start(context, intent(context, "VideoViewActivity").putExtra("sessionId", sessionId).putExtra("msgId", msgId)
                .putExtra("fileId", fileId).putExtra("fileName", fileName).putExtra("message", fromMessage)
                .putExtra("finishImmediately", finishImmediately));
    }

    public static void openSdCard(Context context, int maxSelectedSize, int requestCode) {
        start(context, intent(context, "SDCardActivity").putExtra("maxSelectedSize", maxSelectedSize), requestCode);
    }

    public static void gotoFileSelect(Context context, int maxSelectedSize, int requestCode) {
        openSdCard(context, maxSelectedSize, requestCode);
    }

    public static void openSystemFileChooser(Context context, int maxSelectedSize, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectedSize > 1);
        start(context, intent, requestCode);
    }

    public static void openFileBrowser(Context context, String title, int type, boolean selectable, int mode, int source, int requestCode) {
        start(context, intent(context, "FileBrowserActivity").putExtra("title", title).putExtra("type", type)
                .putExtra("select", selectable).putExtra("mode", mode).putExtra("source", source), requestCode);
    }

    /** The files of the app's sessions, picked into SDCardActivity's selection (sent by their attachment ids). */
    public static void openFileBrowserGallery(Context context, int requestCode) {
        start(context, intent(context, "FileBrowserActivity").putExtra("select", true).putExtra("pick", true), requestCode);
    }

    public static void openDocumentManage(Context context, ArrayList<String> selectedIds, ArrayList<String> sessionIds, String docName,
                                          int type, int requestCode) {
        start(context, intent(context, "DocumentManageActivity").putExtra("selectedEndIDAndDeptIds", selectedIds)
                .putExtra("sessionIds", sessionIds).putExtra("docName", docName).putExtra("type", type), requestCode);
    }

    /** A file of a message: its screen, which downloads and previews it. */
    public static void openChatFile(Context context, Parcelable fileInfo, String sessionId, long msgId, int menuId) {
        Bundle file = new Bundle();
        file.putParcelable("file", fileInfo);
        start(context, intent(context, "ChatFileActivity").putExtra("file", file).putExtra("sessionId", sessionId)
                .putExtra("msgId", msgId).putExtra("menuId", menuId));
    }

    public static void openChatFile(Context context, Parcelable fileInfo, String sessionId, long msgId) {
        openChatFile(context, fileInfo, sessionId, msgId, 0);
    }

    public static void openFile(Context context, Parcelable fileInfo, String sessionId, long msgId, int menuId) {
        openChatFile(context, fileInfo, sessionId, msgId, menuId);
    }

    /** A local file in another app that can show it. */
    public static void openFile(Context context, String path) {
        openWithOtherApp(context, path);
    }

    public static void openWithOtherApp(Context context, String path) {
        File file = new File(path);
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(EMMUtils.getUriForFile(context, file), type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityOrToast(context, Intent.createChooser(intent, null), null);
    }

    public static void openFileVoice(Context context, String path, String text, String sessionId, long msgId, int state) {
        start(context, intent(context, "FileVoiceActivity").putExtra("path", path).putExtra("text", text)
                .putExtra("sessionId", sessionId).putExtra("msgId", msgId).putExtra("state", state));
    }

    public static void openTbsReader(Context context, String filePath, String sessionId, long msgId, String fileName) {
        start(context, intent(context, "TbsReaderActivity").putExtra("filePath", filePath).putExtra("sessionId", sessionId)
                .putExtra("msgId", msgId).putExtra("fileName", fileName));
    }

    /** Queues the download of a message's file; svrType 1 is a session-space file, 2 a net-disk file. */
    public static void downloadAttachment(String fileId, String fileName, boolean isQiniu, String sessionId, long msgId, int svrType) {
        MsgSegmentBase.ContentType type = svrType == 1 ? MsgSegmentBase.ContentType.SESSION_SPACE_FILE
                : svrType == 2 ? MsgSegmentBase.ContentType.NET_DISK_FILE : MsgSegmentBase.ContentType.FILE;
        AttachmentDownloader.downloadFile(fileId, fileName, isQiniu, type, sessionId, msgId);
    }

    public static Intent createInstallIntent(Context context, String apkPath) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(EMMUtils.getUriForFile(context, new File(apkPath)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static void installApk(Context context, String apkPath) {
        startActivityOrToast(context, createInstallIntent(context, apkPath), null);
    }

    // ---- maps and location ----

    public static void openMapLocation(Context context, String sessionId) {
        start(context, intent(context, "MapLocationActivity").putExtra("sessionId", sessionId), 6);
    }

    /** A location message's place on the map (MapViewActivity). */
    public static void openMapView(Context context, UILocationInfo location, String sessionId, long msgId) {
        start(context, intent(context, "MapViewActivity").putExtra("zoom", location.getZoom()).putExtra("lat", location.getLat())
                .putExtra("lng", location.getLng()).putExtra("title", location.getTitle()).putExtra("content", location.getContent())
                .putExtra("sessionId", sessionId).putExtra("msgId", msgId));
    }

    /** A route in Baidu Maps from one place to another; false when no map app takes it. */
    public static boolean openMapRoute(Context context, double fromLat, double fromLng, String fromName, double toLat, double toLng, String toName) {
        Uri uri = Uri.parse("baidumap://map/direction?origin=latlng:" + fromLat + "," + fromLng + "|name:" + Uri.encode(fromName)
                + "&destination=latlng:" + toLat + "," + toLng + "|name:" + Uri.encode(toName) + "&coord_type=gcj02&mode=driving");
        return startActivityOrToast(context, new Intent(Intent.ACTION_VIEW, uri), null);
    }

    /** The same route on the map web page, for when no map app is there. */
    public static boolean openMapRouteFallback(Context context, double fromLat, double fromLng, String fromName, double toLat, double toLng,
                                               String toName) {
        Uri uri = Uri.parse("https://uri.amap.com/navigation?from=" + fromLng + "," + fromLat + "," + Uri.encode(fromName)
                + "&to=" + toLng + "," + toLat + "," + Uri.encode(toName) + "&mode=car&src=youdu");
        return startActivityOrToast(context, new Intent(Intent.ACTION_VIEW, uri), null);
    }

    public static void openLocationSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    /** Asks for drawing over other apps; true when it is already granted. */
    public static boolean requestOverlayPermission(Context context, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        start(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())),
                requestCode);
        return false;
    }

    // ---- contacts and other apps ----

    public static void insertPhoneContact(Context context, String company, String name, String phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                .putExtra(ContactsContract.Intents.Insert.COMPANY, company).putExtra(ContactsContract.Intents.Insert.NAME, name)
                .putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        startActivityOrToast(context, intent, null);
    }

    public static void insertContactEdit(Context context, String company, String name, String phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT).setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                .putExtra(ContactsContract.Intents.Insert.COMPANY, company).putExtra(ContactsContract.Intents.Insert.NAME, name)
                .putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        startActivityOrToast(context, intent, null);
    }

    /** Starts the intent; when no app takes it, shows the hint (if any) and returns false. */
    public static boolean startActivityOrToast(Context context, Intent intent, String hint) {
        try {
            start(context, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (hint != null) {
                Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
}
