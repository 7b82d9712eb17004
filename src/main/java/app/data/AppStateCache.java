/*
 * Keeps per-account client state, mostly as fastjson-serialized strings in the account's FileCache
 * (storage), with a few values in Android SharedPreferences files whose keys carry the account's
 * buin and gid. Some values are read from or written to the common-config manager, either locally
 * or over HTTP. Several collections are held in memory after the first read and replaced or
 * refilled on save: the app list, custom stickers, drafts, deleted sessions and sticky sessions.
 * Most readers fall back to an empty result and reset a corrupt stored entry to "[]". Changes are
 * announced through NotificationCenter. Sticky-session edits that fail to upload are tracked in
 * add and remove preference sets, retried by scheduleStickySave and merged back by
 * pullStickySessions.
 */
package app.data;

import im.xinda.youdu.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AnnouncementInfo;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.AppNotice;
import im.xinda.youdu.sdk.item.AtMsgInfo;
import im.xinda.youdu.sdk.item.Banner;
import im.xinda.youdu.sdk.item.StickerInfo;
import im.xinda.youdu.sdk.item.UIReferenceInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.CommonConfigResult;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class AppStateCache
{
    /**
     * Used only as the storage key for the frequent-contact version number read by
     * getFreqContactVersion and written by setFreqContactVersion.
     */
    private final String freqContactKey = "v3_api_jginfo_freqcontact.list";
    private final String frequentContactListKey = "cache_frequent_contact_list";
    private final String frequentDeptsVersionKey = "cache_frequent_depts_list_version";
    private final String frequentDeptListKey = "cache_frequent_dept_list";
    private final String frequentSessionListKey = "kCacheFrequentSessionList";
    private final String favoriteSessionListKey = "kCacheFavoriteSessionList";
    private final String deletedSessionListKey = "kCacheDeletedSessionList";

    private final String hotContactListKey = "cache_hot_contact_list";

    private final String frequentSessionVersionKey = "kCacheFrequentSessionVersion";
    private final String favSessionVersionKey = "kCacheFavSessionVersion";
    private final String chatExtVersionKey = "kCacheChatExtVersion";
    private final String favMsgVersionKey = "kCacheFavMsgVersion";
    private final String favMsgsKey = "kCacheFavMsgs";
    private final String recentContactsKey = "kCacheRecentContacts";
    private final String draftListKey = "kCacheDraftList";
    private final String notificationListKey = "kCacheNotificationList";
    private final String launchVersionKey = "kCacheLaunchVersion";
    private final String unsupportedTextKey = "kCacheUnspportText";
    private final String chatExtsKey = "kCacheChatExts";

    private final String appListVersionKey = "kAppListVersion";
    private final String shortCutListVersionKey = "kShortCutListVersion:";

    private final String addEntAppsKey = "AddEntAppsToCommonOperation:";

    private final String phoneIdentifyKey = "kPhoneIdentify";
    private final String phoneIdentifyTipKey = "kPhoneIdentifyTip";
    private final String phoneIdentifyFloatYKey = "kPhoneIdentifyFloatY";

    private final String lastLocationKey = "kLastLocation";

    private final String reEditListKey = "kCacheReEditList";

    private final String workGroupsVersionKey = "kWorkGroupsVersion";

    private final String appListKey = "kApplist";
    private final String appNoticeListKey = "kAppNoticelist";
    private final String workGroupListKey = "kWorkGrouplist";

    /**
     * Account preference store taken from the AccountDataManager once, in the constructor; every
     * value here that is not in SharedPreferences goes through its getString, putString or
     * putObject.
     */
    private FileCache storage;
    /**
     * Last parsed enterprise app list. getEntApps hands out copies of it, and fetchEntApps
     * replaces it after a successful remote fetch.
     */
    private List appListCache;
    /**
     * Filled by the first getCustomStickers call and replaced by setCustomStickers.
     */
    private List stickerCache;
    /**
     * Set only by saveDraft. Once set, getDrafts returns this same list instance instead of a
     * copy.
     */
    private List draftCache;
    /**
     * Loaded once by getDeletedSessions. saveDeletedSessions then refills it in place under its
     * own monitor, so threads that keep the reference see later saves.
     */
    private List deletedSessionCache;
    /**
     * Counters keyed by the boxed long id, holding Integer values; they live only in memory and
     * are never persisted here.
     */
    private ConcurrentHashMap msgCounts = new ConcurrentHashMap<>();

    /**
     * Owning account manager; it supplies the pref store, the common-config manager, account info,
     * executors and account paths used throughout.
     */
    private AccountDataManager context;
    protected AppStateCache(AccountDataManager context) {
        this.context = context;
        this.storage = context.getPrefStore();
    }

    /**
     * Reads the work-panel config only from local storage (false means no network). A banner is
     * returned only when the result is NATIVE_OK and the content parses, and it is flagged as not
     * loaded from the network; in every other case the result is null.
     */
    public Banner getWorkPanelBanner()
    {
        String key = "ydEntAppWorkPanel";

        CommonConfigResult result = context.getCommonConfigManager().getCommonConfig(key, false);
        if (result.result == CommonConfigResult.KeyCommonResult.NATIVE_OK)
        {
            String content = result.key;
            Banner banner = parseBanner(content);
            if (banner != null)
            {
                banner.setNetWork(false);
                return banner;
            }
        }

        return null;
    }

    /**
     * Maps "text" to the app name and copies "fileId". "type" is applied only when the key is
     * present, so a banner without it keeps Banner's default type. The result is null when
     * parseObject yields no object.
     */
    public static Banner parseBanner(String jsonStr)
    {
        JSONObject json = JSON.parseObject(jsonStr);
        if (json == null)
            return null;

        Banner banner = new Banner();
        banner.setAppName(json.getString("text"));
        banner.setFileId(json.getString("fileId"));

        if (json.containsKey("type"))
            banner.setType(json.getIntValue("type"));
        
        return banner;
    }

    /**
     * The value sits in the app-wide "Common" prefs under a buin:gid key, stored as Base64 of the
     * decimal text. For example "MTIz" decodes to "123" and gives 123. A missing value, or decoded
     * text that fails Long.parseLong, gives 0.
     */
    public long getLastShowPswTime() {
        String str = YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE)
                .getString("lastShowPswTime:" + context.getAccountInfo().getBuin() + ":" + context.getAccountInfo().getGid(), "");

        if (StringUtils.isEmptyOrNull(str))
            return 0;

        byte[] data64 = Base64.decode(str.getBytes(), Base64.NO_WRAP);
        try
        {
            str = new String(data64, Charset.forName("UTF-8"));
            return Long.parseLong(str);
        }
        catch (Exception x)
        {
            return 0;
        }
    }

    public void saveLastShowPswTime(long time)
    {
        SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE);
        String timeStr = String.valueOf(time);
        // Flag 2 is Base64.NO_WRAP, which matches the flag getLastShowPswTime uses when decoding.
        byte[] data64 = Base64.encode(timeStr.getBytes(), 2);
        String message = new String(data64, Charset.forName("UTF-8"));

        preferences.edit().putString("lastShowPswTime:" + context.getAccountInfo().getBuin() + ":" + context.getAccountInfo().getGid(), message).apply();

    }

    /**
     * Returns the stored salted SHA-1 hex digest, not a password, or "" when none is stored for
     * this buin and gid.
     */
    public String getOfflinePassword()
    {
        YDAccountInfo info = context.getAccountInfo();
        String pswKey = "offlinepsw:" + info.getBuin() + ":" + info.getGid();
        return YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE).getString(pswKey, "");
    }

    /**
     * Stores the SHA-1 hex of the input with a fixed suffix appended, under the same per-account
     * key that getOfflinePassword reads. If SHA-1 is unavailable, only the stack trace is printed
     * and nothing is written.
     */
    public void saveOfflinePassword(String passHash)
    {
        SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE);
        try {
            String offHash = DisplayUtils.sha1Hex(passHash + "jsafj201612221640");
            String pswKey = "offlinepsw:" + context.getAccountInfo().getBuin() + ":" + context.getAccountInfo().getGid();
            preferences.edit().putString(pswKey, offHash).apply();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the digest with the same suffix saveOfflinePassword uses and compares it with the
     * stored one. An absent or cleared entry is "", which no hex digest equals, and a missing
     * SHA-1 algorithm also yields false.
     */
    public boolean checkOfflinePassword(String password) {
        String psw = getOfflinePassword();
        try {
            String offHash = DisplayUtils.sha1Hex(password + "jsafj201612221640");
            return offHash.equals(psw);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites the entry with "" rather than removing it, then posts kNewOfflinePassword so
     * listeners can react to the cleared state.
     */
    public void clearOfflinePassword()
    {
        String pswKey = "offlinepsw:" + context.getAccountInfo().getBuin() + ":" + context.getAccountInfo().getGid();
        YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE).edit()
                .putString(pswKey, "").apply();
        NotificationCenter.post("kNewOfflinePassword", new Object[0]);
    }

    /**
     * Per-account boolean in the "Common" prefs; false when never written.
     */
    public boolean hasNewApp() {
        String key = "hasNewApp:" + context.getAccountInfo().getBuin() + ":" + context.getAccountInfo().getGid();
        return YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * The unread app-id set is emptied only when the flag is being cleared and needClear is true.
     * The flag is then stored, and "hasNewApp" is posted on every call.
     */
    public void setHasNewApp(boolean hasNewApp, boolean needClear) {
        if (!hasNewApp && needClear) {
            saveUnreadAppIds(new HashSet<String>());
        }
        String key = "hasNewApp:" + context.getAccountInfo().getBuin() + ":" + context.getAccountInfo().getGid();
        YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE).edit()
                .putBoolean(key, hasNewApp).apply();
        NotificationCenter.post("hasNewApp", new Object[0]);
    }

    /**
     * The flag is stored as the string "true" or "false" under a key joined with "_" rather than
     * ":". Any other value, or any exception while reading, counts as false.
     */
    public boolean isNewInstalled() {
        try {
            String key = "newInstalled" + context.getAccountInfo().getBuin() + "_" + context.getAccountInfo().getGid();
            String newInstall = storage.getString(key);
            return "true".equals(newInstall);
        } catch (Exception e) {
            return false;
        }
    }

    public void setNewInstalled(boolean newInstalled) {
        String key = "newInstalled" + context.getAccountInfo().getBuin() + "_" + context.getAccountInfo().getGid();
        storage.putString(key, newInstalled ? "true" : "false");
        NotificationCenter.post("newInstalled", new Object[0]);
    }

    /**
     * The old list is snapshotted through getEntApps(true), which skips the memory cache and
     * re-reads local config, before a forced remote fetch. On HTTP_OK the html desk-assistant
     * change check runs on the main thread, the file-assistant session is ensured, new-app state
     * is diffed against the snapshot, and then the cache is replaced and listeners are notified.
     * Any other result only re-announces the old html assistant and returns null.
     */
    public List fetchEntApps() {
        String key = "entAppList:" + context.getAccountInfo().getBuin() ;
        List oldAppList = getEntApps(true);

        CommonConfigResult result = context.getCommonConfigManager().getCommonConfig(key, true);
        if (result.result == CommonConfigResult.KeyCommonResult.HTTP_OK) {
            List<AppInfo> appList = parseAppList(result.key);
            AppInfo fileInfo = UIModel.findAppInfo(appList, "sysFileAssistant");
            // Posts kNotificationHtmlAppUpdated when both lists contain the html desk assistant
            // with different URLs, or when either list lacks it; in the latter case the payload
            // can be null.
            TaskManager.getMainExecutor().post(new Task() {
                @Override
                protected void run() {
                    AppInfo yoursInfo = UIModel.findAppInfo(appList, "sysHtmlDeskAssistant");
                    AppInfo dbAppinfo = UIModel.findAppInfo(oldAppList, "sysHtmlDeskAssistant");
                    if (dbAppinfo != null && yoursInfo != null) {
                        String dbUrl = dbAppinfo.getUrl();
                        if (!yoursInfo.getUrl().equals(dbUrl)) {
                            NotificationCenter.post("kNotificationHtmlAppUpdated", new Object[]{yoursInfo});
                        }
                    } else {
                        NotificationCenter.post("kNotificationHtmlAppUpdated", new Object[]{yoursInfo});
                    }
                }
            });

            if (fileInfo != null)
                ensureFileAssistantSession(fileInfo);

            // Must receive the snapshot taken before the fetch; the ids found in the new list but
            // not in oldAppList are what gets marked as new and unread.
            refreshNewAppState(oldAppList, appList);
            appListCache = appList;
            NotificationCenter.post("kNotificationAppInfoListUpdated", new Object[0]);
            return appListCache;
        } else {
            TaskManager.getMainExecutor().post(new Task() {
                @Override
                protected void run() {
                    Logger.info("unreadsize is" + UIModel.countAppOrHtml());
                    NotificationCenter.post("kNotificationHtmlAppUpdated", new Object[]{UIModel.findAppInfo(oldAppList, "sysHtmlDeskAssistant")});
                }
            });
        }
        return null;
    }

    /**
     * The memory cache is used only when it is loaded and pullNew is false. Otherwise the local
     * config is parsed into the cache. A copy is always returned, so callers may change it freely.
     * When the local config is not NATIVE_OK the result is null and the cache is left untouched.
     */
    public List getEntApps(boolean pullNew)
    {

        if (appListCache != null && pullNew == false)
            return new ArrayList(appListCache);

        String key = "entAppList:" + context.getAccountInfo().getBuin();
        CommonConfigResult result = context.getCommonConfigManager().getCommonConfig(key, false);
        if (result.result == CommonConfigResult.KeyCommonResult.NATIVE_OK)
        {
            appListCache = parseAppList(result.key);
            return new ArrayList(appListCache);
        }
        return null;
    }

    /**
     * Malformed JSON is logged and treated like an empty array, giving an empty list rather than
     * null. Missing int or boolean fields become 0 or false through the get*Value calls, and
     * missing strings stay null. Every array element is read as an object.
     */
    public List parseAppList(String jsonStr)
    {
        JSONArray ja = null;

        try
        {
            ja = JSON.parseArray(jsonStr);
        }
        catch (Exception x)
        {
            Logger.error(x);
        }

        if (ja == null || ja.size() == 0)
            return new ArrayList();

        List<AppInfo> appList = new ArrayList<>();

        for (int k = 0; k < ja.size(); ++k)
        {
            JSONObject jo = ja.getJSONObject(k);
            AppInfo info = new AppInfo();
            info.setAppId(jo.getString("appId"));
            info.setAppName(jo.getString("appName"));
            info.setAppType(jo.getIntValue("appType"));
            info.setLogoId(jo.getString("logoId"));
            info.setSortId(jo.getIntValue("sortId"));
            info.setSso(jo.getBooleanValue("isSso"));
            info.setIntroduction(jo.getString("intro"));
            info.setEnable(jo.getBooleanValue("enable"));
            info.setEdit(jo.getBooleanValue("edit"));
            info.setSystem(jo.getBooleanValue("isSysApp"));
            info.setParam(jo.getString("param"));

            appList.add(info);
        }

        return appList;
    }

    /**
     * Reads the given key from local config only and replaces names for the localized app types.
     * Any result other than NATIVE_OK is reported as NATIVE_NotExist with a null list.
     */
    public Pair<CommonConfigResult.KeyCommonResult, List> fetchAppList(String key) {

        CommonConfigResult result = context.getCommonConfigManager().getCommonConfig(key, false);
        if (result.result == CommonConfigResult.KeyCommonResult.NATIVE_OK) {
            List objs = parseAppList(result.key);
            localizeAppNames(objs);
            return new Pair(CommonConfigResult.KeyCommonResult.NATIVE_OK, objs);
        } else {
            return new Pair(CommonConfigResult.KeyCommonResult.NATIVE_NotExist, null);
        }
    }

    public void saveAppNotices(List<AppNotice> gson) {
        String gsonString = JSON.toJSONString(gson.toArray());
        storage.putString(appNoticeListKey, gsonString);
    }

    /**
     * Null is returned when nothing is stored. On a parse failure the entry is reset to "[]", the
     * error is logged and null is still returned, because list is never assigned.
     */
    public List<AppNotice> getAppNotices() {
        List<AppNotice> list = null;
        String messages = storage.getString(appNoticeListKey);
        if (StringUtils.isEmptyOrNull(messages))
            return null;

        try {
            list = JSON.parseArray(messages, AppNotice.class);
            return list;
        } catch (Exception e) {
            storage.putString(appNoticeListKey, "[]");
            Logger.error(e.toString());
        }
        return list;
    }

    /**
     * Only types 7 to 10 are renamed from string resources, overwriting the server-supplied name.
     * All other types and null entries are left as they are. Type 7 is resolved through the SDK
     * context directly, while the others go through ResourceUtils.
     */
    private void localizeAppNames(List appInfos)
    {
        if (appInfos == null)
            return ;

        for (Object obj : appInfos)
        {
            AppInfo info = (AppInfo) obj;
            if (info == null)
                continue;

            switch (info.getAppType())
            {
                case 7:
                    info.setAppName(YDApiClient.INSTANCE.getContext().getString(R.string.app_name_type_7));
                    break;
                case 8:
                    info.setAppName(ResourceUtils.getString(R.string.app_name_type_8));
                    break;
                case 9:
                    info.setAppName(ResourceUtils.getString(R.string.app_name_type_9));
                    break;
                case 10:
                    info.setAppName(ResourceUtils.getString(R.string.app_name_type_10));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Expects {"lat":..,"lng":..}. Missing fields become 0.0 through getDoubleValue, and any parse
     * failure returns null.
     */
    public LatLng getLastLocation()
    {
        try
        {
            String msg = storage.getString(lastLocationKey);
            if (msg == null)
                return null;

            JSONObject jo = JSON.parseObject(msg);
            LatLng loc = new LatLng(jo.getDoubleValue("lat"), jo.getDoubleValue("lng"));
            return loc;
        }
        catch (Exception x)
        {

        }
        return null;
    }

    /**
     * A null location is ignored, so the previously saved location stays in place.
     */
    public void saveLastLocation(LatLng loc)
    {
        if (loc == null)
            return ;

        JSONObject jo = new JSONObject();
        jo.put("lat", loc.latitude);
        jo.put("lng", loc.longitude);

        storage.putString(lastLocationKey,  jo.toJSONString());
    }

    /**
     * Stored as a JSON array of strings. Each call builds a fresh HashSet, so changes to it take
     * effect only when passed to saveNewAppIds. Both an absent value and a parse failure give an
     * empty set.
     */
    public Set<String> getNewAppIds()
    {
        final String key = "newAppIds";
        String str = storage.getString(key);
        if (StringUtils.isEmptyOrNull(str))
            return new HashSet<>();

        try
        {
            List<String> result = JSON.parseArray(str, String.class);
            return new HashSet<>(result);
        }
        catch (Exception x)
        {
            Logger.error(x);
            return new HashSet<>();
        }

    }

    /**
     * Same storage layout and fallbacks as getNewAppIds, but under the unread-id key.
     */
    public Set<String> getUnreadAppIds()
    {
        final String key = "unReadAppIds";
        String str = storage.getString(key);
        if (StringUtils.isEmptyOrNull(str))
            return new HashSet<>();

        try
        {
            List<String> result = JSON.parseArray(str, String.class);
            return new HashSet<>(result);
        }
        catch (Exception x)
        {
            Logger.error(x);
            return new HashSet<>();
        }

    }

    /**
     * Nothing is written, and no notification is posted, when the id is not already in the set.
     */
    public void removeNewAppId(String appId)
    {
        Set<String> appIds = getNewAppIds();
        if (!appIds.contains(appId))
            return;

        appIds.remove(appId);
        saveNewAppIds(appIds);
    }

    /**
     * Besides saving, posts kSaveNewAppNotification carrying the saved set.
     */
    private void saveNewAppIds(Set<String> appIds)
    {
        final String key = "newAppIds";
        storage.putString(key, JSON.toJSONString(appIds));
        NotificationCenter.post("kSaveNewAppNotification", new Object[] { appIds });
    }

    /**
     * Unlike saveNewAppIds, this posts no notification.
     */
    private void saveUnreadAppIds(Set<String> appIds)
    {
        final String key = "unReadAppIds";
        storage.putString(key, JSON.toJSONString(appIds));
    }

    /**
     * Turns the stored list of {sessionId, msgId} items into a sessionId to msgId map, resetting a
     * corrupt entry to "[]". Each stored item must carry both fields, because
     * ConcurrentHashMap.put rejects null keys and values.
     */
    public ConcurrentHashMap getNotificationMap() {
        List<JSONObject> jsonObjects = null;
        try {
            jsonObjects = JSON.parseArray(storage.getString(notificationListKey), JSONObject.class);
        } catch (Exception e) {
            storage.putString(notificationListKey, "[]");
        }

        ConcurrentHashMap map = new ConcurrentHashMap();
        if (jsonObjects != null) {
            for (int i = 0; i < jsonObjects.size(); i++) {
                map.put(jsonObjects.get(i).getString("sessionId"), jsonObjects.get(i).getLong("msgId"));
            }
        }
        return map;
    }


    /**
     * Serialization and the storage write run later on the account's other executor, so the write
     * is not finished when this method returns, and the map is iterated on that thread. Keys must
     * be Strings and values Longs, because of the casts.
     */
    public void saveNotificationList(final Map map) {
        context.getOtherExecutor().post(new Task(){
            @Override
            public void run() {
                JSONArray jsonArray = new JSONArray();

                for (Object o : map.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    String sessionId = (String) entry.getKey();
                    Long msgId = (Long) entry.getValue();

                    JSONObject item = new JSONObject();
                    item.put("sessionId", sessionId);
                    item.put("msgId", msgId);

                    jsonArray.add(item);
                }
                String res = jsonArray.toString();
                storage.putString(notificationListKey, res);
            }
        });
    }

    /**
     * Appends without checking for an existing entry with the same msgId, and the lookups below
     * return the first match. The reference is stored only when it is present.
     */
    public void addReEditEntry(Long msgId, Pair<String, UIReferenceInfo> pair) {
        List<JSONObject> reEditList = getReEditList();
        if (reEditList == null) {
            return;
        }
        JSONObject reEditItem = new JSONObject();
        reEditItem.put("msgId", msgId);
        reEditItem.put("msgContent", pair.first);
        if (pair.second != null) {
            reEditItem.put("reference", pair.second.toJSONObject());
        }
        reEditList.add(reEditItem);
        saveReEditList(reEditList);
    }

    /**
     * Removes only the first entry whose msgId matches and saves the list at once. Nothing is
     * written when no entry matches.
     */
    public void removeReEditEntry(Long msgId) {
        List<JSONObject> reEditList = getReEditList();
        if (reEditList == null) {
            return;
        } else {

            for (int i = 0; i < reEditList.size(); i++) {

                if (reEditList.get(i).getLong("msgId").equals(msgId)) {
                    reEditList.remove(i);
                    saveReEditList(reEditList);
                    return;
                }
            }
        }
    }


    /**
     * Returns the text and, only when one was stored, a UIReferenceInfo rebuilt from the
     * "reference" object; null when no entry has this msgId.
     */
    public Pair<String, UIReferenceInfo> getReEditMessage(Long msgId) {
        List<JSONObject> reEditList = getReEditList();
        if (reEditList == null) {
            return null;
        } else {

            for (int i = 0; i < reEditList.size(); i++) {

                if (reEditList.get(i).getLong("msgId").equals(msgId)) {
                    String msgContent = reEditList.get(i).getString("msgContent");
                    JSONObject reference = reEditList.get(i).getJSONObject("reference");

                    UIReferenceInfo uiReferenceInfo = reference == null ? null : new UIReferenceInfo(reference);
                    Pair<String, UIReferenceInfo> result = new Pair<String, UIReferenceInfo>(msgContent, uiReferenceInfo);

                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Like getReEditMessage, but returns only the stored text.
     */
    public String getReEditContent(Long msgId) {
        List<JSONObject> reEditList = getReEditList();
        if (reEditList == null) {
            return null;
        } else {

            for (int i = 0; i < reEditList.size(); i++) {

                if (reEditList.get(i).getLong("msgId").equals(msgId)) {
                    String msgContent = reEditList.get(i).getString("msgContent");
                    return msgContent;
                }
            }
        }
        return null;
    }

    /**
     * Never returns null. The list is freshly parsed on each call, so changes persist only through
     * saveReEditList.
     */
    public List<JSONObject> getReEditList() {
        List<JSONObject> reEditList = readReEditList();
        if (reEditList == null) {
            return new ArrayList<>();
        }
        return  reEditList;
    }

    /**
     * The raw parse detects a missing or unparsable value and returns null without touching
     * storage. The typed second parse resets the entry to "[]" only when it fails.
     */
    private List<JSONObject> readReEditList() {

        JSONArray reEditArray = null;
        try {
            reEditArray = JSON.parseArray(storage.getString(reEditListKey));
        } catch (Exception e) {
            Logger.error(e);
        }

        if (reEditArray == null) {
            return null;
        }
        List<JSONObject> reEditList = null;
        try {
            reEditList = JSON.parseArray(storage.getString(reEditListKey), JSONObject.class);
        }
        catch (Exception x) {
            storage.putString(reEditListKey, "[]");
        }
        return  reEditList;
    }

    private void saveReEditList(List<JSONObject> reEditList) {

        // List.toString joins each JSONObject's JSON text with ", " inside brackets, which yields
        // a JSON array that readReEditList can parse back.
        String list = reEditList.toString();
        storage.putString(reEditListKey, list);
    }

    /**
     * Once saveDraft has run, the cached list itself is returned. Before that, each call parses
     * storage again, resetting it to "[]" on failure, without filling the cache.
     */
    public List<JSONObject> getDrafts()
    {
        if (draftCache != null)
            return draftCache;

        List<JSONObject> draftList = null;
        try
        {
            draftList = JSON.parseArray(storage.getString(draftListKey), JSONObject.class);
        }
        catch (Exception x)
        {
            storage.putString(draftListKey, "[]");
        }
        if (draftList == null)
            draftList =  new ArrayList<>();

        return draftList;
    }

    /**
     * Keeps at most one draft per session by removing the first entry for sessionId before adding.
     * Saving "" with no reference therefore deletes the draft. A null content still adds an entry,
     * because only "" is treated as empty. An absent reference is stored as an empty object, and
     * the at-list as an array that may be empty.
     */
    public void saveDraft(String sessionId, String content, UIReferenceInfo reference, List<AtMsgInfo> at) {
        List<JSONObject> draftList = getDrafts();
        for (int k = 0; k < draftList.size(); ++k) {
            String oldSessionId = draftList.get(k).getString("sessionId");
            if (oldSessionId.equals(sessionId)) {
                draftList.remove(k);
                break;
            }
        }

        if (!"".equals(content) || reference != null) {
            JSONObject item = new JSONObject();
            item.put("sessionId", sessionId);
            item.put("content", content);

            if (reference != null)
                item.put("reference", reference.toJSONObject());
            else
                item.put("reference", new JSONObject());

            List<JSONObject> atList = new ArrayList<>();

            if (at != null) {
                for (int i = 0; i < at.size(); i++) {
                    JSONObject ato = at.get(i).toJSONObject();
                    atList.add(ato);
                }
            }

            item.put("atList", atList);

            draftList.add(item);
        }

        // The cache is set before the write, so a later getDrafts returns this same list.
        draftCache = draftList;

        String list = JSON.toJSONString(draftList);
        storage.putString(draftListKey, list);
    }


    /**
     * Matches on sessionId and msgId, both compared as strings. The break after the removal ends
     * the for-each right away, which keeps the iterator from being advanced over a list it has
     * just modified. The list is saved even when nothing matched.
     */
    public void removeFavMessage(JSONObject favmsg)
    {
        List<JSONObject> favMsgs = getFavMsgs();

        for (JSONObject item : favMsgs)
        {
            String sessionId = item.getString("sessionId");
            String msgId = item.getString("msgId");

            if (sessionId.equals(favmsg.getString("sessionId")) && msgId.equals(favmsg.getString("msgId")))
            {
                favMsgs.remove(item);
                break;
            }
        }

        saveFavMsgs(favMsgs);
    }

    public void saveFavMsgs(List<JSONObject> favMsgs)
    {
        storage.putString(favMsgsKey, JSON.toJSONString(favMsgs));
    }

    /**
     * Never returns null; a stored value that cannot be parsed is reset to "[]" and logged.
     */
    public List<JSONObject> getFavMsgs()
    {
        List<JSONObject> result = null;
        try
        {
            result = JSON.parseArray(storage.getString(favMsgsKey), JSONObject.class);

        } catch (Exception x)
        {
            storage.putString(favMsgsKey, "[]");
            Logger.error(x);
        }

        if (result == null)
            result = new ArrayList<>();

        return result;
    }

    /**
     * Unlike removeFavMessage and addFavMsg, msgId is compared as a number through getLongValue,
     * so a stored "12" matches 12.
     */
    public boolean hasFavMsg(String sessionId, long msgId)
    {
        List<JSONObject> favMsgs = getFavMsgs();

        for (JSONObject item : favMsgs)
        {
            if (item.getString("sessionId").equals(sessionId) && item.getLongValue("msgId") == msgId)
                return true;
        }
        return false;
    }

    /**
     * Deduplicates on the string forms of sessionId and msgId.
     */
    public void addFavMsg(JSONObject favMsg)
    {
        List<JSONObject> all = getFavMsgs();

        boolean found = false;
        for (JSONObject item : all)
        {
            if (item.getString("sessionId").equals(favMsg.getString("sessionId")) && item.getString("msgId").equals(favMsg.getString("msgId")))
            {
                found = true;
                break;
            }
        }

        // the list is saved even when the message is already present
        if (!found)
            all.add(favMsg);
        saveFavMsgs(all);
    }

    /**
     * Never returns null; a stored value that cannot be parsed is reset to "[]" and logged.
     */
    public List<String> getFrequentSessions()
    {
        List<String> sessions = null;

        try
        {
            sessions = JSON.parseArray(storage.getString(frequentSessionListKey), String.class);
        }
        catch (Exception x)
        {
            storage.putString(frequentSessionListKey, "[]");
            Logger.error(x);
        }
        if (sessions == null)
            sessions = new ArrayList<>();

        return sessions;
    }

    public void saveFrequentSessions(List<String> sessions)
    {
        String savedSessions = JSON.toJSONString(sessions);
        storage.putString(frequentSessionListKey, savedSessions);
    }

    /**
     * A missing or non-numeric value gives 0.
     */
    public long getFrequentSessionVersion()
    {
        String version = storage.getString(frequentSessionVersionKey);
        try
        {
            return Long.parseLong(version);
        }
        catch (Exception x)
        {
            return 0;
        }
    }

    public void setFrequentSessionVersion(long version)
    {
        storage.putObject(frequentSessionVersionKey, version);
    }

    /**
     * Finds the first deleted-session entry for sessionId. Only when its "unpulled" flag is true
     * does it set the flag to false, serialize the list and post
     * kNotificationHideSessionMsgIsShow. The write happens after the monitor is released, and only
     * when something changed. On a worker thread the lock object is the shared cache; on the main
     * thread it is a copy.
     */
    public void clearUnpulledFlag(String sessionId)
    {
        final List<JSONObject> deletedSessionsJson = getDeletedSessions();
        String newJson = null;
        synchronized (deletedSessionsJson)
        {
            for (int i = 0; i < deletedSessionsJson.size(); i++) {
                JSONObject item = deletedSessionsJson.get(i);
                if (!item.getString("sessionId").equals(sessionId)) {
                    continue;
                }
                if (item.getBoolean("unpulled") == null || item.getBoolean("unpulled") == false) {
                    break;
                }
                item.put("unpulled", false);
                newJson = JSON.toJSONString(deletedSessionsJson);
                NotificationCenter.post("kNotificationHideSessionMsgIsShow", new Object[]{sessionId});
                break;
            }
        }
        if (newJson != null)
            saveDeletedSessions(newJson);
    }

    /**
     * Entries hold sessionId, maxMsgId and unpulled. The existing entry is kept when its max is
     * higher, or equal with force set. Otherwise it is replaced by a new one with unpulled true.
     * For example, saved 50 with new 40 is kept; new 50 without force, or new 60, replaces it. The
     * replacement carries only those three fields. Every path returns true.
     */
    public boolean updateSessionMaxMsg(String sessionId, long maxMsgId, boolean force)
    {
        final List<JSONObject> deletedSessionsJson = getDeletedSessions();

        String newJson = null;
        synchronized (deletedSessionsJson)
        {

            for (int i = 0; i < deletedSessionsJson.size(); i++) {
                JSONObject item = deletedSessionsJson.get(i);
                if (!item.getString("sessionId").equals(sessionId))
                    continue;

                long savedMaxMsg = item.getLongValue("maxMsgId");
                if (savedMaxMsg > maxMsgId  || (force && savedMaxMsg == maxMsgId))
                {
                    return true;
                }
                deletedSessionsJson.remove(i);

                break;
            }
            JSONObject sjson = new JSONObject();
            sjson.put("sessionId", sessionId);
            sjson.put("maxMsgId", maxMsgId);
            sjson.put("unpulled", true);
            deletedSessionsJson.add(sjson);
            newJson = JSON.toJSONString(deletedSessionsJson);
        }
        if (newJson != null)
            saveDeletedSessions(newJson);
        return true;
    }

    /**
     * Loads the sticky map first, pulling from the server if nothing is stored locally. It changes
     * the map under cacheLock and uploads the whole JSON as a group config for this gid. On
     * failure it records a pending-save flag and the add and remove sets for scheduleStickySave
     * and pullStickySessions. The update is posted whatever the result, and the upload result is
     * returned.
     */
    public boolean setStickySession(String sessionId, boolean enable, long maxMsg) {
        loadStickySessions(true);
        boolean suss = false;

        String key = stickySessionKey();
        String newJson = null;
        try {
            cacheLock.lock();
            if (stickySessions == null) {
                stickySessions = new JSONObject();
            }
            if (enable) {
                long now = System.currentTimeMillis();
                // The stored value is the later of now and maxMsg + 1. For example, now=1000 and
                // maxMsg=5000 store 5001, while now=9000 and maxMsg=5000 store 9000.
                stickySessions.put(sessionId, Math.max(now, maxMsg + 1));
            } else {
                stickySessions.remove(sessionId);
            }
            newJson = stickySessions.toJSONString();
        } finally {
            cacheLock.unlock();
        }

        if (newJson == null)
            return false;

        suss = context.getCommonConfigManager().setGroupConfig(key, newJson, context.getAccountInfo().getGid());
        // The pending flag is set to the opposite of the upload result, so a success also clears a
        // marker left by an earlier failure.
        DisplayUtils.saveBooleanPref(!suss, "StickySessionSave", "Common");
        // Net effect on failure: enabling puts the id in the add set and takes it out of the
        // remove set, and disabling does the reverse. The size checks only skip removals from an
        // empty set.
        if (!suss) {
            Set<String> mAddSet = DisplayUtils.getStringSetPref("StickySessionSaveListAdd", "Common");
            Set<String> mRemoveSet = DisplayUtils.getStringSetPref("StickySessionSaveListRE", "Common");

            if (mAddSet.size() > 0) {
                if (enable){
                    if (!mAddSet.contains(sessionId)) {
                        mAddSet.add(sessionId);
                    }
                } else {
                    if (mAddSet.contains(sessionId)) {
                        mAddSet.remove(sessionId);
                    }
                }
            } else {
                if (enable) {
                    mAddSet.add(sessionId);

                }
            }

            if (mRemoveSet.size() > 0) {
                if (!enable) {
                    if (!mRemoveSet.contains(sessionId)) {
                        mRemoveSet.add(sessionId);
                    }
                } else {
                    if (mRemoveSet.contains(sessionId)) {
                        mRemoveSet.remove(sessionId);
                    }
                }
            } else {
                if (!enable) {
                    mRemoveSet.add(sessionId);
                }
            }
            DisplayUtils.saveStringSetPref(mAddSet,"StickySessionSaveListAdd", "Common");
            DisplayUtils.saveStringSetPref(mRemoveSet,"StickySessionSaveListRE", "Common");
        }

        NotificationCenter.post("STICKY_SESSION_UPDATE_NOTIFICATION", new Object[0]);
        return suss;
    }

    /**
     * Does nothing unless a previous upload failed. Otherwise it re-uploads a snapshot of the
     * whole map, taken under cacheLock, on the global executor. Only a successful upload clears
     * the add and remove sets; a failure leaves the pending flag set for the next call.
     */
    public void scheduleStickySave() {
        if (!DisplayUtils.getBooleanPref("StickySessionSave", "Common"))
            return;

        TaskManager.getGlobalExecutor().post(new Task(){
            @Override
            protected void run() {
                String newJson = null;
                try {
                    cacheLock.lock();
                    if (stickySessions == null) {
                        stickySessions = new JSONObject();
                    }
                    newJson = stickySessions.toJSONString();
                } finally {
                    cacheLock.unlock();
                }

                if (newJson == null)
                    return;

                boolean suss = context.getCommonConfigManager().setGroupConfig(stickySessionKey(), newJson, context.getAccountInfo().getGid());
                DisplayUtils.saveBooleanPref(!suss, "StickySessionSave", "Common");
                if (suss) {
                    Set<String> mAddSet = DisplayUtils.getStringSetPref("StickySessionSaveListAdd", "Common");
                    Set<String> mRemoveSet = DisplayUtils.getStringSetPref("StickySessionSaveListRE", "Common");
                    mAddSet.clear();
                    mRemoveSet.clear();
                    DisplayUtils.saveStringSetPref(mAddSet,"StickySessionSaveListAdd", "Common");
                    DisplayUtils.saveStringSetPref(mRemoveSet,"StickySessionSaveListRE", "Common");
                }
            }
            });
        }

        /**
         * Fetches the map from the server. On HTTP_OK with content it merges in edits that were
         * not uploaded: ids in the remove set are dropped from the server copy, and ids in the add
         * set that exist locally but not on the server keep their local value. It then replaces
         * the cache and posts an update. Any other result keeps the current cache, which is what
         * is returned.
         */
        public JSONObject pullStickySessions() {
            CommonConfigResult result = context.getCommonConfigManager().getCommonConfig(stickySessionKey(), true);
            if (result.result == CommonConfigResult.KeyCommonResult.HTTP_OK) {
                if (result.key != null) {
                    Set<String> keys;
                    try {
                        cacheLock.lock();
                        JSONObject newJson = JSON.parseObject(result.key);
                        Set<String> newKeys = newJson.keySet();
                        keys = new HashSet<>();
                        if (stickySessions != null) {
                            keys = stickySessions.keySet();
                        }
                        Set<String> mAddSet = DisplayUtils.getStringSetPref("StickySessionSaveListAdd", "Common");
                        Set<String> mRemoveSet = DisplayUtils.getStringSetPref("StickySessionSaveListRE", "Common");

                        // When the server copy is empty, only the add-set merge applies; with a
                        // non-empty server copy, removals are applied before additions.
                        if (newKeys.size() > 0) {
                            try {
                                for (String key : mRemoveSet) {
                                    if (newKeys.contains(key)) {
                                        newJson.remove(key);
                                    }
                                }
                                for (String key : mAddSet) {
                                    if (keys.contains(key) && !newKeys.contains(key)) {
                                        newJson.put(key, stickySessions.getLongValue(key));
                                    }
                                }

                            } catch (Exception e) {
                                Logger.error("pullStickySessions ::" + e.getLocalizedMessage());
                            }


                        } else {

                            if (mAddSet.size() > 0 && keys.size() > 0 ) {
                                try {
                                    for (String key : mAddSet) {
                                        if (keys.contains(key)) {
                                            newJson.put(key, stickySessions.getLongValue(key));
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error("pullStickySessions keys.size() <= 0  ::" + e.getLocalizedMessage());
                                }
                            }
                        }
                        stickySessions = newJson;
                    } finally {
                        cacheLock.unlock();
                    }
                }
                NotificationCenter.post("STICKY_SESSION_UPDATE_NOTIFICATION", new Object[0]);
            }
            return stickySessions;
        }

    /**
     * Writes the raw string under the storage monitor and then, if the cache is loaded, refills
     * that list in place so holders of the reference see the new contents. If the string fails to
     * parse, the error is logged and the cache keeps its old contents, although storage has
     * already been written.
     */
    public void saveDeletedSessions(String deletedSession)
    {
        if (deletedSession == null)
            return;

        synchronized (storage)
        {
            storage.putString(deletedSessionListKey, deletedSession);
            if (deletedSessionCache != null)
            {
                try
                {
                    List<JSONObject> sessions = JSON.parseArray(deletedSession, JSONObject.class);
                    synchronized (deletedSessionCache)
                    {
                        deletedSessionCache.clear();
                        if (sessions != null)
                            deletedSessionCache.addAll(sessions);
                    }
                }
                catch (Exception x)
                {
                    Logger.error(x);
                }
            }
        }

    }

    /**
     * On the main thread a copy is returned, which saveDeletedSessions cannot refill underneath
     * it. Other threads get the shared list, and callers above synchronize on it. The first load
     * parses under the storage monitor, resets corrupt data to "[]", and caches the result, which
     * is never null.
     */
    public List<JSONObject> getDeletedSessions()
    {
        if (deletedSessionCache != null)
        {
            if (TaskManager.isMainThread())
                return new ArrayList<>(deletedSessionCache);
            else
                return deletedSessionCache;
        }

        List<JSONObject> sessions = null;

        synchronized (storage)
        {
            try
            {
                sessions = JSON.parseArray(storage.getString(deletedSessionListKey), JSONObject.class);

            } catch (Exception x)
            {
                storage.putString(deletedSessionListKey, "[]");
            }
        }
        if (sessions == null)
            sessions = new ArrayList<>();

        deletedSessionCache = sessions;

        return sessions;
    }

    /**
     * Takes the session's entry out, or creates one if there is none, so other fields such as
     * maxMsgId are kept. It stamps recoverMsgId and the current time, re-appends the entry at the
     * end and saves. The result is true in every case.
     */
    public boolean setRecoverMsg(String sessionId, long lastMsgId)
    {
        final List<JSONObject> deletedSessionsJson = getDeletedSessions();
        String newJson = null;
        synchronized (deletedSessionsJson)
        {
            JSONObject sjson = null;
            for (int i = 0; i < deletedSessionsJson.size(); i++) {
                JSONObject item = deletedSessionsJson.get(i);
                if (item.getString("sessionId").equals(sessionId)) {
                    deletedSessionsJson.remove(i);
                    sjson = item;
                    break;
                }
            }
            if (sjson == null) {
                sjson = new JSONObject();
                sjson.put("sessionId", sessionId);
            }

            sjson.put("recoverMsgId", lastMsgId);
            sjson.put("recoverTime", System.currentTimeMillis());

            deletedSessionsJson.add(sjson);
            newJson = JSON.toJSONString(deletedSessionsJson);
        }
        if (newJson != null)
            saveDeletedSessions(newJson);
        return true;
    }

    /**
     * Appends only ids that are not already present, keeping the existing order.
     */
    public void addFavoriteSessions(String... sessionIds)
    {
        List<String> oldFavSessions = getFavoriteSessions();

        for (String sessionId : sessionIds)
        {
            if (!oldFavSessions.contains(sessionId))
                oldFavSessions.add(sessionId);
        }

        saveFavoriteSessions(oldFavSessions);
    }

    /**
     * List.remove(Object) drops only the first occurrence; the list is saved even if the id was
     * absent.
     */
    public void removeFavoriteSession(String sessionId)
    {
        List<String> oldFavSessions = getFavoriteSessions();
        oldFavSessions.remove(sessionId);

        saveFavoriteSessions(oldFavSessions);
    }

    public void saveFavoriteSessions(List<String> sessionIds)
    {
        storage.putString(favoriteSessionListKey, JSON.toJSONString(sessionIds));
    }

    public List<String> getFavoriteSessions()
    {
        List<String> sessionIds = null;
        try {
            sessionIds = JSON.parseArray(storage.getString(favoriteSessionListKey), String.class);
        } catch (Exception x)
        {
            storage.putString(favoriteSessionListKey, "[]");
            Logger.error(x);
        }
        if (sessionIds == null)
            sessionIds = new ArrayList<>();

        return sessionIds;
    }

    public void addFrequentDepts(Long... deptIds)
    {
        List<Long> oldDeptIds = getFrequentDepts();

        // Each Long is unboxed, and contains then boxes it back, so the comparison is by value
        // through Long.equals.
        for (long id : deptIds)
        {
            if (!oldDeptIds.contains(id))
                oldDeptIds.add(id);
        }

        saveFrequentDepts(oldDeptIds);
    }

    public void removeFrequentDept(long id)
    {
        List<Long> oldDeptIds = getFrequentDepts();
        // A long argument cannot narrow to remove(int index), so it is boxed and remove(Object)
        // removes the matching value rather than an index.
        oldDeptIds.remove(id);

        saveFrequentDepts(oldDeptIds);
    }

    public void saveFrequentDepts(List<Long> deptIds)
    {
        storage.putString(frequentDeptListKey, JSON.toJSONString(deptIds));
    }

    public List<Long> getFrequentDepts()
    {
        List<Long> deptIds = null;
        try {
            deptIds = JSON.parseArray(storage.getString(frequentDeptListKey), Long.class);
        } catch (Exception x)
        {
            storage.putString(frequentDeptListKey, "[]");
            Logger.error(x);
        }
        if (deptIds == null)
            deptIds = new ArrayList<>();

        return deptIds;
    }

    /**
     * Parsed as an int. A missing value, a non-numeric one, or a value beyond the int range such
     * as 3000000000 stored by the long setter gives 0.
     */
    public int getFrequentDeptsVersion()
    {
        try
        {
            return Integer.parseInt(storage.getString(frequentDeptsVersionKey));
        }
        catch (Exception x) {}
        return 0;
    }

    public void setFrequentDeptsVersion(long version)
    {
        storage.putObject(frequentDeptsVersionKey, version);
    }

    public void setChatExtVersion(long version)
    {
        storage.putString(chatExtVersionKey, String.valueOf(version));
    }

    /**
     * Stored as a decimal string by setChatExtVersion; a missing value or one that does not parse
     * as an int gives 0.
     */
    public int getChatExtVersion()
    {
        int version = 0;
        String str = storage.getString(chatExtVersionKey);
        try
        {
            version = Integer.parseInt(str);
        }
        catch (Exception x)
        {

        }
        return version;
    }

    /**
     * Same int parsing and 0 fallback as getFrequentDeptsVersion, under freqContactKey.
     */
    public int getFreqContactVersion()
    {
        try
        {
            return Integer.parseInt(storage.getString(freqContactKey));
        }
        catch (Exception x)
        {
        }
        return 0;
    }

    public void setFreqContactVersion(long version)
    {
        storage.putObject(freqContactKey, version);
    }

    public void addFrequentContacts(Long... contactIds)
    {
        List<Long> oldContactIds = getFrequentContacts();

        for (long id : contactIds)
        {
            if (!oldContactIds.contains(id))
                oldContactIds.add(id);
        }

        saveFrequentContacts(oldContactIds);
    }

    public void removeFrequentContact(long contactId)
    {
        List<Long> oldContactIds = getFrequentContacts();
        // As in removeFrequentDept, the long argument is boxed, so the value is removed, not an
        // index.
        oldContactIds.remove(contactId);

        saveFrequentContacts(oldContactIds);
    }

    public void saveFrequentContacts(List<Long> contactIds)
    {
        storage.putString(frequentContactListKey, JSON.toJSONString(contactIds));

    }

    /**
     * Never returns null; a stored value that cannot be parsed is reset to "[]" without logging.
     */
    public List<Long> getFrequentContacts()
    {
        List<Long> contactIds = null;

        try
        {
            contactIds = JSON.parseArray(storage.getString(frequentContactListKey), Long.class);
        } catch (Exception x)
        {
            storage.putString(frequentContactListKey, "[]");
        }

        if (contactIds == null)
            contactIds = new ArrayList<>();

        return contactIds;
    }

    /**
     * An id seen for the first time starts at 1. The key is the boxed Long, so lookups must also
     * use a Long.
     */
    public void increaseMsgCount(long id)
    {
        Integer count = (Integer) msgCounts.get(id);
        msgCounts.put(id, (count == null ? 0 : count) + 1);
    }

    public ConcurrentHashMap getMsgCounts()
    {
        return msgCounts;
    }

    /**
     * Moves gid to the front and keeps at most 10 entries. For example, a full list of 10 plus a
     * new gid becomes 11, and subList(0, 10) drops the oldest at the end.
     */
    public void addRecentContact(long gid)
    {
        List<Long> gids = getRecentContacts();

        // The long is boxed, so remove(Object) takes out any earlier occurrence of this gid
        // instead of treating it as an index.
        gids.remove(gid);
        gids.add(0, gid);

        if (gids.size() <= 10)
        {
            // 小于等于最大限制，全存
            storage.putString(recentContactsKey, JSON.toJSONString(gids));
        }
        else
        {
            // 超过限制，移出尾部数据
            ArrayList<Long> dest = new ArrayList<>(gids.subList(0, 10));
            storage.putString(recentContactsKey, JSON.toJSONString(dest));
        }
    }

    public List<Long> getRecentContacts()
    {
        List<Long> contacts = null;
        try
        {
            contacts = JSON.parseArray(storage.getString(recentContactsKey), Long.class);
        }
        catch (Exception x)
        {
            storage.putString(recentContactsKey, "[]");
        }

        if (contacts == null)
            contacts = new ArrayList<>();
        return contacts;
    }

    /**
     * There is no writer for this key in this class; reads fall back to an empty list and reset
     * corrupt data.
     */
    public List<Long> getHotContacts()
    {
        List<Long> contacts = null;
        try
        {
            contacts = JSON.parseArray(storage.getString(hotContactListKey), Long.class);
        }
        catch (Exception x)
        {
            storage.putString(hotContactListKey, "[]");
        }

        if (contacts == null)
            contacts = new ArrayList<>();
        return contacts;
    }

    /**
     * Adds "time" to the caller's object itself before serializing it.
     */
    public void saveUnsupportedText(JSONObject textObj)
    {
        textObj.put("time", System.currentTimeMillis());
        storage.putString(unsupportedTextKey, JSON.toJSONString(textObj));
    }


    /**
     * Null when nothing is stored or when parsing fails.
     */
    public JSONObject getUnsupportedText()
    {
        JSONObject textObj = null;
        try
        {
            textObj = JSON.parseObject(storage.getString(unsupportedTextKey));
        }
        catch (Exception x) {}

        return textObj;
    }

    public void saveChatExts(JSONObject exts)
    {
        storage.putString(chatExtsKey, exts.toJSONString());
    }

    /**
     * Returns ChatExtVote.entrance from the stored chat-ext JSON, or null when nothing is stored.
     */
    public String getChatExtEntrance()
    {
        String chatExt = storage.getString(chatExtsKey);
        if (StringUtils.isEmptyOrNull(chatExt))
            return null;

        JSONObject json = JSON.parseObject(chatExt);
        JSONObject vote = json.getJSONObject("ChatExtVote");
        String entrance = vote.getString("entrance");

        return entrance;
    }

    public void setFavMsgVersion(long version)
    {
        storage.putObject(favMsgVersionKey, version);
    }

    /**
     * Missing or non-numeric values give 0.
     */
    public long getFavMsgVersion()
    {
        String str = storage.getString(favMsgVersionKey);
        long version = 0;
        try
        {
            version = Long.parseLong(str);
        }
        catch (Exception x)
        {

        }
        return version;
    }

    public void setFavSessionVersion(long version)
    {

        storage.putObject(favSessionVersionKey, version);
    }

    /**
     * Missing or non-numeric values give 0.
     */
    public long getFavSessionVersion()
    {
        String str = storage.getString(favSessionVersionKey);
        long version = 0;
        try
        {
            version = Long.parseLong(str);
        }
        catch (Exception x)
        {

        }
        return version;
    }

    /**
     * Reads from the global FileCache, not the per-account storage, so these flags are shared
     * across accounts. Null when the value is absent or cannot be parsed.
     */
    private JSONObject readLaunchInfo()
    {
        JSONObject mJsonLaunchJsonObj = null;
        try {
            mJsonLaunchJsonObj = JSON.parseObject(FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).getString(launchVersionKey));
        } catch (Exception e){

        }
        return mJsonLaunchJsonObj;
    }
    /**
     * Read-modify-write of the whole launch object; other flags in it are preserved.
     */
    private void setLaunchFlag(String key, boolean flag)
    {
        JSONObject launchInfo = readLaunchInfo();
        if (launchInfo == null)
        {
            launchInfo = new JSONObject();
        }

        launchInfo.put(key, flag);

        String launchStr = JSON.toJSONString(launchInfo);

        FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).putString(launchVersionKey, launchStr);
    }
    /**
     * Only a stored Boolean true counts as set; an absent key or false gives false.
     */
    private boolean isLaunchFlagSet(String key)
    {
        JSONObject json = readLaunchInfo();
        if (json != null)
        {
            Object value = json.get(key);
            if (value != null && (Boolean)value)
                return true;
        }

        return false;

    }

    // marks in the launch info that the thumbnails have been deleted
    public void markThumbnailDeleted()
    {
        // The same key string is used in cleanThumbnailsIfNeeded; the two must stay equal for the
        // one-time deletion to be recorded.
        final String KEY = "isDeleteThumbnail1";
        setLaunchFlag(KEY, true);
    }

    // deletes all thumbnails once, unless the launch info already marks it done
    public void cleanThumbnailsIfNeeded() {
        final String KEY = "isDeleteThumbnail1";
        if (!isLaunchFlagSet(KEY)) {
            // The flag is written only after the deletion, so if the process stops midway the
            // deletion runs again on the next call.
            ImagePresenter.deleteAll(new File(this.context.getAccountPath(FileUtils.PathType.Thumbnail)));
            markThumbnailDeleted();
        }
    }

    // stickySession
    private String stickySessionKey()
    {
        // Scoped to both buin and gid, and used for the local read, the remote pull and the
        // group-config upload.
        return "sticky_session:" + context.getAccountInfo().getBuin() + ":" + context.getAccountInfo().getGid();
    }

    /**
     * Guards every read and replacement of stickySessions.
     */
    private ReentrantLock cacheLock = new ReentrantLock();
    /**
     * Maps session id to its sticky value as a long; null until loaded locally or pulled.
     */
    private JSONObject stickySessions = null;

    /**
     * Copies the map into a new HashMap under the lock, so callers never hold the cached
     * JSONObject.
     */
    public Map<String, Object> getStickySessions() {
        loadStickySessions(false);
        Map<String, Object> result = new HashMap<>();
        try {
            cacheLock.lock();
            DisplayUtils.copyJsonToMap(stickySessions, result);

        } finally {
            cacheLock.unlock();
        }
        return result;
    }

    /**
     * Returns 0 when the map is not loaded or the key is absent.
     */
    public long getStickyValue(String key) {
        loadStickySessions(false);
        try {
            cacheLock.lock();
            return stickySessions != null ? stickySessions.getLongValue(key) : 0;
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Only a positive stored value counts; a value of 0 is treated as not sticky.
     */
    public boolean hasStickyValue(String key) {
        return getStickyValue(key) > 0;
    }

    /**
     * Reads the local config at most until it succeeds. When the map is still null and
     * pullNewIfNone is set, it pulls from the server; otherwise it triggers scheduleStickySave,
     * which returns at once when no upload is pending.
     */
    public JSONObject loadStickySessions(boolean pullNewIfNone) {
        if (stickySessions == null) {
            try {
                cacheLock.lock();
                CommonConfigResult result = context.getCommonConfigManager().getCommonConfig(stickySessionKey(), false);
                if (result.result == CommonConfigResult.KeyCommonResult.NATIVE_OK) {
                    String content = result.key;
                    if (content != null) {
                        stickySessions = JSON.parseObject(content);
                    }
                }
            } finally {
                cacheLock.unlock();
            }
        }
        if (stickySessions == null && pullNewIfNone) {
            pullStickySessions();
        } else {
            scheduleStickySave();
        }
        return stickySessions;
    }

    /**
     * Kept in its own app-wide prefs file, not per account; null when nothing is stored.
     */
    public JSONObject getInvitationText() {
        SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences("InvitationText", Context.MODE_PRIVATE);
        String str = preferences.getString("invitationText", "");
        if (StringUtils.isEmptyOrNull(str)) {
            return null;
        }
        return JSON.parseObject(str);
    }

    public void saveInvitationText(JSONObject jsonObject) {
        SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences("InvitationText", Context.MODE_PRIVATE);
        preferences.edit().putString("invitationText", jsonObject.toJSONString()).apply();
    }

    /**
     * The result is cached after the first load. Entries for which StickerInfo init returns null
     * are skipped, and a corrupt stored value is reset to "[]" and logged.
     */
    public List<StickerInfo> getCustomStickers() {
        if (stickerCache != null)
            return stickerCache;

        JSONArray ja = null;
        try
        {
            ja = JSON.parseArray(storage.getString("kCustomSticker"));
        }
        catch (Exception x)
        {
            storage.putString("kCustomSticker", "[]");
            Logger.error(x);
        }

        List<StickerInfo> stickers = new ArrayList<>();
        if (ja != null)
        {
            for (int k = 0; k < ja.size(); ++k)
            {
                StickerInfo sticker = StickerInfo.Companion.init(ja.getJSONObject(k));
                if (sticker != null) {
                    stickers.add(sticker);
                }
            }
        }

        stickerCache = stickers;
        return stickers;
    }

    /**
     * Entries whose JSON is null are removed from the caller's list, and k steps back so the next
     * element is not skipped. For example, with [a, b, c] where b yields null, k=1 removes b,
     * becomes 0, then 1 again, and reads c.
     */
    private JSONArray stickerListToJson(List<StickerInfo> stickers) {
        JSONArray ja = new JSONArray();
        for (int k = 0; k < stickers.size(); ++k) {
            JSONObject json = stickers.get(k).toJSONObject();
            if (json != null) {
                ja.add(json);
            }
            else {
                stickers.remove(k);
                -- k;
            }
        }
        return ja;
    }

    private boolean saveCustomStickers(JSONArray ja) {
        boolean ok = true;
        storage.putString("kCustomSticker", ja.toJSONString());
        return ok;
    }

    /**
     * Synchronized so the save and the cache swap happen together. The cache becomes the caller's
     * list after stickerListToJson has pruned it.
     */
    public synchronized boolean setCustomStickers(List<StickerInfo> stickers) {
        JSONArray json = stickerListToJson(stickers);
        boolean ok = saveCustomStickers(json);
        if (ok) {
            stickerCache = stickers;
        }
        return ok;
    }



    public boolean saveStickerPositions(List positions)
    {
        // List.toString gives text such as "[3, 7]", which getStickerPositions parses back as an
        // Integer array.
        storage.putString("kStickerLastPositions", positions.toString());
        return true;
    }

    /**
     * Always returns at least two entries, padding with zeros; for example a stored "[4]" gives
     * [4, 0]. A corrupt value is reset to "[0,0]".
     */
    public List getStickerPositions()
    {
        List<Integer> positions = null;

        try
        {
            positions = JSON.parseArray(storage.getString("kStickerLastPositions"), Integer.class);
        }
        catch (Exception x)
        {
            storage.putString("kStickerLastPositions", "[0,0]");
            Logger.error(x);
        }
        if (positions == null)
            positions = new ArrayList<>();

        while (positions.size() < 2)
        {
            positions.add(0);
        }

        return positions;
    }

    /**
     * The launch and term flags below live in the app-wide "LaunchInfo" prefs file, so they are
     * not scoped to an account.
     */
    public boolean isFirstLaunchFinished() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("LaunchInfo", Context.MODE_PRIVATE);

        return sp.getBoolean("isFinishFirstLaunch", false);
    }

    public boolean needsFirstLaunch() {
        return !isFirstLaunchFinished();
    }

    public void markFirstLaunchFinished() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("LaunchInfo", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isFinishFirstLaunch", true).apply();
    }

    public void markDbUpgraded() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("DBUpgradeInfo", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isDBUpgraded", true).apply();
    }

    public boolean isDbUpgraded() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("DBUpgradeInfo", Context.MODE_PRIVATE);
        return sp.getBoolean("isDBUpgraded", false);
    }

    /**
     * Posts NOTIFICATION_FINISHED_SETTING after storing the flag.
     */
    public void setSettingLaunchFinished(boolean touch) {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("LaunchInfo", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isFinishSettingLaunch", touch).apply();
        NotificationCenter.post("NOTIFICATION_FINISHED_SETTING", new Object[0]);
    }

    public void markTermShown() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("LaunchInfo", Context.MODE_PRIVATE);
        sp.edit().putBoolean("haShownTerm", true).apply();
    }

    public boolean isTermShown() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("LaunchInfo", Context.MODE_PRIVATE);
        return sp.getBoolean("haShownTerm", false);
    }

    public boolean phoneIdentifyTipViewed() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("LaunchInfo", Context.MODE_PRIVATE);
        return sp.getBoolean("ViewPhoneIdentify", false);
    }

    public void markPhoneIdentifyTipViewed() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("LaunchInfo", Context.MODE_PRIVATE);
        sp.edit().putBoolean("ViewPhoneIdentify", true).apply();
    }

    /**
     * Defaults to true when never written, unlike the other flags here.
     */
    public boolean isWipeDataFinished() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("Security", Context.MODE_PRIVATE);
        return sp.getBoolean("IsFinishedWipeData", true);
    }

    public void setWipeDataFinished(boolean wipeFinished) {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("Security", Context.MODE_PRIVATE);
        sp.edit().putBoolean("IsFinishedWipeData", wipeFinished).apply();
    }

    /**
     * Checks the memory or local list first. The server is contacted only when the app is not
     * found and needPull is set, in which case the lookup runs on whatever fetchEntApps returns.
     */
    public AppInfo findAppInfo(String appId, boolean needPull) {
        List appList = getEntApps(false);
        AppInfo ret = UIModel.findAppInfo(appList, appId);
        if (ret != null) {
            return ret;
        }
        if (needPull) {
            appList = fetchEntApps();
            ret = UIModel.findAppInfo(appList, appId);
        }
        return ret;

    }

    /**
     * Stored as the string "true" or "false"; any other value, including absence, counts as false.
     */
    public boolean isPhoneIdentified()
    {
        return "true".equals(storage.getString(phoneIdentifyKey));
    }

    public void setPhoneIdentified(boolean ok)
    {
        storage.putString(phoneIdentifyKey, ok ? "true" : "false");
    }

    /**
     * A missing or non-numeric value gives 0.
     */
    public int getPhoneIdentifyFloatY()
    {
        int y = 0;
        try
        {
            y = Integer.parseInt(storage.getString(phoneIdentifyFloatYKey));
        }
        catch (Exception x)
        {

        }

        return y;
    }

    public void setPhoneIdentifyFloatY(int y)
    {
        storage.putString(phoneIdentifyFloatYKey, y + "");
    }

    public void setMaxReceiptEventId(long maxReceiptEventId)
    {
        storage.putString("kMaxReceiptEventId", "" + maxReceiptEventId);
    }

    /**
     * Stored as a decimal string by setMaxReceiptEventId; a missing or non-numeric value gives 0.
     */
    public long getMaxReceiptEventId()
    {
        long result = 0;
        try
        {
            result = Long.parseLong(storage.getString("kMaxReceiptEventId"));
        }
        catch (Exception x)
        {

        }
        return result;
    }

    /**
     * Acts only for the file-assistant id and creates its app session on the global executor, so
     * this method returns before the session exists.
     */
    private void ensureFileAssistantSession(AppInfo info) {
        if ("sysFileAssistant".equals(info.getAppId())) {
            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                public void run() {
                    AppSessionManager.getAccountModel().getSessionModel().createAppSession("sysFileAssistant", null);
                }
            });
        }
    }

    /**
     * readAppIds collects ids in the new list that are absent from oldAppList, or every id when
     * oldAppList is null, and enableMap records each new app's enable flag. Nothing is marked
     * while the account is newly installed. Otherwise those ids join the new and unread sets, and
     * the new set is saved.
     */
    private void refreshNewAppState(List oldAppList, List appList) {
        Set<String> newAppIds = getNewAppIds();
        Set<String> unreadForm = getUnreadAppIds();
        HashMap enableMap = new HashMap();
        Set<String> readAppIds = new HashSet<>();
        for (Object obj : appList) {
            AppInfo info = (AppInfo) obj;
            enableMap.put(info.getAppId(), info.isEnable());
            if (oldAppList != null){
                boolean isOldApp = false;
                for (Object oldObj : oldAppList) {
                    AppInfo oldInfo = (AppInfo) oldObj;
                    if (oldInfo.getAppId().equals(info.getAppId())) {
                        isOldApp = true;
                    }
                }
                if (isOldApp) continue;
            }
            readAppIds.add(info.getAppId());
        }
        if (isNewInstalled()) return;
        unreadForm.addAll(readAppIds);
        newAppIds.addAll(readAppIds);
        saveNewAppIds(newAppIds);
        // For the first unread id that is enabled in the new list: if some ids were newly added
        // and their count differs from the unread count, the flag is raised; the unread set is
        // saved either way. For example, unread {C} with new {B} gives unread {B, C}, sizes 1 and
        // 2, so the flag is set; a new {B} alone gives 1 and 1, so it is not. When no unread id is
        // enabled, the flag is cleared and the unread set is left unsaved.
        for (String appId : unreadForm) {
            if (enableMap.get(appId) != null && (Boolean)enableMap.get(appId)) {
                if (readAppIds.size() > 0 && readAppIds.size() != unreadForm.size()){
                    setHasNewApp(true, false);
                }
                saveUnreadAppIds(unreadForm);
                return;
            }
        }
        setHasNewApp(false, false);

    }


    /**
     * Stores title, content, the writer's gid and the current time as a session config and returns
     * the config manager's result.
     */
    public boolean setAnnouncement(String session, String title, String content)
    {
        String key = announcementKey(session);

        JSONObject obj = new JSONObject();
        obj.put("title", title);
        obj.put("content", content);
        obj.put("gid", context.getAccountInfo().getGid());
        obj.put("time", System.currentTimeMillis());

        boolean ok = context.getCommonConfigManager().setSessionConfig(key, obj.toJSONString(), session);
        return ok;
    }

    /**
     * With forceRemote, only HTTP_OK or HTTP_VersionNotChange are accepted. Without it, result.key
     * is parsed whatever the result code. The result is null when no object is parsed.
     */
    public AnnouncementInfo getAnnouncement(String session, boolean forceRemote)
    {
        String key = announcementKey(session);
        CommonConfigResult result = context.getCommonConfigManager().getCommonConfig(key, forceRemote);

        if (forceRemote)
        {
            if (result.result != CommonConfigResult.KeyCommonResult.HTTP_OK && result.result != CommonConfigResult.KeyCommonResult.HTTP_VersionNotChange)
                return null;
        }

        JSONObject jo = JSON.parseObject(result.key);
        if (jo == null)
            return null;

        AnnouncementInfo info =
        new AnnouncementInfo(jo.getString("title"), jo.getString("content"), jo.getLongValue("gid"), jo.getLongValue("time"));

        return info;
    }

    private String announcementKey(String session)
    {
        String key = "announcement:" + session;

        return key;
    }


    /**
     * Always fetches remotely; any result other than HTTP_OK or HTTP_VersionNotChange gives an
     * empty list.
     */
    public List<Long> getAnnouncementModifiers(String session)
    {
        String key = "announcementModifiers:" + session;

        CommonConfigResult result = context.getCommonConfigManager().getCommonConfig(key, true);

        if (result.result != CommonConfigResult.KeyCommonResult.HTTP_OK && result.result != CommonConfigResult.KeyCommonResult.HTTP_VersionNotChange)
            return new ArrayList<>();

        return parseGidList(result.key);
    }

    /**
     * Expects an object of the form {"gids":[...]} and copies each element as a Long.
     */
    private List<Long> parseGidList(String jsonStr)
    {
        List<Long> result = new ArrayList<>();

        JSONArray ja = JSON.parseObject(jsonStr).getJSONArray("gids");
        for (int  k = 0; k < ja.size(); ++k)
        {
            Long gid = ja.getLong(k);
            result.add(gid);
        }

        return result;
    }
}
