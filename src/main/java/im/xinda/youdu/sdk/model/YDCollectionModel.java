/*
 * Abstract contract for many per-user collections: favorite messages, frequent users, departments
 * and sessions, sticky sessions, shortcuts and apps, app notices, and announcements with their
 * modifiers. It also covers stickers, drafts and re-edit text, plus small stored settings such as
 * the offline password, phone identify flags and the last map location. The string constants serve
 * as notification names and storage key prefixes, and the int constants are collection result
 * codes. Changes pushed as raw byte arrays enter through the on...Change handlers, and many
 * methods return their results through TaskCallback.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;

import im.xinda.youdu.sdk.item.AnnouncementInfo;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.AppNotice;
import im.xinda.youdu.sdk.item.HelpInfo;
import im.xinda.youdu.sdk.item.StickerInfo;
import im.xinda.youdu.sdk.item.UIDepartmentNode;
import im.xinda.youdu.sdk.item.UIReferenceInfo;
import im.xinda.youdu.sdk.item.UISessionInfo;
import im.xinda.youdu.sdk.item.UISimpleSessionInfo;
import im.xinda.youdu.sdk.item.UISimpleUserInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class YDCollectionModel {

    public static final String STICKY_SESSION_UPDATE_NOTIFICATION = "STICKY_SESSION_UPDATE_NOTIFICATION";

    public static final String APP_NOTICES_CHANGES = "APP_NOTICES_CHANGES";

    //通知APP数据发生改变
    public final static String kNotificationAppInfoListUpdated = "kNotificationAppInfoListUpdated";

    //通知WEB实现端手机绑定成功
    public final static String kWebImplMobileBindNotification = "kWebImpNotification";

    //通知HTML实现端应用信息更新
    public final static String kNotificationHtmlAppUpdated = "kNotificationHtmlAppUpdated";

    public final static String newInstalled = "newInstalled";

    public final static String STICKER_UPDATED = "STICKER_UPDATED";//表情包更新

    public final static String SHORTCUT_CHANGED = "SHORTCUT_CHANGED";

    public static final String kHasNewApp = "hasNewApp";

    public static final String VIEW_PHONE_IDENTIFY_NOTIFICATION = "VIEW_PHONE_IDENTIFY_NOTIFICATION";//查看手机身份认证

    /**
     * The key prefixes all end in a colon, unlike the notification names around them.
     */
    public static final String kAnnouncementModifiersPrefix = "announcementModifiers:";
    //应用列表
    public static final String kEntAppListPrefix = "entAppList:";
    //公告列表
    public static final String kAnnouncementPrefix = "announcement:";
    public static final String ANNOUNCEMENT_UPDATE_NOTIFICATION = "ANNOUNCEMENT_UPDATE_NOTIFICATION";

    public static final String kStickySessionPrefix = "sticky_session:";
    public static final String kShortCutGroupPrefix = "shortcut_group:";

    public static final String kWorkGroupKeyPrefix = "workGroups:";

    /**
     * Collection result codes run from COLLECTION_FAIL at 0 to HAVE_COLLECTION at 4. The two
     * NOT_IN_SERVER codes sit between success and the existing-collection case.
     */
    public static final int HAVE_COLLECTION = 4;
    public static final int COLLECTION_MESSAGE_NOT_IN_SERVER = 3;
    public static final int COLLECTION_SESSION_NOT_IN_SERVER = 2;
    public static final int COLLECTION_SUCCESS = 1; //收藏成功
    public static final int COLLECTION_FAIL = 0; // 收藏失败

    public static final String ADD_FAV_MSG_RESULT = "ADD_FAV_MSG_RESULT";
    public static final String REMOVE_FAV_MSG_RESULT = "REMOVE_FAV_MSG_RESULT";

    public static final String FETCH_FAV_MSGS = "FETCH_FAV_MSGS";

    public static final String FETCH_FREQ_SESSIONS = "FETCH_FREQ_SESSIONS";
    public static final String FETCH_FREQ_DEPTS = "FETCH_FREQ_DEPTS";
    public static final String FETCH_FREQ_USERS = "FETCH_FREQ_USERS";

    /**
     * Add results come in singular and plural names, like the add methods that take either one id
     * or a list.
     */
    public static final String ADD_FREQ_SESSION_RESULT = "ADD_FREQ_SESSION_RESULT";
    public static final String ADD_FREQ_SESSIONS_RESULT = "ADD_FREQ_SESSIONS_RESULT";
    public static final String ADD_FREQ_USER_RESULT = "ADD_FREQ_USER_RESULT";
    public static final String ADD_FREQ_USERS_RESULT = "ADD_FREQ_USERS_RESULT";
    public static final String ADD_FREQ_DEPT_RESULT = "ADD_FREQ_DEPT_RESULT";
    public static final String ADD_FREQ_DEPTS_RESULT = "ADD_FREQ_DEPTS_RESULT";
    public static final String REMOVE_FREQ_SESSION_RESULT = "REMOVE_FREQ_SESSION_RESULT";
    public static final String REMOVE_FREQ_USERS_RESULT = "REMOVE_FREQ_USERS_RESULT";
    public static final String REMOVE_FREQ_DEPTS_RESULT = "REMOVE_FREQ_DEPTS_RESULT";

    public static final String FREQ_DATA_READY = "FREQ_DATA_READY";

    public static final String kFetchCompanyBanner = "kFetchCompanyBanner";
    public static final String kSaveNewAppNotification = "kSaveNewAppNotification";

    public static final String kNotificationHideSessionMsgIsShow = "kNotificationHideSessionMsgIsShow";//隐藏消息提示显示通知,

    /**
     * The constructor is package-private, so only classes in this package can subclass the model.
     */
    YDCollectionModel() {

    }

    /**
     * These four change handlers take raw byte arrays; decoding them is left to the
     * implementation.
     */
    public abstract void onSessionSystemReadChanged(byte[] data);

    public abstract void onCommonConfigChanged(byte[] data);

    public abstract void onAppChange(byte[] data);

    public abstract void onAppNoticesChange(byte[] data);

    public abstract void updateAppNotice();

    public abstract List<AppNotice> getAppNoticeCopy();

    public abstract void setAppActivityOpen(String appId);

    public abstract void setAppRead(String appId);

    public abstract Set<String> getUnreadedAppIds();

    /**
     * The load returns a ConcurrentHashMap so the map can be shared across threads, while
     * saveLastNotificationMsgIdMap accepts any Map back.
     */
    public abstract ConcurrentHashMap<String, Long> loadLastNotificationMsgIdMap();

    public abstract AnnouncementInfo getAnnouncement(String sessionId);

    /**
     * getAnnounceModifier delivers the modifier ids through a callback, while
     * syncGetAnnounceModifier below returns the same kind of list directly.
     */
    public abstract void getAnnounceModifier(String sessionId, TaskCallback<List<Long>> cb);

    protected abstract void sendHotList();

    //同步获取数组
    public abstract List<Long> syncGetAnnounceModifier(String sessionId);

    /**
     * Takes both the previous and the new announcement text plus a popup flag, and reports a
     * Boolean through the callback.
     */
    public abstract void setAnnouncement(String sessionId,
                                         String previousAnnouncement,
                                         String announcement,
                                         boolean needPopup,
                                         TaskCallback<Boolean> cb);

    public abstract void findHtmlApp();

    public abstract AppInfo findAppInfo(String appId, boolean showDialog);

    /**
     * The callback receives a Pair of two strings, and sessionId comes last, after the callback.
     */
    public abstract void getAppWebUrl(String appId, TaskCallback<Pair<String, String>> taskCallback,String sessionId);

    /**
     * The caller supplies isNetworkAvailable instead of the method checking the network itself.
     */
    public abstract void fetchAnnouncement(String sessionId, boolean isNetworkAvailable, TaskCallback<AnnouncementInfo> cb);

    public abstract void getNoneAdminList(String sessionId, TaskCallback<List<Long>> cb);

    public abstract void setAnnouncementModifiers(String sessionId, ArrayList<Long> uids);

    /**
     * 设置系统预定布局
     */
    public abstract void resetSysWorkbench();

    /**
     * 获取APP()
     */
    public abstract void fetchApps(boolean isShowFav, TaskCallback<List<AppInfo>> cb);

    public abstract void fetchShortCuts(TaskCallback<List<AppInfo>> cb);

    public abstract void fetchRTXSession(TaskCallback<List<UISessionInfo>> cb);

    /**
     * 从本地获取
     */
    public abstract void fetchLocalShortCuts(TaskCallback<List<AppInfo>> cb);

    /**
     * fetchLocalShortCuts and getLocalShortCuts return the same element type, one through a
     * callback and one directly.
     */
    public abstract List<AppInfo> getLocalShortCuts();

    public abstract void resetShortcuts(List<AppInfo> apps);

    /**
     * The phone identify view has a stored Y position and two flags: whether it was viewed and
     * whether it is open.
     */
    public abstract int getPhoneIdentifyFloatY();

    public abstract boolean isViewPhoneIdentify();

    public abstract void viewPhoneIdentify();

    public abstract void setPhoneIdentifyFloatY(int PhoneFloatY);

    public abstract void setIsOpenPhoneIdentify(boolean flag);

    public abstract boolean isOpenPhoneIdentify();

    public abstract List<JSONObject> getDeletedSessionIds();

    public abstract void setDeleteSessionIsPulled(String sessionId);

    public abstract Set<String> getNewAppIds();

    public abstract boolean hasNewApp();

    public abstract void setHasNewApp(boolean subReadCount, boolean value);

    /**
     * The offline password is stored, compared by iSamePsw and cleared through separate methods.
     */
    public abstract String getOfflinePassword();

    public abstract void getHelpList(TaskCallback<List<HelpInfo>> cb);

    public abstract void setOffLinePassword(String pwd);

    public abstract List<AppInfo> getAppInfos();

    public abstract void clearOffLinePassword();

    public abstract boolean isNewInstall();

    public abstract void setNewInstalled(boolean newInstall);

    public abstract void saveLastNotificationMsgIdMap(Map<String, Long> msgIds);

    public abstract void getCompanyBanner();

    public abstract boolean iSamePsw(String selfPwd);

    public abstract boolean haShownTerm();

    public abstract boolean canShowLaunchTermDialog();

    public abstract void setIsFinished(boolean isFinish);

    public abstract void setIsFirstLaunch();

    /**
     * Sticky sessions are kept as a map from session id to a Long score, which updateStickySession
     * sets together with a result flag.
     */
    public abstract boolean isStickySession(String sessionId);

    public abstract void pullStickySession();

    public abstract void updateStickySession(String sessionId, boolean result, long score);

    public abstract Map<String, Long> getStickyMap();

    public abstract void setHaShownTerm();

    public abstract String getPrivacyText();

    /**
     * saveLastLocation and getLastLocation store and return the same AMap LatLng type.
     */
    public abstract void saveLastLocation(LatLng lastLocation);

    public abstract LatLng getLastLocation();

    public abstract List<StickerInfo> getStickerInfos();

    public abstract void changeSticker(List<StickerInfo> stickerInfos);

    /**
     * Sticker last positions are a list of Integers, and saving them returns a Boolean outcome.
     */
    public abstract List<Integer> getStickerLastPositions();

    public abstract boolean saveStickerLastPositions(List<Integer> infos);

    /**
     * Frequent departments, users and sessions each have a single-id and a list add method, plus a
     * matching is check by id.
     */
    public abstract void addDepartment(long deptId);

    public abstract void addDepartments(List<Long> deptIds);

    public abstract void fetchFreqUsersAndSessions();

    public abstract boolean isFreqDept(long deptId);

    public abstract boolean isFreqUser(long userId);

    public abstract boolean isFreqSession(String sessionId);

    /**
     * fetchFrequentSessions and fetchEntSession take a flag choosing cached or local data; the
     * other fetches below take only the callback.
     */
    public abstract void fetchFrequentSessions(boolean isCache, TaskCallback<List<UISessionInfo>> cb);

    public abstract void fetchFavoriteUsers(TaskCallback<ArrayList<UISimpleUserInfo>> cb);

    public abstract void fetchFavoriteDepartments(TaskCallback<UIDepartmentNode> cb);

    public abstract void fetchEntSession(boolean isLocal, TaskCallback<List<UISimpleSessionInfo>> cb);

    public abstract void fetchFavSession(TaskCallback<List<UISimpleSessionInfo>> cb);

    public abstract void fetchAllMultiSessions(TaskCallback<List<UISimpleSessionInfo>> cb);

    public abstract void addFreqUser(long userId);

    /**
     * Each removal takes a single id, even where the name is plural as in removeUsers and
     * removeDepartments.
     */
    public abstract void removeFavMsg(String sessionId, long messageId);

    public abstract void removeSession(String sessionId);

    public abstract void removeUsers(long userId);

    public abstract void removeDepartments(long deptId);

    public abstract void addFreqUsers(List<Long> userIds);

    public abstract void addSession(String sessionId);

    public abstract void addSessions(List<String> sessionIds);

    public abstract void fetchFavMsgs();

    public abstract void hideInvalidApps(List<AppInfo> apps);

    /**
     * addCollectForMsg is keyed by session id and message id, the same pair that removeFavMsg
     * takes.
     */
    public abstract void addCollectForMsg(String sessionId, long messageId);

    public abstract void addStickerWithAlbum(List<String> vacations);

    /**
     * Stickers can be added from a list of album strings or from one file id with a systemType
     * flag.
     */
    public abstract void addStickerWithFileId(String FileId, boolean systemType);

    /**
     * 草稿箱
     */
    public abstract List<JSONObject> getDraftList();

    public abstract List<JSONObject> getReEditList();

    public abstract Pair<String, UIReferenceInfo> getReEditPair(Long sessionId);

    public abstract String getReEditText(Long sessionId);

    public abstract void removeReEdit(Long sessionId);

    /**
     * getReEditText returns only a String, while getReEditPair returns the Pair of text and
     * reference info that putReEditText takes.
     */
    public abstract void putReEditText(Long sessionId,Pair<String, UIReferenceInfo> infoPair);
}
