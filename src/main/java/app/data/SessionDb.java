/*
 * Keeps a local store of chat sessions for one account and sends session changes to the server.
 * Server replies are parsed into SessionInfo objects, ranked with isNewer and combined with
 * mergeSessions. The results are held in an in-memory map through cacheSession and written to the
 * sessions table through saveSession and writeSession, which also pass member lists to a separate
 * member table. Three per-session message-id maps and the chat background settings are stored as
 * JSON text in the account's preference store, loaded lazily into fields and rewritten in full on
 * every change. The upgrade and table-created listeners add columns and indexes as the schema
 * version rises to 7.
 */
package app.data;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import im.xinda.youdu.sdk.datastructure.tables.MemberInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.SqlInfo;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;
import im.xinda.youdu.sdk.lib.xutils.exception.DbException;
import im.xinda.youdu.sdk.lib.xutils.util.IOUtils;
import im.xinda.youdu.sdk.model.AssistantModelImpl;
import im.xinda.youdu.sdk.model.HttpRequester;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.FileCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Combines three sources: the sessions table, the in-memory sessionMap, and JSON strings in the
 * preference store. Most reads check the map first and fall back to the table, so the map is the
 * freshest copy while the process runs.
 */
public class SessionDb extends DatabaseHolder {
    /**
     * In-memory sessions keyed by sessionId. It is a ConcurrentHashMap, so putIfAbsent in
     * loadSessions and plain puts from cacheSession can run from different threads.
     */
    private   final   Map                 sessionMap;
    /**
     * Set once loadSessions has read the whole table. After that, loadSessions copies the map
     * instead of querying, as long as the map is not empty.
     */
    private           boolean             sessionsLoaded;
    /**
     * sessionId to maxShowMsgId. It mirrors the kCacheMaxShowMsgId preference and stays null until
     * the first load. setMaxShowMsgId uses null to mean that no value has been checked yet.
     */
    private           HashMap             maxShowIdCache;
    /**
     * sessionId to the smallest first message id seen, mirroring kCacheMinFirstMsgId.
     * isSessionValid reads it to decide whether a session has any messages left.
     */
    private           HashMap             minFirstMsgIdCache;
    /**
     * sessionId to a message id mirroring kCacheNativeFirstMsgId. setMaxShowMsgId with -1 sets it
     * to the session's maxMsgId.
     */
    private           HashMap             nativeFirstMsgIdCache;
    /**
     * Background settings keyed by sessionId, plus a "global" key used as the fallback. Each value
     * holds a fileId and a color.
     */
    private           JSONObject          backgroundInfo;
    /**
     * Created on first use by getMemberDb, because getDb is only read at that point.
     */
    private           MemberTable         memberDb;
    /**
     * Held only by listSessions and listSessionsNoFilter, so two callers cannot run loadSessions'
     * table read and map fill at the same time.
     */
    private           ReentrantLock       lock;
    /**
     * The account's preference store. It holds every JSON string this class keeps outside the
     * database.
     */
    private           FileCache           cache;

    /**
     * Runs one step for each version from oldVersion up to newVersion - 1. With getDbVersion
     * returning 7, the last step that can run is case 6. For example, upgrading from 6 to 7 runs
     * only upgradeDeptGroup, and from 1 to 2 only addMaxShowIdColumn.
     */
    protected static DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            for (int i = oldVersion; i < newVersion; i++) {
                // versions 4 and 5 fall through into the following column upgrades
                switch (i) {
                    case 1:
                        addMaxShowIdColumn(db);
                        break;
                    case 2:
                        fixAssistantTitle(db);
                        break;
                    case 3:
                        upgradeIndexes(db);
                        break;
                    case 4:
                        upgradeRightColumn(db);
                    case 5:
                        upgradeAdminList(db);
                    case 6:
                        upgradeDeptGroup(db);
                    default:
                        break;
                }
            }
        }
    };


        /**
         * DbUtils calls this after it creates a table. Only the creation of the MemberInfo table
         * triggers createIndexes, which builds indexes on both the members and sessions tables.
         */
        protected static DbUtils.TableCreatedListener tableCreatedListener = new DbUtils.TableCreatedListener() {
        @Override
        public void onCreated(DbUtils db, Class table) {
            if (table == MemberInfo.class) {
                createIndexes(db);
            }
        }
    };


    /**
     * The maps, the lock and the preference store are set here. The three id caches and
     * backgroundInfo stay null until a method first loads them.
     */
    protected SessionDb(AccountDataManager accountDataManager, String dbName) {
        super(accountDataManager, dbName);
        this.sessionsLoaded = false;
        this.sessionMap = new ConcurrentHashMap();
        this.lock = new ReentrantLock();
        this.cache = accountDataManager.getPrefStore();
    }

    /**
     * Shared by removeAdmins, addAdmins, updateOwner and updateRight. An RCA request always goes
     * to the RCA session-update url, whatever url is passed in.
     */
    private Pair sendSessionRequest(boolean isRca, JSONObject reqJson, YDURL.Session url) {
        return (Pair) HttpRequester.post(isRca ? YDURL.RCA.SessionUpdate : url, reqJson.toJSONString(), new YDHttpCallback() {
            @Override
            public Pair onSuccess(YDHttpResponse ydHttpResp) {
                // On success, the first element is the SessionInfo parsed from the reply's
                // commSession, or null if parseSession hit a JSON error.
                SessionInfo newInfo = parseSession(ydHttpResp.getJson());
                return new Pair(newInfo, null);
            }

            @Override
            public Pair onFailure(YDHttpResponse ydHttpResp) {
                // On failure, the first element is null and the second is the server's error
                // message, so callers can tell the outcome by which side is set.
                return new Pair(null, ydHttpResp.getErrorMessage());
            }
        });
    }


    /**
     * Turns each row into a SessionInfo. A missing table, an empty result and a DbException all
     * give null rather than an empty list, so callers must check for null before indexing.
     */
    private List querySessionList(SqlInfo sqlInfo) {
        try {
            // Checking that the table exists first avoids a query error on a fresh database where
            // no session has been saved yet.
            if (!this.getDb().tableIsExist(SessionInfo.class)) {
                return null;
            }
            List<DbModel> dbModelList = getDb().findDbModelAll(sqlInfo);
            if (dbModelList == null || dbModelList.size() == 0) {
                return null;
            } else {
                List<SessionInfo> sessionInfos = new ArrayList<>();
                for (int i = 0; i < dbModelList.size(); i++) {
                    SessionInfo userInfo = SessionInfo.createByDbModel(dbModelList.get(i));
                    sessionInfos.add(userInfo);
                }
                return sessionInfos;
            }
        } catch (DbException ex) {
            Logger.error(ex.toString());
        }
        return null;
    }

    /**
     * Wraps a raw SQL string, usually built by Selector, into a SqlInfo with no bind arguments.
     */
    private List querySessionsBySql(String sql) {
        SqlInfo sqlInfo = new SqlInfo(sql);
        return querySessionList(sqlInfo);
    }



    /**
     * Version 1 step. Existing rows get maxShowId 0, because the new column is NOT NULL and has a
     * default.
     */
    private static void addMaxShowIdColumn(DbUtils db) {
        String addmaxShowIdSql = "ALTER TABLE 'sessions' ADD 'maxShowId' BIGINT NOT NULL DEFAULT 0";
        db.execSQL(SessionInfo.class, addmaxShowIdSql);
    }

    /**
     * Version 2 step. It rewrites the stored title of the row with id "assistant-10000" to the
     * current assistant title. If that row is absent, nothing changes.
     */
    private static void fixAssistantTitle(DbUtils dbUtils) {
        try {
            SessionInfo info = dbUtils.findById(SessionInfo.class, "assistant-10000");
            if (info != null) {
                info.setTitle(AssistantModelImpl.sessionTitle);
                dbUtils.saveOrUpdate(info);
            }
        } catch (DbException e) {
            Logger.error(e.toString());
        }
    }


    /**
     * Version 3 step. It uses the same index creation as a new database, so both install paths end
     * with the same indexes.
     */
    private static void upgradeIndexes(DbUtils db) {
        SessionDb.createIndexes(db);
    }


    /**
     * Version 4 step. Any exception from the ALTER is logged instead of thrown, so the rest of the
     * upgrade loop still runs.
     */
    private static void upgradeRightColumn(DbUtils db) {
        try {
            SessionDb.addRightColumn(db);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }


    /**
     * Returns the field when it is already loaded. Otherwise it parses the stored JSON but does
     * not assign the result to the field; getBackgroundInfo does that assignment.
     */
    private JSONObject loadBackgroundInfo() {
        if (this.backgroundInfo != null) {
            return this.backgroundInfo;
        }
        JSONObject loaded;
        try {
            // A stored value that is not valid JSON object text throws here. It is replaced with
            // an empty object, so the next load succeeds.
            loaded = JSON.parseObject(cache.getString("kCacheBackgroundInfo"));
        } catch (Exception e) {
            cache.putString("kCacheBackgroundInfo","{}");
            loaded = null;
        }
        // The result is never null, so callers can put entries into it right away.
        if (loaded == null) {
            loaded = new JSONObject();
        }
        return loaded;
    }

    /**
     * Version 5 step. Errors are logged and swallowed, the same as in the other column upgrades.
     */
    private static void upgradeAdminList(DbUtils db) {
        try {
            SessionDb.addAdminListColumn(db);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }


    /**
     * Returns the loaded map if there is one. Otherwise it builds a new map from the stored JSON
     * array of {sessionId, maxShowMsgId} objects. The caller decides whether to keep the result in
     * maxShowIdCache.
     */
    private HashMap loadMaxShowIds() {
        if (maxShowIdCache != null) {
            return this.maxShowIdCache;
        }
        HashMap hashMap = new HashMap();
        try {
            JSONArray jsonArray = JSON.parseArray(cache.getString("kCacheMaxShowMsgId"));
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject maxShowMsgIdItem = jsonArray.getJSONObject(i);
                String sessionId = maxShowMsgIdItem.getString("sessionId");
                Long maxShowMsgId = maxShowMsgIdItem.getLong("maxShowMsgId");
                hashMap.put(sessionId, maxShowMsgId);
            }
        } catch (Exception e) {
            // Any exception while reading the stored text resets it to an empty array. The entries
            // parsed before the failure are still returned.
            cache.putString("kCacheMaxShowMsgId", "[]");
        }
        return hashMap;
    }



    /**
     * Version 6 step. It adds the dept-group columns, and errors are logged.
     */
    private static void upgradeDeptGroup(DbUtils db) {
        try {
            SessionDb.addDeptGroupColumns(db);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }


    /**
     * Same pattern as loadMaxShowIds, for the {sessionId, nativeFirstMsgId} array. A read failure
     * resets the stored text to an empty array.
     */
    private HashMap loadNativeFirstMsgIds() {
        if (this.nativeFirstMsgIdCache != null) {
            return this.nativeFirstMsgIdCache;
        }
        HashMap hashMap = new HashMap();
        try {
            JSONArray jsonArray = JSON.parseArray(cache.getString("kCacheNativeFirstMsgId"));
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject nativeFirstMsgIdItem = jsonArray.getJSONObject(i);
                String sessionId = nativeFirstMsgIdItem.getString("sessionId");
                Long nativeFirstMsgId = nativeFirstMsgIdItem.getLong("nativeFirstMsgId");
                hashMap.put(sessionId, nativeFirstMsgId);
            }
        } catch (Exception e) {
            cache.putString("kCacheNativeFirstMsgId", "[]");
        }
        return hashMap;
    }

    /**
     * A session counts as valid while its maxMsgId is above the first message id. Otherwise it is
     * kept only if it is a session-type entry whose initiator is the current user.
     */
    private boolean isSessionValid(SessionInfo sessionInfo, long gid) {
        boolean ret = true;
        long minFirstMsgId = getMinFirstMsgId(sessionInfo.getSessionId());
        // A stored minimum of 0 means no value is recorded, so the row's own firstMsgId is used
        // instead.
        if (minFirstMsgId == 0) {
            minFirstMsgId = sessionInfo.getFirstMsgId();
        }
        long maxMsgId = sessionInfo.getMaxMsgId();
        // For example, with a minimum first id of 100 and a maxMsgId of 100 there are no messages
        // left. A session entry started by another user then gives false, and one started by gid
        // gives true.
        if (maxMsgId <= minFirstMsgId) {
            if (!sessionInfo.isSession()) {
                return false;
            }
            if (sessionInfo.getInitiator() != gid) {
                ret = false;
            }
        }
        return ret;
    }



    /**
     * Ranks two copies of one session. A higher version always wins. With equal versions, a later
     * activeTime wins and an earlier one loses. Next, a higher lastReadMsgId wins, then any change
     * in the dept-group flag, then a higher maxMsgId. For example, two copies with version 3 and
     * activeTime 50, where the new one has maxMsgId 9 against 8, count as newer. Fully equal
     * copies give false.
     */
    public static boolean isNewer(SessionInfo oldInfo, SessionInfo newInfo) {
        if (newInfo.getVersion() <= oldInfo.getVersion()) {
            if (newInfo.getVersion() >= oldInfo.getVersion()) {
                if (newInfo.getActiveTime() > oldInfo.getActiveTime()) {
                    return true;
                }
                if (newInfo.getActiveTime() < oldInfo.getActiveTime()) {
                    return false;
                }
                if (newInfo.getLastReadMsgId() > oldInfo.getLastReadMsgId()) {
                    return true;
                }
                if (newInfo.isDeptGroup() != oldInfo.isDeptGroup()) {
                    return true;
                }
                if (newInfo.getMaxMsgId() <= oldInfo.getMaxMsgId()) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }


    /**
     * Turns the map into the stored JSON form, one {sessionId, nativeFirstMsgId} object per entry,
     * in the map's iteration order.
     */
    private JSONArray toNativeFirstJson(HashMap hashMap) {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, Long> entry : (Set<Map.Entry<String, Long>>) hashMap.entrySet()) {
            String sessionId = entry.getKey();
            Long nativeFirstMsgId = (Long) entry.getValue();
            JSONObject nativeFirstMsgIdJson = new JSONObject();
            nativeFirstMsgIdJson.put("sessionId", sessionId);
            nativeFirstMsgIdJson.put("nativeFirstMsgId", nativeFirstMsgId);
            jsonArray.add(nativeFirstMsgIdJson);
        }
        return jsonArray;
    }

    /**
     * The same conversion for max show ids. Its output is the exact shape that loadMaxShowIds
     * parses back.
     */
    private JSONArray toMaxShowJson(HashMap hashMap) {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, Long> entry : (Set<Map.Entry<String, Long>>) hashMap.entrySet()) {
            String sessionId = entry.getKey();
            Long maxShowMsgId = (Long) entry.getValue();
            JSONObject maxShowMsgIdJson = new JSONObject();
            maxShowMsgIdJson.put("sessionId", sessionId);
            maxShowMsgIdJson.put("maxShowMsgId", maxShowMsgId);
            jsonArray.add(maxShowMsgIdJson);
        }
        return jsonArray;
    }

    /**
     * Keeps the highest firstMsgId, lastReadMsgId, maxMsgId and activeTime from both copies. A
     * null on either side returns the other copy unchanged.
     */
    public static SessionInfo mergeSessions(SessionInfo oldSession, SessionInfo newSession) {
        if (oldSession == null) {
            return newSession;
        }
        if (newSession == null) {
            return oldSession;
        }
        long firstMsgId = Math.max(oldSession.getFirstMsgId(), newSession.getFirstMsgId());
        long lastReadMsgId = Math.max(oldSession.getLastReadMsgId(), newSession.getLastReadMsgId());
        long maxMsgId = Math.max(oldSession.getMaxMsgId(), newSession.getMaxMsgId());
        long activeTime = Math.max(oldSession.getActiveTime(), newSession.getActiveTime());
        // The object with the higher version is the one changed in place and returned. On equal
        // versions that is oldSession, so callers get back one of the two arguments, not a new
        // object.
        if (oldSession.getVersion() < newSession.getVersion()) {
            oldSession = newSession;
        }
        oldSession.setFirstMsgId(firstMsgId);
        oldSession.setLastReadMsgId(lastReadMsgId);
        oldSession.setMaxMsgId(maxMsgId);
        oldSession.setActiveTime(activeTime);
        // These five fields always come from newSession, even when oldSession has the higher
        // version.
        oldSession.setTitle(newSession.getTitle());
        oldSession.setRight(newSession.getRight());
        oldSession.setAdminList(newSession.getAdminList());
        oldSession.setBelongDeptId(newSession.getBelongDeptId());
        oldSession.setDeptGroup(newSession.isDeptGroup());
        return oldSession;
    }

    /**
     * The same conversion for minimum first ids. It is read back by getMinFirstMsgIdsMap under the
     * key minFirstMsgId.
     */
    private JSONArray toMinFirstJson(HashMap hashMap) {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, Long> entry : (Set<Map.Entry<String, Long>>) hashMap.entrySet()) {
            String sessionId = entry.getKey();
            Long minFirstMsgId = (Long) entry.getValue();
            JSONObject minFirstMsgIdJson = new JSONObject();
            minFirstMsgIdJson.put("sessionId", sessionId);
            minFirstMsgIdJson.put("minFirstMsgId", minFirstMsgId);
            jsonArray.add(minFirstMsgIdJson);
        }
        return jsonArray;
    }


    /**
     * Rewrites the whole stored array every time. There is no partial update, so the map passed in
     * must hold every session's value.
     */
    private void saveMaxShowIds(HashMap hashMap) {
        JSONArray maxShowMsgIdArray = toMaxShowJson(hashMap);
        cache.putString("kCacheMaxShowMsgId", maxShowMsgIdArray.toString());
    }

    /**
     * Writes the complete minimum-first-id map, called after each change to the map.
     */
    private void saveMinFirstMsgIds(HashMap hashMap) {
        JSONArray minFirstMsgIdArray = toMinFirstJson(hashMap);
        cache.putString("kCacheMinFirstMsgId", minFirstMsgIdArray.toString());
    }

    /**
     * Writes the complete native-first-id map, called after each change to the map.
     */
    private void saveNativeFirstMsgIds(HashMap hashMap) {
        JSONArray nativeFirstMsgIdArray = toNativeFirstJson(hashMap);
        cache.putString("kCacheNativeFirstMsgId", nativeFirstMsgIdArray.toString());
    }


    /**
     * added holds members to add, removed members to remove; an empty list leaves its key out of
     * the request. RCA requests go to the RCA session update url.
     */
    private Pair sendMemberUpdate(boolean isRca, String sessionId, List added, List removed) {
        // The request body looks like {"req":{"sessionId":..,"add":[..],"rem":[..]}}.
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("sessionId", (Object) sessionId);
        if (added.size() > 0) {
            reqJsonReq.put("add", (Object) added);
        }
        if (removed.size() > 0) {
            reqJsonReq.put("rem", (Object) removed);
        }

        JSONObject reqJson = new JSONObject();
        reqJson.put("req", (Object) reqJsonReq);
        return (Pair) HttpRequester.post(isRca ? YDURL.RCA.SessionUpdate : YDURL.Session.MemberUpdated,
                reqJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public Pair onSuccess(YDHttpResponse ydHttpResp) {
                        SessionInfo newInfo = parseSession(ydHttpResp.getJson());
                        return new Pair(newInfo, null);
                    }

                    @Override
                    public Pair onFailure(YDHttpResponse ydHttpResp) {
                        // Only an HTTP status error carries a status object with a numeric code.
                        // Any other failure skips straight to the generic error pair.
                        if (YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(ydHttpResp.getErrorString())) {
                            JSONObject errorJson = ydHttpResp.getJson().getJSONObject("status");
                            // code 1007: the session no longer exists on the server
                            if (errorJson.getInteger("code").intValue() == 1007) {
                                // The placeholder has no sessionId. Its only use is the deleted
                                // flag, which tells the caller to drop the session locally.
                                SessionInfo tmpInfo = new SessionInfo();
                                tmpInfo.setDeleted(true);
                                return new Pair(tmpInfo, null);
                            }
                        }
                        // In this case the error is the display error code turned into a string,
                        // not the server's message text.
                        return new Pair(null, DisplayUtils.getErrorCode(ydHttpResp) + "");
                    }
                });
    }


    /**
     * Reads the table only on the first call or while the map is empty; later calls copy the map's
     * values. The items are the cached objects themselves, so setting maxShowId and members here
     * also updates the map. A session that the map already holds keeps its entry, which is never
     * older than its row, as the cache is written first. Returns null when the table is missing
     * or empty.
     */
    private List loadSessions() {
        List list;
        if (!this.sessionsLoaded || this.sessionMap == null || this.sessionMap.size() <= 0) {
            list = this.querySessionsBySql(Selector.from(SessionInfo.class, "sessions").toString());
            if (list == null) {
                return null;
            }
            for (int i = 0; i < list.size(); i++) {
                SessionInfo item = (SessionInfo) list.get(i);
                // putIfAbsent keeps any entry that cacheSession stored while the query ran. The
                // list slot is then swapped for that entry, so the list and the map refer to the
                // same objects.
                SessionInfo cached = (SessionInfo) this.sessionMap.putIfAbsent(item.getSessionId(), item);
                if (cached != null) {
                    list.set(i, cached);
                }
                // Records each row's firstMsgId as a candidate minimum. setMinFirstMsgId only
                // lowers a value once the map is loaded.
                this.setMinFirstMsgId(item.getSessionId(), item.getFirstMsgId());
            }
            this.sessionsLoaded = true;
        } else {
            list = new ArrayList();
            for (SessionInfo item : (Collection<SessionInfo>) this.sessionMap.values()) {
                list.add(item);
            }
        }

        // Sorting relies on SessionInfo's own compareTo. The list is a new list in both branches,
        // so sorting never reorders the map.
        Collections.sort(list);

        for (SessionInfo item : (List<SessionInfo>) list) {
            item.setMaxShowId(this.getMaxShowMsgId(item.getSessionId()));
            // Members are filled only when missing. An empty but non-null list is kept as it is
            // here.
            if (item.getMember() == null) {
                item.setMember(this.getSessionMembers(item.getSessionId()));
            }
        }

        return list;
    }

    /**
     * Version 5 column. Setting every row's version to 0 makes any server copy with version 1 or
     * higher count as newer in isNewer and saveSession, which lets those copies fill the new
     * column.
     */
    private static void addAdminListColumn(DbUtils db) {
        String addAdminListColumnString = "ALTER TABLE 'sessions' ADD COLUMN 'adminList' TEXT DEFAULT NULL";
        db.execSQL(SessionInfo.class, addAdminListColumnString);
        String updateAdminListColumnString = "UPDATE 'sessions' SET 'version'=0";
        db.execSQL(SessionInfo.class, updateAdminListColumnString);
    }


    /**
     * Adds two NOT NULL columns with default 0, then clears all versions the same way as the other
     * column upgrades, so later server copies replace the stored rows.
     */
    private static void addDeptGroupColumns(DbUtils db) {
        String addDeptGroupColumnsString = "ALTER TABLE 'sessions' ADD 'isDeptGroup' BIGINT NOT NULL DEFAULT 0";
        db.execSQL(SessionInfo.class, addDeptGroupColumnsString);
        String addBelongDeptIdColumnsString = "ALTER TABLE 'sessions' ADD 'belongDeptId' BIGINT NOT NULL DEFAULT 0";
        db.execSQL(SessionInfo.class, addBelongDeptIdColumnsString);
        String updateDeptGroupColumnsString = "UPDATE 'sessions' SET 'version'=0";
        db.execSQL(SessionInfo.class, updateDeptGroupColumnsString);
    }

    /**
     * Writes one row with INSERT OR REPLACE style SQL and bind arguments from SessionInfo, then
     * stores the members. A null info does nothing.
     */
    private void writeSession(SessionInfo info) throws DbException {
        if (info == null) {
            return;
        }
        try {
            getDb().getDatabase().execSQL(SessionInfo.getReplaceSql(), info.getReplaceBindArgs());
        } catch (SQLiteException ex) {
            // A database that missed the right column is repaired here and the write is retried
            // once. Any other SQLite error becomes a DbException for the caller's transaction.
            if (ex.toString().contains("table sessions has no column named right")) {
                SessionDb.upgradeRightColumn(getDb());
                getDb().getDatabase().execSQL(SessionInfo.getReplaceSql(), info.getReplaceBindArgs());
            } else {
                throw new DbException(ex);
            }
        }
        // Runs after the row is written, inside the caller's transaction. A null member list skips
        // the member table.
        syncMembers(info.getSessionId(), info.getMember());
    }



    /**
     * Version 4 column. It resets every version to 0, so the right value can be refetched from the
     * server.
     */
    private static void addRightColumn(DbUtils db) {
        String addRightColumnString = "ALTER TABLE 'sessions' ADD 'right' INT NOT NULL DEFAULT 0";
        db.execSQL(SessionInfo.class, addRightColumnString);
        String updateRightColumnString = "UPDATE 'sessions' SET 'version'=0";
        db.execSQL(SessionInfo.class, updateRightColumnString);
    }


    /**
     * Both indexes are created in one try block. If the sessions index fails, for example because
     * that table does not exist yet, the members index already created stays in place and the
     * error is only logged.
     */
    private static void createIndexes(DbUtils db) {
        try {
            String createMembersIndex = "CREATE INDEX members_index ON members (sessionId) ";
            db.getDatabase().execSQL(createMembersIndex);
            String createSessionsIndex = "CREATE INDEX sessions_active_time_index ON sessions (activeTime) ";
            db.getDatabase().execSQL(createSessionsIndex);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Removes the given gids from the session's admin list through the shared update request. The
     * add list is put with a null value.
     */
    public Pair removeAdmins(boolean isRca, String sessionId, ArrayList adminList) {
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("sessionId", (Object) sessionId);
        ArrayList tmpArrayList = null;
        reqJsonReq.put("addAdminList", (Object) tmpArrayList);
        reqJsonReq.put("delAdminList", (Object) adminList);

        JSONObject reqJson = new JSONObject();
        reqJson.put("req", (Object) reqJsonReq);

        return this.sendSessionRequest(isRca, reqJson, YDURL.Session.UpdateAdmin);
    }

    /**
     * Once the map is loaded, a value not smaller than the stored one changes nothing. Every path
     * returns true.
     */
    public boolean setMinFirstMsgId(String sessionId, long msgId) {
        if (this.minFirstMsgIdCache != null) {
            long oldMsgId = this.getMinFirstMsgId(sessionId);
            if (oldMsgId <= msgId) {
                return true;
            }
        }
        // getMinFirstMsgIdsMap returns the loaded map or a freshly parsed one. Assigning it keeps
        // later reads on the same instance, and the synchronized block guards puts from concurrent
        // callers.
        HashMap hashMap = this.getMinFirstMsgIdsMap();
        synchronized (hashMap) {
            hashMap.put(sessionId, Long.valueOf(msgId));
        }
        this.minFirstMsgIdCache = hashMap;
        this.saveMinFirstMsgIds(hashMap);
        return true;
    }

    /**
     * Removes the row first. If deleteById throws, the map entry and the three stored id values
     * are left in place. The background entry for the session is not touched.
     */
    protected void deleteSession(String sessionId) {
        try {
            // Each cache is loaded before its entry is removed, so the stored JSON is rewritten
            // from complete data even if the cache was still null.
            getDb().deleteById(SessionInfo.class, sessionId);
            this.sessionMap.remove(sessionId);
            this.maxShowIdCache = this.loadMaxShowIds();
            this.maxShowIdCache.remove(sessionId);
            this.saveMaxShowIds(this.maxShowIdCache);
            this.minFirstMsgIdCache = this.getMinFirstMsgIdsMap();
            this.minFirstMsgIdCache.remove(sessionId);
            this.saveMinFirstMsgIds(this.minFirstMsgIdCache);
            this.nativeFirstMsgIdCache = this.loadNativeFirstMsgIds();
            this.nativeFirstMsgIdCache.remove(sessionId);
            this.saveNativeFirstMsgIds(this.nativeFirstMsgIdCache);
        } catch (DbException e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Returns false without writing when the value is unchanged. An absent session reads as 0, so
     * setting 0 for a new session is also treated as unchanged.
     */
    public boolean setNativeFirstMsgId(String sessionId, long msgId) {
        long oldMsgId = this.getNativeFirstMsgId(sessionId);
        if (oldMsgId == msgId) {
            return false;
        }
        HashMap hashMap = this.loadNativeFirstMsgIds();
        hashMap.put(sessionId, Long.valueOf(msgId));
        this.nativeFirstMsgIdCache = hashMap;
        this.saveNativeFirstMsgIds(hashMap);
        return true;
    }


    /**
     * Member lists replace the stored members through MemberTable. null means members are unknown
     * and leaves the table as it is.
     */
    protected boolean syncMembers(String sessionId, List members) throws DbException {
        if (members == null) {
            return false;
        }
        return this.getMemberDb().saveMembers(sessionId, members);
    }


    /**
     * Uses getSession without loading members, so it never adds a row read from the table to the
     * map.
     */
    public boolean hasVersion(String sessionId, long version) {
        SessionInfo info = this.getSession(sessionId, false);
        return info != null && info.getVersion() == version;
    }


    /**
     * Removes entries from the given list in place and steps i back after each removal, so the
     * next element is not skipped. The list from loadSessions is never the map itself, so the map
     * keeps every session.
     */
    public void filterSessions(List list) {
        long gid = this.getApp().getAccountInfo().getGid();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SessionInfo info = (SessionInfo) list.get(i);
                boolean remove = true;
                // App sessions are kept only when the app state cache knows their app id. Validity
                // and type checks do not apply to them.
                if (info.isAppSession()) {
                    if (getApp().getAppStateCache().findAppInfo(info.getAppId(), false) != null) {
                        remove = false;
                    }
                } else if (isSessionValid(info, gid) && info.isSupportType() && (!info.isAssistant() || info.getMaxMsgId() - info.getFirstMsgId() > 2)) {
                    // An assistant needs more than 2 message ids between first and max, so first
                    // 10 and max 12 is dropped. It must also not be hidden by configuration.
                    if (!info.isAssistant() || !UIModel.isHideAssistantInConfig()) {
                        remove = false;
                    }
                }
                if (remove) {
                    list.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * The body holds only sessionId, with no "req" wrapper. On success the pair is (0, null),
     * otherwise the server's error code and message.
     */
    public Pair exitSession(boolean isRca, String sessionId) {
        JSONObject reqJson = new JSONObject();
        reqJson.put("sessionId", (Object) sessionId);
        return (Pair) HttpRequester.post(isRca ? YDURL.RCA.SessionExit : YDURL.Session.Exit,
                reqJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public Pair onSuccess(YDHttpResponse ydHttpResp) {

                        return new Pair(0, null);
                    }

                    @Override
                    public Pair onFailure(YDHttpResponse ydHttpResp) {
                        return new Pair(ydHttpResp.getErrorCode(), ydHttpResp.getErrorMessage());
                    }
                });
    }

    /**
     * Parses the commSession object of an update reply. adminList is read as a plain string. Only
     * JSONException is caught and turned into null.
     */
    public SessionInfo parseSession(JSONObject ydHttpResp) {
        SessionInfo sessionInfo = new SessionInfo();
        try {
            JSONObject commSession = ydHttpResp.getJSONObject("commSession");
            sessionInfo.setSessionId(commSession.getString("sessionId"));
            sessionInfo.setType(commSession.getIntValue("type"));
            sessionInfo.setIsGroup(commSession.getBoolean("isGroup"));
            sessionInfo.setMaxMsgId(commSession.getLong("maxMsgId"));
            sessionInfo.setActiveTime(commSession.getLong("activeTime"));
            sessionInfo.setVersion(commSession.getIntValue("version"));
            sessionInfo.setTitle(commSession.getString("title"));
            sessionInfo.setInitiator(commSession.getLong("initiator"));
            sessionInfo.setAdminList(commSession.getString("adminList"));
            sessionInfo.setRight(commSession.getIntValue("right"));
            sessionInfo.setDeptGroup(commSession.getBoolean("isDeptGroup"));
            sessionInfo.setBelongDeptId(commSession.getIntValue("belongDeptId"));
            // The member array is read without a null check, unlike parseFullSession.
            JSONArray memberArray = commSession.getJSONArray("member");
            List<Long> members = new ArrayList<Long>();
            for (int i = 0; i < memberArray.size(); i++) {
                Long item = memberArray.getLong(i);
                members.add(item);
            }
            sessionInfo.setMember(members);
        } catch (JSONException e) {
            Logger.error(e.toString());
            return null;
        }
        return sessionInfo;
    }



    /**
     * Reads only the id column for rows of type 1 or 11, without building SessionInfo objects. A
     * missing table or a DbException gives an empty list.
     */
    public List getGroupSessionIds() {
        List list = new LinkedList();
        Cursor cursor = null;
        try {
            if (getDb().tableIsExist(SessionInfo.class)) {
                // The cursor is closed in finally whatever the outcome. closeQuietly accepts the
                // null cursor left when the table is absent.
                cursor = getDb().execQuery("SELECT sessionId FROM sessions WHERE type = 1 OR type = 11");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int cidx = cursor.getColumnIndex("sessionId");
                        do {
                            String str = cursor.getString(cidx);
                            list.add(str);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (DbException e) {
            Logger.error(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Parses one entry of a session list. Session fields come from commSession, while
     * lastReadMsgId, firstMsgId, sessionRight and visibility are read from the outer entry.
     */
    public SessionInfo parseFullSession(JSONObject ydHttpResp) {
        SessionInfo sessionInfo = new SessionInfo();
        try {
            JSONObject commSession = ydHttpResp.getJSONObject("commSession");
            sessionInfo.setSessionId(commSession.getString("sessionId"));
            sessionInfo.setType(commSession.getIntValue("type"));
            sessionInfo.setIsGroup(commSession.getBoolean("isGroup"));
            sessionInfo.setMaxMsgId(commSession.getLong("maxMsgId"));
            sessionInfo.setActiveTime(commSession.getLong("activeTime"));
            sessionInfo.setVersion(commSession.getIntValue("version"));
            sessionInfo.setTitle(commSession.getString("title"));
            sessionInfo.setInitiator(commSession.getLong("initiator"));
            // A missing isDeptGroup leaves the default in place instead of passing a null Boolean
            // to the setter.
            if (commSession.getBoolean("isDeptGroup") != null) {
            sessionInfo.setDeptGroup(commSession.getBoolean("isDeptGroup"));
            }
            sessionInfo.setBelongDeptId(commSession.getIntValue("belongDeptId"));
            // Here adminList arrives as a JSON array and is stored as its JSON text, the same
            // string form that parseSession reads directly.
            if (commSession.containsKey("adminList") && commSession.get("adminList") != null) {
            sessionInfo.setAdminList(commSession.getJSONArray("adminList").toJSONString());
                Logger.debug("adminList is " + sessionInfo.getAdminList());
            } else {
                Logger.debug("adminList is null");
            }
            sessionInfo.setRight(commSession.getIntValue("right"));
            JSONArray memberArray = commSession.getJSONArray("member");
            List<Long> members = new ArrayList<Long>();
            if (memberArray != null) {
            for (int i = 0; i < memberArray.size(); i++) {
                Long item = memberArray.getLong(i);
                members.add(item);
            }
            }
            sessionInfo.setMember(members);

            // These per-user fields sit beside commSession, not inside it, which is why they are
            // read from the outer object.
            sessionInfo.setLastReadMsgId(ydHttpResp.getLong("lastReadMsgId"));
            sessionInfo.setFirstMsgId(ydHttpResp.getLong("firstMsgId"));
            sessionInfo.setSessionRight(ydHttpResp.getIntValue("sessionRight"));
            sessionInfo.setVisibility(ydHttpResp.getIntValue("visibility"));
        } catch (JSONException e) {
            Logger.error(e.toString());
            return null;
        }
        return sessionInfo;
    }

    /**
     * A snippet holds only ids, times, version and visibility. fillSessionDetails copies title,
     * members and type onto it from the stored copy.
     */
    public SessionInfo parseSnippet(JSONObject ydHttpResp) {
        SessionInfo sessionInfo = new SessionInfo();
        try {
            sessionInfo.setSessionId(ydHttpResp.getString("sessionId"));
            sessionInfo.setMaxMsgId(ydHttpResp.getLong("maxMsgId"));
            sessionInfo.setActiveTime(ydHttpResp.getLong("activeTime"));
            sessionInfo.setVersion(ydHttpResp.getIntValue("version"));

            sessionInfo.setLastReadMsgId(ydHttpResp.getLong("lastReadMsgId"));
            sessionInfo.setFirstMsgId(ydHttpResp.getLong("firstMsgId"));
            sessionInfo.setVisibility(ydHttpResp.getIntValue("visibility"));
            // getLongValue gives 0 when the key is absent, so only a real non-zero id is passed to
            // setRecoverMsg.
            long remMsgId = ydHttpResp.getLongValue("remMsgId");
            if (remMsgId != 0) {
                getApp().getAppStateCache().setRecoverMsg(sessionInfo.getSessionId(), remMsgId);
            }
        } catch (JSONException e) {
            Logger.error(e.toString());
            return null;
        }
        return sessionInfo;
    }

    /**
     * The RCA endpoint takes the new owner under "owner", while the normal admin-update endpoint
     * takes it under "initiator".
     */
    public Pair updateOwner(boolean isRca, String sessionId, long newOwnerId) {
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("sessionId", (Object) sessionId);
        if (isRca) {
            reqJsonReq.put("owner", (Object) newOwnerId);
        } else {
            reqJsonReq.put("initiator", (Object) newOwnerId);
        }

        JSONObject reqJson = new JSONObject();
        reqJson.put("req", (Object) reqJsonReq);

        return this.sendSessionRequest(isRca, reqJson, YDURL.Session.UpdateAdmin);
    }

    /**
     * Same cursor pattern as getGroupSessionIds, for rows of type 0 or 10.
     */
    public List getSingleSessionIds() {
        List list = new LinkedList();
        Cursor cursor = null;
        try {
            if (getDb().tableIsExist(SessionInfo.class)) {
                cursor = getDb().execQuery("SELECT sessionId FROM sessions WHERE type = 0 OR type = 10");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int cidx = cursor.getColumnIndex("sessionId");
                        do {
                            String str = cursor.getString(cidx);
                            list.add(str);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (DbException e) {
            Logger.error(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * Sends {"req":{"sessionId":..,"right":..}} to the right-update url, or to the RCA update url
     * when isRca is true.
     */
    public Pair updateRight(boolean isRca, String sessionId, int right) {
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("sessionId", (Object) sessionId);
        reqJsonReq.put("right", (Object) right);

        JSONObject reqJson = new JSONObject();
        reqJson.put("req", (Object) reqJsonReq);

        return this.sendSessionRequest(isRca, reqJson, YDURL.Session.UpdateRight);
    }


    /**
     * Returns (fileId, color) for the session. It falls back to the "global" entry, including when
     * sessionId is null, and returns null when neither exists.
     */
    public Pair getBackgroundInfo(String sessionId) {
        JSONObject background = null;
        if (this.backgroundInfo == null) {
            this.backgroundInfo = loadBackgroundInfo();
        }
        // Loading first means backgroundInfo is non-null from here on, so the lookups below cannot
        // hit a null object.
        if (sessionId != null) {
            background = this.backgroundInfo.getJSONObject(sessionId);
        }
        if (background == null) {
            background = this.backgroundInfo.getJSONObject("global");
        }
        if (background != null) {
            return new Pair(background.getString("fileId"), Integer.valueOf(background.getIntValue("color")));
        }
        return null;
    }

    /**
     * Assigning the load result to the cache means later setMaxShowMsgId calls run their
     * comparison checks. An absent session reads as 0.
     */
    public long getMaxShowMsgId(String sessionId) {
        this.maxShowIdCache = this.loadMaxShowIds();
        Long maxShowMsgId = (Long) this.maxShowIdCache.get(sessionId);
        if (maxShowMsgId == null) {
            return 0L;
        }
        return maxShowMsgId.longValue();
    }


    /**
     * An absent session gives 0. isSessionValid treats 0 as no recorded minimum.
     */
    public long getMinFirstMsgId(String sessionId) {
        if (this.minFirstMsgIdCache == null) {
            this.minFirstMsgIdCache = getMinFirstMsgIdsMap();
        }
        if (this.minFirstMsgIdCache.containsKey(sessionId)) {
            return (Long) this.minFirstMsgIdCache.get(sessionId);
        }
        return 0L;
    }


    /**
     * Loads lazily like the other getters. Absent gives 0, which setNativeFirstMsgId treats as the
     * current value.
     */
    public long getNativeFirstMsgId(String sessionId) {
        if (this.nativeFirstMsgIdCache == null) {
            this.nativeFirstMsgIdCache = this.loadNativeFirstMsgIds();
        }
        if (this.nativeFirstMsgIdCache.containsKey(sessionId)) {
            return (Long) this.nativeFirstMsgIdCache.get(sessionId);
        }
        return 0L;
    }


    /**
     * synchronized so two threads cannot each create a MemberTable and split their writes across
     * two instances.
     */
    protected synchronized MemberTable getMemberDb() {
        if (memberDb == null) {
            memberDb = new MemberTable(getDb());
        }
        return memberDb;
    }

    /**
     * Unlike the other loaders this one is public, and it returns the live cache when one is
     * loaded. Callers that change the result change the cached map.
     */
    public HashMap getMinFirstMsgIdsMap() {
        if (minFirstMsgIdCache != null) {
            return minFirstMsgIdCache;
        }
        HashMap hashMap = new HashMap();
        try {
            JSONArray jsonArray = JSON.parseArray(cache.getString("kCacheMinFirstMsgId"));
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject minFirstMsgIdItem = jsonArray.getJSONObject(i);
                String sessionId = minFirstMsgIdItem.getString("sessionId");
                Long minFirstMsgId = minFirstMsgIdItem.getLong("minFirstMsgId");
                hashMap.put(sessionId, minFirstMsgId);
            }
        } catch (Exception e) {
            cache.putString("kCacheMinFirstMsgId", "[]");
        }
        return hashMap;
    }


    /**
     * Looks in the map first, then reads the first matching row. A row read from the table is
     * added to the map only when isLoadMember is true.
     */
    public SessionInfo getSession(String sessionId, boolean isLoadMember) {
        SessionInfo info = null;
        if (sessionId != null) {
            info = (SessionInfo) this.sessionMap.get(sessionId);
        }
        if (info != null) {
            // Members are filled on the mapped object itself. cacheSession then compares the entry
            // with itself, so isNewer gives false and the map entry is kept; only the
            // minimum-first-id update runs.
            if (info.getMember() == null || info.getMember().size() == 0) {
                info.setMember(this.getSessionMembers(sessionId));
                this.cacheSession(info, false);
            }
            return info;
        }
        // querySessionsBySql gives null instead of an empty list, so the null check below is what
        // guards get(0).
        String sLeSessionWhere = Selector.from(SessionInfo.class, "sessions").where("sessionId", "=", sessionId).toString();
        List sessions = this.querySessionsBySql(sLeSessionWhere);
        if (sessions != null) {
            info = (SessionInfo) sessions.get(0);
        }
        if (info != null && isLoadMember) {
            info.setMember(this.getSessionMembers(info.getSessionId()));
            this.cacheSession(info, false);
        }

        return info;
    }

    /**
     * The result is a fresh list, so the filtering does not touch the map. A null from
     * loadSessions becomes an empty list.
     */
    public List listSessions() {
        try {
            this.lock.lock();
            List result = this.loadSessions();
            this.filterSessions(result);
            List arrayList = result == null ? new ArrayList() : result;
            return arrayList;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Same as listSessions but without filterSessions, so invalid, hidden and unknown-app sessions
     * are included.
     */
    public List listSessionsNoFilter() {
        try {
            this.lock.lock();
            List result = this.loadSessions();
            List arrayList = result == null ? new ArrayList() : result;
            return arrayList;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * A non-empty list on the cached session is preferred. An empty list falls through to the
     * member table.
     */
    protected List getSessionMembers(String sessionId) {
        SessionInfo session = (SessionInfo) this.sessionMap.get(sessionId);
        if (session != null && session.getMember() != null && session.getMember().size() > 0) {
            return session.getMember();
        }
        return this.getMemberDb().getMemberGids(sessionId);
    }

    /**
     * Entries that fail to parse are added as null, so callers of this list can meet null
     * elements.
     */
    protected List parseSessionList(JSONObject ydHttpResp) {
        List list = new ArrayList();
        JSONArray memberArray = ydHttpResp.getJSONArray("sessList");
        if (memberArray != null) {
            for (int i = 0; i < memberArray.size(); i++) {
                JSONObject item = memberArray.getJSONObject(i);
                list.add(this.parseFullSession(item));
            }
        }
        return list;
    }

    /**
     * Parses every sessList entry as a snippet. A missing sessList gives an empty list.
     */
    protected List parseSnippetList(JSONObject ydHttpResp) {
        List list = new ArrayList();
        JSONArray memberArray = ydHttpResp.getJSONArray("sessList");
        if (memberArray != null) {
            for (int i = 0; i < memberArray.size(); i++) {
                JSONObject item = memberArray.getJSONObject(i);
                list.add(this.parseSnippet(item));
            }
        }
        return list;
    }

    @Override
    protected String getDbFileName() {
        return "session.Db";
    }

    @Override
    protected DbUtils.DbUpgradeListener getUpgradeListener() {
        return SessionDb.upgradeListener;
    }

    /**
     * fillSessionDetails may drop snippets whose details the server did not return. If that leaves
     * the list empty, null is returned. A null or empty request result is returned unchanged.
     */
    public List getHistorySnippets(long startId, int limit) {
        List list = this.requestHistorySnippets(startId, limit);
        if (list != null && list.size() != 0) {
            this.fillSessionDetails(list);
            if (list.size() == 0) {
                return null;
            }
            return list;
        }
        return list;
    }

    /**
     * Asks for up to limit snippets starting at startId. A failed request gives null, not an empty
     * list.
     */
    public List requestHistorySnippets(long from, int limit) {
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("from", (Object) from);
        reqJsonReq.put("count", (Object) limit);
        JSONObject reqJson = new JSONObject();
        reqJson.put("req", (Object) reqJsonReq);
        return (List) HttpRequester.post(YDURL.Session.HistorySnippet, reqJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public List onSuccess(YDHttpResponse ydHttpResp) {
                        return parseSnippetList(ydHttpResp.getJson());
                    }

                    @Override
                    public List onFailure(YDHttpResponse ydHttpResp) {
                        return null;
                    }
                });
    }

    /**
     * Must match the highest upgrade step plus one. The upgrade loop stops before this value, so a
     * new case 7 needs this raised to 8.
     */
    @Override
    protected int getDbVersion() {
        return 7;
    }

    /**
     * Fetches the session from the server and returns that copy. It does not change the map or the
     * table beyond the local read done by getSession.
     */
    public SessionInfo fetchSession(String sessionId) {
        List<String> ids = new ArrayList<String>();
        ids.add(sessionId);
        List sessions = this.requestSessions(ids);
        if (sessions.size() > 0) {
            SessionInfo info = (SessionInfo) sessions.get(0);
            SessionInfo cache = this.getSession(sessionId, true);
            // When the server has messages past the local maxMsgId, the max show id is reset to 0
            // through the session dao and on the returned info. For example, local 40 and server
            // 45 triggers the reset.
            if (cache != null && cache.getMaxMsgId() < info.getMaxMsgId()) {
                this.getApp().getSessionDao().setMaxShowMsgId(sessionId, 0L);
                info.setMaxShowId(0L);
            }
            return info;
        }
        return null;
    }

    @Override
    protected DbUtils.TableCreatedListener getTableCreatedListener() {
        return SessionDb.tableCreatedListener;
    }

    /**
     * Success with no JSON body and any failure both give an empty list, so callers can check
     * size() without a null test.
     */
    public List requestSessions(List sessionIds) {
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("sessionIds", (Object) sessionIds);
        JSONObject reqJson = new JSONObject();
        reqJson.put("req", (Object) reqJsonReq);
        return (List) HttpRequester.post(YDURL.Session.List, reqJson.toJSONString(),
                new YDHttpCallback() {
                    @Override
                    public List onSuccess(YDHttpResponse ydHttpResp) {
                        if (ydHttpResp.getJson() == null) {
                            return new ArrayList();
                        }
                        return new ArrayList(parseSessionList(ydHttpResp.getJson()));
                    }

                    @Override
                    public List onFailure(YDHttpResponse ydHttpResp) {
                        return new ArrayList();
                    }
                });
    }


    /**
     * The body is {"req":{"from":0}}. A failed request gives null.
     */
    public List requestUnreadSnippets() {
        JSONObject reqJsonReq = new JSONObject();
        JSONObject json = new JSONObject();
        json.put("from", (Object) Integer.valueOf(0));
        reqJsonReq.put("req", (Object) json);
        return (List) HttpRequester.post(YDURL.Session.UnreadSnippet, reqJsonReq.toJSONString(),
                new YDHttpCallback() {
                    @Override
                    public List onSuccess(YDHttpResponse ydHttpResp) {
                        return parseSnippetList(ydHttpResp.getJson());
                    }

                    @Override
                    public List onFailure(YDHttpResponse ydHttpResp) {
                        return null;
                    }
                });
    }

    /**
     * A null or empty list sends nothing and returns null, which callers must tell apart from a
     * failed request pair.
     */
    public Pair addMembers(boolean isRca, String sessionId, List members) {
        if (members == null || members.size() == 0) {
            return null;
        }
        return this.sendMemberUpdate(isRca, sessionId, members, new ArrayList());
    }



    /**
     * With force the given info replaces the entry as it is. Otherwise it is merged into the entry
     * only if isNewer says so, or if there is no entry. Returns whether the map changed.
     */
    protected boolean cacheSession(SessionInfo info, boolean force) {
        String sessionId = info.getSessionId();
        SessionInfo oldInfo = (SessionInfo) this.sessionMap.get(sessionId);
        boolean needCache = true;
        if (force) {
            needCache = true;
        } else if (oldInfo == null) {
            needCache = true;
        } else {
            needCache = SessionDb.isNewer(oldInfo, info);
        }
        if (needCache) {
            // mergeSessions may return the old object changed in place, so the mapped object can
            // stay the same instance with new values.
            if (!force) {
                info = SessionDb.mergeSessions(oldInfo, info);
            }
            this.sessionMap.put(sessionId, info);
        }
        if (info != null) {
            // Runs whether or not the map changed, so an older copy can still lower the recorded
            // minimum first id.
            this.setMinFirstMsgId(info.getSessionId(), info.getFirstMsgId());
        }

        return needCache;
    }


    /**
     * Replaces entries without isNewer or merging, so the last copy in the list wins for each id.
     * Null items are skipped.
     */
    protected boolean cacheSessions(List sessions) {
        for (SessionInfo item : (List<SessionInfo>) sessions) {
            if (item != null) {
                this.sessionMap.put(item.getSessionId(), item);
                this.setMinFirstMsgId(item.getSessionId(), item.getFirstMsgId());
            }
        }

        return true;
    }

    /**
     * Same shape as exitSession, sent to the destroy url. The pair is (0, null) on success.
     */
    public Pair destroySession(boolean isRca, String sessionId) {
        JSONObject reqJson = new JSONObject();
        reqJson.put("sessionId", (Object) sessionId);
        return (Pair) HttpRequester.post(isRca ? YDURL.RCA.SessionDestroy : YDURL.Session.Destroy,
                reqJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public Pair onSuccess(YDHttpResponse ydHttpResp) {

                        return new Pair(0, null);
                    }

                    @Override
                    public Pair onFailure(YDHttpResponse ydHttpResp) {
                        return new Pair(ydHttpResp.getErrorCode(), ydHttpResp.getErrorMessage());
                    }
                });
    }


    /**
     * Mirrors addMembers: nothing is sent for a null or empty list, and the removed gids go under
     * "rem".
     */
    public Pair removeMembers(boolean isRca, String sessionId, List members) {
        if (members == null || members.size() == 0) {
            return null;
        }
        return this.sendMemberUpdate(isRca, sessionId, new ArrayList(), members);
    }

    /**
     * Wraps a single (sessionId, maxMsgId) pair for removeSessions.
     */
    public boolean removeSession(String sessionId, Long maxMsgId) {
        List<Pair> sessionVerPairList = new ArrayList<Pair>();
        sessionVerPairList.add(new Pair(sessionId, maxMsgId));
        return this.removeSessions(sessionVerPairList);
    }




    /**
     * Each pair is (sessionId, message id). The request body is {"session":[{"id":..,"msgId":..}]}
     * and the result is true only when the request succeeds.
     */
    public boolean removeSessions(List sessionIdversions) {
        if (sessionIdversions == null) {
            return false;
        }
        JSONArray sessionArray = new JSONArray();
        for (int i = 0; i < sessionIdversions.size(); i++) {
            // The assistant session is never sent for removal.
            if (!((Pair) sessionIdversions.get(i)).first.equals("assistant-10000")) {
                JSONObject sessionJson = new JSONObject();
                sessionJson.put("id", ((Pair) sessionIdversions.get(i)).first);
                sessionJson.put("msgId", ((Pair) sessionIdversions.get(i)).second);
                sessionArray.add(sessionJson);
            }
        }
        // A list that held only the assistant returns true without a request.
        if (sessionArray.size() == 0) {
            return true;
        }
        JSONObject sessionRemoveJson = new JSONObject();
        sessionRemoveJson.put("session", (Object) sessionArray);
        return (Boolean) HttpRequester.post(YDURL.Session.Remove, sessionRemoveJson.toJSONString(), new YDHttpCallback() {
            @Override
            public Boolean onSuccess(YDHttpResponse ydHttpResp) {
                return true;
            }

            @Override
            public Boolean onFailure(YDHttpResponse ydHttpResp) {
                return false;
            }
        });
    }

    /**
     * Sends the new title, then handles failures the same way as sendMemberUpdate, including the
     * deleted placeholder for status code 1007.
     */
    public Pair updateTitle(boolean isRca, String sessionId, String title, boolean isGroup) {
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("sessionId", (Object) sessionId);
        reqJsonReq.put("title", (Object) title);
        JSONObject reqJson = new JSONObject();
        reqJson.put("req", (Object) reqJsonReq);
        return (Pair) HttpRequester.post(isRca ? YDURL.RCA.SessionUpdate : YDURL.Session.TitleUpdated,
                reqJson.toJSONString(), new YDHttpCallback() {
                    @Override
                    public Pair onSuccess(YDHttpResponse ydHttpResp) {
                        SessionInfo newInfo = parseSession(ydHttpResp.getJson());
                        return new Pair(newInfo, null);
                    }

                    @Override
                    public Pair onFailure(YDHttpResponse ydHttpResp) {
                        if (YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(ydHttpResp.getErrorString())) {
                            JSONObject errorJson = ydHttpResp.getJson().getJSONObject("status");
                            // code 1007: the session no longer exists on the server
                            if (errorJson.getInteger("code").intValue() == 1007) {
                                SessionInfo tmpInfo = new SessionInfo();
                                tmpInfo.setDeleted(true);
                                return new Pair(tmpInfo, null);
                            }
                        }
                        return new Pair(null, DisplayUtils.getErrorCode(ydHttpResp) + "");
                    }
                });
    }

    /**
     * There is no RCA variant here. The request always goes to the group-update url.
     */
    public Pair updateGroupFlag(String sessionId, boolean isGroup) {
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("sessionId", (Object) sessionId);
        reqJsonReq.put("isGroup", (Object) isGroup);
        JSONObject ReqJson = new JSONObject();
        ReqJson.put("req", (Object) reqJsonReq);
        return (Pair) HttpRequester.post(YDURL.Session.UpdateGroup, ReqJson.toJSONString(), new YDHttpCallback() {
            @Override
            public Pair onSuccess(YDHttpResponse ydHttpResp) {

                SessionInfo newInfo = parseSession(ydHttpResp.getJson());
                return new Pair(newInfo, null);
            }

            @Override
            public Pair onFailure(YDHttpResponse ydHttpResp) {

                return new Pair(null, ydHttpResp.getErrorMessage());
            }
        });
    }

    /**
     * Mirrors removeAdmins: the given gids go in addAdminList and delAdminList is null.
     */
    public Pair addAdmins(boolean isRca, String sessionId, ArrayList adminList) {
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("sessionId", (Object) sessionId);
        reqJsonReq.put("addAdminList", (Object) adminList);
        ArrayList tmpArrayList = null;
        reqJsonReq.put("delAdminList", (Object) tmpArrayList);
        JSONObject reqJson = new JSONObject();
        reqJson.put("req", (Object) reqJsonReq);
        return this.sendSessionRequest(isRca, reqJson, YDURL.Session.UpdateAdmin);
    }




    /**
     * Compares with the stored row, not the map. It writes only when there is no row or the given
     * copy is newer. Returns true even when the write is skipped.
     */
    protected boolean saveSession(SessionInfo info) {
        boolean ret = false;
        try {
            List sessions = null;
            String str = Selector.from(SessionInfo.class, "sessions").where("sessionId", "=", info.getSessionId()).toString();
            sessions = querySessionsBySql(str);
            SessionInfo oldInfo = null;
            if (sessions != null) {
                oldInfo = (SessionInfo) sessions.get(0);
            }
            if (oldInfo == null || isNewer(oldInfo, info)) {
                final SessionInfo merged = SessionDb.mergeSessions(oldInfo, info);
                final DbUtils db = this.getDb();

                // Creating the table inside the transaction lets the first save on a new database
                // succeed without a separate setup step.
                db.executeInTransaction(new DbUtils.DBExecuteBlock() {
                    @Override
                    public void execute() throws DbException {

                        db.createTableIfNotExist(merged.getClass());

                        writeSession(merged);

                    }
                });
            }
            ret = true;

        } catch (DbException e) {
            ret = false;
            Logger.error(e);
        }
        return ret;
    }


    /**
     * Writes every item with no comparison or merge, so stored rows are overwritten. A DbException
     * from any item ends the block and the method returns false.
     */
    protected boolean saveSessions(List sessions) {
        boolean ret = false;
        final DbUtils db = this.getDb();
        try {

            db.executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() throws DbException {

                    db.createTableIfNotExist(SessionInfo.class);
                    for (SessionInfo sessionInfo : (List<SessionInfo>) sessions) {
                        writeSession(sessionInfo);
                    }

                }
            });

            ret = true;
        } catch (DbException e) {
            ret = false;
            Logger.error(e);
        }
        return ret;
    }




    /**
     * A null sessionId sets the "global" default. If backgroundInfo is already loaded, the load
     * returns that same object, so the change is visible to getBackgroundInfo straight away.
     */
    public boolean setBackgroundInfo(String sessionId, String fileId, int color) {
        JSONObject background = new JSONObject();
        background.put("fileId", (Object) fileId);
        background.put("color", (Object) color);
        JSONObject backgroundInfoTmp = this.loadBackgroundInfo();
        backgroundInfoTmp.put(sessionId == null ? "global" : sessionId, (Object) background);
        cache.putString("kCacheBackgroundInfo", backgroundInfoTmp.toJSONString());
        return true;
    }


    /**
     * Copies the local fields onto each snippet. It then asks the server for full details of
     * sessions that are unknown, have an older version or have no members. It always returns true.
     */
    public boolean fillSessionDetails(List<SessionInfo> sessions) {
        List<String> sessionIdVerv = new ArrayList<String>();
        for (SessionInfo sessionItem : sessions) {
            String sessionId = sessionItem.getSessionId();
            SessionInfo oldSession = this.getSession(sessionId, true);

            // The version check uses the snippet's version. For example, local version 3 with
            // snippet version 4 is refetched, while equal versions with members present are not.
            if ( oldSession == null || oldSession.getVersion() < sessionItem.getVersion() || oldSession.getMember() == null || oldSession.getMember().size() == 0) {
                sessionIdVerv.add(sessionId);
            }

            if (oldSession != null) {
                sessionItem.setMember(oldSession.getMember());
                sessionItem.setSessionRight(oldSession.getSessionRight());
                sessionItem.setTitle(oldSession.getTitle());
                sessionItem.setCellId(oldSession.getCellId());
                sessionItem.setDeleted(oldSession.isDeleted());
                sessionItem.setInitiator(oldSession.getInitiator());
                sessionItem.setAdminList(oldSession.getAdminList());
                sessionItem.setType(oldSession.getType());
                sessionItem.setIsGroup(oldSession.isGroup());
                sessionItem.setRight(oldSession.getRight());
                sessionItem.setDeptGroup(oldSession.isDeptGroup());
                sessionItem.setBelongDeptId(oldSession.getBelongDeptId());
            }
        }
        // Replaces each snippet with the server copy when one came back. Snippets that were
        // requested but not returned are removed, so [A, B, C] with B missing becomes [A, C].
        if (!sessionIdVerv.isEmpty()) {
            List list = this.requestSessions(sessionIdVerv);
            for (int i = 0; i < sessions.size(); i++) {
                String sessionIdTmp = ((SessionInfo) sessions.get(i)).getSessionId();
                int position = -1;
                for (int j = 0; j < list.size(); j++) {
                    if (sessionIdTmp.equals(((SessionInfo) list.get(j)).getSessionId())) {
                        position = j;
                        break;
                    }
                }
                if(position != -1) {

                    sessions.set(i, (SessionInfo) list.get(position));
                } else {
                    // Snippets that were not requested keep the local fields copied above even
                    // when the server list lacks them.
                    if (sessionIdVerv.contains(sessionIdTmp)) {
                        sessions.remove(i);
                        --i;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Removes every per-session background and keeps only the "global" entry, if one exists.
     */
    public boolean clearBackgroundInfo() {
        JSONObject backgroundInfoTmp = this.loadBackgroundInfo();
        JSONObject defaultBackground = backgroundInfoTmp.getJSONObject("global");
        backgroundInfoTmp.clear();
        if (defaultBackground != null) {
            backgroundInfoTmp.put("global", (Object) defaultBackground);
        }
        cache.putString("kCacheBackgroundInfo", backgroundInfoTmp.toJSONString());
        return true;
    }

    /**
     * Returns false when the value is unchanged or when it would raise an existing positive value.
     * For example, with 50 stored, 80 is refused, while 30, 0 or -1 are stored.
     */
    public boolean setMaxShowMsgId(String sessionId, long maxShowId) {

        // The checks run only once the cache is loaded. The first call in a process stores its
        // value unconditionally.
        if (this.maxShowIdCache != null) {
            long oldmaxShowMsgId = this.getMaxShowMsgId(sessionId);
            if (oldmaxShowMsgId == maxShowId) {
                return false;
            }
            if (maxShowId > 0 && oldmaxShowMsgId > 0 && maxShowId > oldmaxShowMsgId) {
                return false;
            }
        }
        HashMap hashMap = this.loadMaxShowIds();
        synchronized (hashMap) {
            hashMap.put(sessionId, Long.valueOf(maxShowId));
            this.maxShowIdCache = hashMap;
        }
        this.saveMaxShowIds(hashMap);
        // -1 also records the session's current maxMsgId as its native first message id, loading
        // the session with its members first.
        if (maxShowId == -1) {
            SessionInfo session = this.getSession(sessionId, true);
            this.setNativeFirstMsgId(sessionId, session.getMaxMsgId());
        }

        return true;
    }


}
