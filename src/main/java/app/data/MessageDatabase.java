/*
 * Stores, looks up and syncs chat messages for one account, combining a local SQLite database, an
 * in-memory message cache and HTTP calls to the message service. Local reads go through the cache
 * first and fall back to SQL queries over the messages, temporary (unsent), old-local and receipt
 * tables; rows found in SQL are put back into the cache. Writes batch messages inside a
 * transaction, updating rows that already exist for a (sessionId, msgId) and inserting the rest.
 * Network methods build a JSON request, post it through HttpRequester and turn the reply into
 * model objects or a status value. A separate per-session list of "at" and reply message ids is
 * held in memory and mirrored as JSON in the account's preference store.
 */
package app.data;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import android.database.Cursor;

import im.xinda.youdu.sdk.analytics.YDAnalytics;
import im.xinda.youdu.sdk.datastructure.tables.LocalMessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.OldLocalMessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.ReceiptInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.TmpMessageInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.SqlInfo;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.WhereBuilder;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;
import im.xinda.youdu.sdk.lib.xutils.exception.DbException;
import im.xinda.youdu.sdk.lib.xutils.util.IOUtils;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.AssistantModelImpl;
import im.xinda.youdu.sdk.model.HttpRequester;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.MemoryCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageDatabase extends DatabaseHolder {
    /**
     * Key under which the at/reply message id map is persisted as a JSON array in keyValueStore.
     */
    private final String cacheKey = "kCacheAtMsgIdList";
    /**
     * Runs one migration step per version from oldVersion up to newVersion - 1, in ascending
     * order. For example, old 1 and new 4 runs case 1 (restoreAssistantContent), then case 2
     * (createMessageTable), then case 3 (addTmpSendTimeColumn).
     */
    protected static DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            int tenowVersion = oldVersion;
            while (tenowVersion < newVersion) {
                switch (tenowVersion) {
                    case 3:
                        upgradeToV3(db);
                        break;
                    case 2:
                        upgradeToV2(db);
                        break;
                    case 1:
                        restoreAssistantContent(db);
                        break;
                }
                tenowVersion++;
            }
        }
    };

    /**
     * Walks the same version range as upgradeListener but only logs when it passes version 1,
     * changing no schema.
     */
    protected static DbUtils.DbUpgradeListener loggingUpgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            int tenowVersion = oldVersion;
            while (tenowVersion < newVersion) {
                switch (tenowVersion) {
                    case 1:
                        Logger.debug("tenowVersionst " + tenowVersion + " newVersion " + newVersion);
                        break;
                }
                tenowVersion++;
            }
        }
    };

    /**
     * Rewrites the content of the first two assistant-session messages by ascending msgId: the
     * first gets the welcome text, the second the FAQ text. Nothing is changed unless at least two
     * rows are found.
     */
    private static void restoreAssistantContent(final DbUtils db) {
        try {
            // orderBy("msgId", false) sorts ascending, so offset 0 with limit 2 picks the two
            // lowest msgIds of that session.
            Selector sql = Selector.from(MessageInfo.class).where("sessionId", "=", "assistant-10000")
                    .limit(2).offset(0).orderBy("msgId", false);
            List<MessageInfo> messages = db.findAll(sql);
            if (messages != null && messages.size() >= 2) {
                messages.get(0).setContent(AssistantModelImpl.welcomeContent());
                messages.get(1).setContent(AssistantModelImpl.faqContent());
                db.saveOrUpdateAll(messages);
            }
        } catch (DbException e) {
            Logger.error(e.toString());
        }
    }

    /**
     * When the library creates the table for one of these three classes, the matching helper also
     * adds that table's unique (sessionId, msgId) index.
     */
    protected static DbUtils.TableCreatedListener tableCreatedListener = new DbUtils.TableCreatedListener() {
        @Override
        public void onCreated(DbUtils db, Class tableName) {
            if (tableName == MessageInfo.class) {
                createMessageTable(db);
            } else if (tableName == ReceiptInfo.class) {
                createReceiptTable(db);
            } else if (tableName == OldLocalMessageInfo.class) {
                createOldLocalMessageTable(db);
            }
        }
    };

    /**
     * In-memory copy of the at/reply map (sessionId -> (at ids, reply ids)). null means it must be
     * reloaded from keyValueStore; it is set by saveAtMsgIds and removeAtMsgIds.
     */
    private HashMap<String, Pair<List<Long>, List<Long>>> atMsgIdCache;
    private YDAccountInfo accountInfo = null;
    /**
     * Cache of MessageInfo keyed by sessionId concatenated with msgId; access in cacheMessage is
     * synchronized on this object.
     */
    private final MemoryCache messageCache = new MemoryCache(10000);
    /**
     * Preference store from the data manager; it only holds the JSON form of the at/reply map
     * under cacheKey.
     */
    private FileCache keyValueStore;
    private String dbKey;

    /**
     * Takes the account info and preference store from the data manager, so this object's caches
     * belong to that one account.
     */
    protected MessageDatabase(AccountDataManager dataManager, String dbKey) {
        super(dataManager, dbKey);
        accountInfo = dataManager.getAccountInfo();
        keyValueStore = dataManager.getPrefStore();
        this.dbKey = dbKey;
    }

    /**
     * Migration step run when the stored version is 2: makes sure the messages table and its
     * unique index exist.
     */
    private static void upgradeToV2(final DbUtils oldDb) {
        createMessageTable(oldDb);
    }

    /**
     * Migration step run when the stored version is 3: adds the sendTime column to the temporary
     * message table.
     */
    private static void upgradeToV3(final DbUtils oldDb) {
        addTmpSendTimeColumn(oldDb);
    }

    /**
     * Creates the messages table and its unique index on (sessionId, msgId). If the index already
     * exists, execSQL throws and the error is only logged, so it is safe to call more than once.
     */
    private static void createMessageTable(DbUtils db) {
        try {
            db.createTableIfNotExist(MessageInfo.class);
            // This unique index makes the plain INSERT in insertMessage fail for a repeated
            // (sessionId, msgId), and findMessagesByIds relies on it for fast lookups.
            final String index = "CREATE UNIQUE INDEX messages_index ON messages (sessionId, msgId);";
            db.getDatabase().execSQL(index);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }


    /**
     * Same pattern as createMessageTable for the old-local table; its unique index is what lets
     * INSERT OR REPLACE in insertOldLocalMessage overwrite an existing row.
     */
    private static void createOldLocalMessageTable(DbUtils db) {
        try {
            db.createTableIfNotExist(OldLocalMessageInfo.class);
            final String index = "CREATE UNIQUE INDEX t_old_local_msg_index ON t_old_local_msg (sessionId, msgId);";
            db.getDatabase().execSQL(index);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Same pattern for the receipt table, giving at most one receipt row per (sessionId, msgId).
     */
    private static void createReceiptTable(DbUtils db) {
        try {
            db.createTableIfNotExist(ReceiptInfo.class);
            final String index = "CREATE UNIQUE INDEX receipt_info_index" +
                    " ON receipt_info (sessionId, msgId);";
            db.getDatabase().execSQL(index);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Removes from the list, in place, every entry whose msgId was already seen earlier in the
     * list, keeping the first. For example msgIds [5, 6, 5] leaves [5, 6], and the second 5 is
     * deleted from the database.
     */
    private void deleteDuplicateMessages(List<MessageInfo> messages) {
        Set<Long> msgIds = new HashSet<>();
        final List<MessageInfo> duplicated = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            long msgId = messages.get(i).getMsgId();
            if (msgIds.contains(msgId)) {
                duplicated.add(messages.get(i));
                // Stepping i back after the removal keeps the next element, which has shifted into
                // slot i, from being skipped.
                messages.remove(i);
                i--;
            } else {
                msgIds.add(msgId);
            }
        }
        // The database delete runs later on the message operation task queue, not on the caller's
        // thread, so the rows can still exist when this method returns.
        if (duplicated.size() > 0) {
            Logger.error("deleteSameMsgIdInfo size :" + duplicated.size());
            getApp().getMessageOperationManager().execute(new Task() {
                @Override
                public void run() {
                    try {
                        getDb().deleteAll(duplicated);
                    } catch (DbException e) {
                        Logger.error(e.toString());
                    }
                }
            });
        }
    }

    /**
     * Runs raw SQL against the messages table and builds a MessageInfo per row. Returns null if
     * the table is missing or a query error occurs, and an empty list when there are no rows.
     */
    private List<MessageInfo> queryMessageInfos(SqlInfo sql) {
        ArrayList<MessageInfo> messageList = null;
        try {
            // Checking first avoids an error on a fresh database where the messages table has not
            // yet been created.
            if (!getDb().tableIsExist("messages")) {
                return null;
            }
            Cursor cursor = getDb().execQuery(sql);
            try {
                // Any failure while reading rows is rethrown as DbException so the outer catch
                // logs it and returns null; the finally block closes the cursor in every case.
                if (cursor != null) {
                    messageList = new ArrayList<MessageInfo>();
                    while (cursor.moveToNext()) {
                        messageList.add(MessageInfo.createByCursor(cursor));
                    }
                }
            } catch (Throwable e) {
                throw new DbException(e);
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        } catch (DbException e) {
            Logger.error(e.toString());
            return null;
        }
        return messageList;

    }

    /**
     * Convenience wrapper for SQL text that has no bind arguments, such as the output of
     * Selector.toString().
     */
    private List<MessageInfo> queryMessageInfosBySql(String sql) {
        return queryMessageInfos(new SqlInfo(sql));
    }

    /**
     * Same contract as queryMessageInfos, but for the t_old_local_msg table, with rows built
     * through OldLocalMessageInfo.createByCursor.
     */
    private List<MessageInfo> queryOldLocalMessages(SqlInfo sql) {
        List<MessageInfo> OldLocalMessageList = null;
        try {
            if (!getDb().tableIsExist("t_old_local_msg")) {
                return null;
            }
            Cursor cursor = getDb().execQuery(sql);
            try {
                if (cursor != null) {
                    OldLocalMessageList = new ArrayList<MessageInfo>();
                    while (cursor.moveToNext()) {
                        OldLocalMessageList.add(OldLocalMessageInfo.createByCursor(cursor));
                    }
                }
            } catch (Throwable e) {
                throw new DbException(e);
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        } catch (DbException e) {
            Logger.error(e.toString());
            return null;
        }
        return OldLocalMessageList;
    }

    private List<MessageInfo> queryOldLocalMessagesBySql(String sql) {
        return queryOldLocalMessages(new SqlInfo(sql));
    }

    /**
     * INSERT OR REPLACE relies on the unique (sessionId, msgId) index: a row with the same pair is
     * replaced rather than raising an error. Numbers are passed as strings through "" + value.
     */
    private void insertOldLocalMessage(MessageInfo m) {
        java.lang.String sql = "INSERT OR REPLACE INTO t_old_local_msg(" +
                "buin, sessionId, msgId, type, sender," +
                "             sendTime, content, msgState, offTime, oldlocalmsgId)" +
                "             VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // The order of values must match the column list above; sessionId and content are passed
        // as-is and may be null.
        String[] args = new String[]{
                "" + m.getBuin(),
                m.getSessionId(),
                "" + m.getMsgId(),
                "" + m.getType(),
                "" + m.getSender(),
                "" + m.getSendTime(),
                m.getContent(),
                "" + m.getMsgState(),
                "" + m.getOffTime(),
                "" + m.getOldLocalMsgId(),
        };
        getDb().getDatabase().execSQL(sql, args);
    }

    /**
     * Reads temporary rows through a DbModel query. Returns null if the table is missing, no rows
     * match, or a database error occurs, so callers cannot tell "empty" from "failed".
     */
    private List<MessageInfo> queryTempMessages(String sql) {
        try {
            if (!getDb().tableIsExist("t_temp_msg")) {
                return null;
            }
            List<DbModel> models = getDb().findDbModelAll(new SqlInfo(sql));
            // An empty result is reported as null here, unlike queryMessageInfos, which returns an
            // empty list.
            if (models == null || models.size() == 0) {
                return null;
            }
            ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
            for (int i = 0; i < models.size(); i++) {
                DbModel model = models.get(i);
                MessageInfo messageInfo = MessageInfo.createByDbModel(model);
                // temporary messages are treated as failed sends
                messageInfo.setMsgState(MessageInfo.MsgState.MSG_FAIL.getValue());
                messages.add(messageInfo);
            }
            return messages;
        } catch (DbException e) {
            Logger.error(e.toString());
        }
        return null;
    }


    /**
     * Plain INSERT: a row that duplicates (sessionId, msgId) throws because of the unique index,
     * and saveMessages catches and logs that per message.
     */
    private void insertMessage(MessageInfo m) {
        java.lang.String sql = "INSERT INTO messages(" +
                "buin, sessionId, msgId, type, sender," +
                "             sendTime, content, msgState, offTime)" +
                "             VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
        String[] args = new String[]{
                "" + m.getBuin(),
                m.getSessionId(),
                "" + m.getMsgId(),
                "" + m.getType(),
                "" + m.getSender(),
                "" + m.getSendTime(),
                m.getContent(),
                "" + m.getMsgState(),
                "" + m.getOffTime(),
        };
        getDb().getDatabase().execSQL(sql, args);
    }


    /**
     * Maps each session to (msgId, row id) pairs used by saveMessages to decide between update and
     * insert. Messages without a row id (id <= 0) are looked up in the database by session;
     * messages that already carry an id are added directly.
     */
    private HashMap<String, List<Pair<Long, Long>>> collectMessageIdPairs(List<MessageInfo> messages) {
        HashMap<String, List<Long>> msgIdsBySessionInfo = new HashMap<String, List<Long>>();
        for (int i = 0; i < messages.size(); i++) {
            // First pass only groups the msgIds of messages that have no row id yet, keyed by
            // session.
            if (messages.get(i).getId() > 0) {
                continue;
            }
            String sessionId = messages.get(i).getSessionId();
            List<Long> msgIds = msgIdsBySessionInfo.get(sessionId);
            if (msgIds == null) {
                msgIds = new ArrayList<Long>();
                msgIdsBySessionInfo.put(sessionId, msgIds);
            }
            msgIds.add(messages.get(i).getMsgId());
        }

        HashMap<String, List<Pair<Long, Long>>> msgIdPairsMap = new HashMap<String, List<Pair<Long, Long>>>();
        for (java.util.Map.Entry<java.lang.String, java.util.List<java.lang.Long>> entry : msgIdsBySessionInfo.entrySet()) {
            List<Pair<Long, Long>> msgIdPairs = findMessagesByIds(entry.getKey(), entry.getValue());
            if (msgIdPairs == null) {
                continue;
            }
            msgIdPairsMap.put(entry.getKey(), msgIdPairs);
        }
        // Second pass adds messages that already know their row id; it creates the session entry
        // when the database lookup found nothing for that session.
        for (MessageInfo m : messages) {
            if (m.getId() <= 0) {
                continue;
            }
            String sessionId = m.getSessionId();
            List<Pair<Long, Long>> msgIdPairs = msgIdPairsMap.get(sessionId);
            if (msgIdPairs == null) {
                msgIdPairs = new ArrayList<Pair<Long, Long>>();
                msgIdPairsMap.put(sessionId, msgIdPairs);
            }
            msgIdPairs.add(new Pair<Long, Long>(m.getMsgId(), m.getId()));
        }
        return msgIdPairsMap;
    }

    /**
     * Pairs of (msgId, row id) for the stored messages of the session with the given msgIds.
     */
    private List<Pair<Long, Long>> findMessagesByIds(String sessionId, List<Long> msgIds) {
        // No limit is wanted, so Integer.MAX_VALUE is used; offset(0) is kept with it.
        Selector sql = Selector.from(MessageInfo.class, "messages").where("sessionId", "=", sessionId)
                .and("msgId", "in", msgIds).limit(Integer.MAX_VALUE).offset(0);
        try {
            if (!getDb().tableIsExist(MessageInfo.class)) {
                return null;
            }
            List<DbModel> models = getDb().findDbModelAll(new SqlInfo(sql.toString()));
            if (models == null || models.size() == 0) {
                return null;
            }
            List<Pair<Long, Long>> msgIdPairs = new ArrayList<Pair<Long, Long>>();
            // Each returned row is matched back to the requested msgId so every pair carries the
            // caller's boxed Long and the row's id column; rows not among the requested ids are
            // not added.
            for (DbModel model : models) {
                for (Long msgId : msgIds) {
                    if (model.getLong("msgId") == msgId.longValue()) {
                        msgIdPairs.add(new Pair<Long, Long>(msgId, model.getLong("id")));
                        break;
                    }
                }
            }
            return msgIdPairs;
        } catch (DbException e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Must run inside a transaction, because it uses saveOrUpdateWithoutTransaction;
     * saveReceiptsBatch provides one. A null list does nothing.
     */
    private void saveReceipts(List<ReceiptInfo> receipts) throws DbException {
        if (receipts == null) {
            return;
        }
        getDb().createTableIfNotExist(ReceiptInfo.class);
        for (ReceiptInfo receipt : receipts) {
            // A receipt with id 0 has no row yet; borrowing the id of the stored receipt for the
            // same (sessionId, msgId) makes the save an update instead of an insert that would
            // break the unique index.
            if (receipt.getId() == 0) {
                ReceiptInfo old = findReceipt(receipt.getSessionId(), receipt.getMsgId());
                if (old != null) {
                    receipt.setId(old.getId());
                }
            }
            getDb().saveOrUpdateWithoutTransaction(receipt);
        }
    }

    /**
     * Converts the message to a TmpMessageInfo row, saves it, and copies the resulting row id back
     * onto the MessageInfo so later calls refer to the same row.
     */
    private void saveTmpMessageToDb(MessageInfo messageInfo) throws DbException {
        TmpMessageInfo t = UIModel.messageInfo2TmpMsg(messageInfo);
        getDb().saveOrUpdate(t);
        messageInfo.setId(t.getId());
    }

    /**
     * Builds {"sessionId", "msgId": [...], "reply": [...]} for one session. List.toString() gives
     * text like "[3, 8]", which JSON.parseArray turns back into an array; a null list becomes [].
     */
    private JSONObject toSessionJson(String sessionId, List<Long> msgIdList, List<Long> replyList) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sessionId", sessionId);
            String msgIds = msgIdList == null ? "[]" : msgIdList.toString();
            jsonObject.put("msgId", JSON.parseArray(msgIds));
            String replys = replyList == null ? "[]" : replyList.toString();
            jsonObject.put("reply", JSON.parseArray(replys));
            return jsonObject;
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        return null;
    }

    /**
     * Clears the whole cache, not just one session, because MemoryCache keys are plain
     * concatenated strings here; the sessionId argument is not used.
     */
    protected void clearMessageCache(String sessionId) {
        messageCache.clear();
    }

    @Override
    protected String getDbFileName() {
        return "message.Db";
    }

    @Override
    protected DbUtils.DbUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    /**
     * Target version used by the upgrade listener; raising it means adding a matching case for the
     * previous version in upgradeListener.
     */
    @Override
    protected int getDbVersion() {
        return 4;
    }

    @Override
    protected DbUtils.TableCreatedListener getTableCreatedListener() {
        return tableCreatedListener;
    }

    /**
     * Posts {"req": {sessionId, from, to}} to the message list endpoint. A successful reply is
     * parsed by parseHotContactMessages, which also updates the hot-contact list as a side effect.
     */
    public List<MessageInfo> fetchMessages(final String sessionId, long from, long to) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sessionId);
        jsonObject.put("from", from);
        jsonObject.put("to", to);
        JSONObject data = new JSONObject();
        data.put("req", jsonObject);

        return HttpRequester.post(YDURL.Message.List, data.toString(), new YDHttpCallback<List<MessageInfo>>() {

            @Override
            public List<MessageInfo> onSuccess(YDHttpResponse response) {
                return parseHotContactMessages(response.getJson());
            }

            @Override
            public List<MessageInfo> onFailure(YDHttpResponse response) {
                // Error code 1007 yields null, while any other failure yields an empty list, so
                // callers can tell that case apart.
                if (response.getErrorCode() == 1007) {
                    return null;
                }
                return new ArrayList<MessageInfo>();
            }
        });
    }

    /**
     * Posts the session and msgIds and returns one read flag per entry of the reply's "state"
     * array, in the server's order. Failure or an empty reply body gives an empty list.
     */
    public List<Boolean> fetchMessageStates(String sessionId, List<Long> msgIds) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sessionId);
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(msgIds);
        jsonObject.put("msgId", jsonArray);
        JSONObject data = new JSONObject();
        data.put("msg", jsonObject);

        return HttpRequester.post(YDURL.Message.State.Multi, data.toJSONString(), new YDHttpCallback<List<Boolean>>() {
            @Override
            public List<Boolean> onSuccess(YDHttpResponse response) {
                if (response.getJson() == null) {
                    return new ArrayList<Boolean>();
                }
                List<Boolean> states = new ArrayList<Boolean>();
                JSONArray jsonArray = response.getJson().getJSONArray("state");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Only a state value of exactly 1 counts as read; any other value is false.
                    boolean isRead = jsonObject.getIntValue("state") == 1;
                    states.add(isRead);
                }
                return states;
            }

            @Override
            public List<Boolean> onFailure(YDHttpResponse response) {
                return new ArrayList<Boolean>();
            }

        });
    }

    /**
     * Sends read (1) or unread (0) for the given msgIds and returns true only when the reply's
     * status code is 0.
     */
    public boolean setMessageStates(String sessionId, List<Long> messageIds, boolean isRead) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sessionId);
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(messageIds);
        jsonObject.put("msgId", jsonArray);
        jsonObject.put("state", isRead ? 1 : 0);
        JSONObject data = new JSONObject();
        data.put("msgState", jsonObject);
        return HttpRequester.post(YDURL.Message.State.Set, data.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                if (response.getJson() == null) {
                    return false;
                }
                JSONObject jsonObject = response.getJson().getJSONObject("status");
                return jsonObject.getIntValue("code") == 0;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }
        });
    }

    /**
     * An id of 0 returns false without sending a request; otherwise any successful reply counts as
     * true.
     */
    public boolean markEventRead(long id) {
        if (0 == id) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return HttpRequester.post(YDURL.Message.EventRead, jsonObject.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                return true;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }
        });
    }

    /**
     * Asks the server for the single-message range [msgId, msgId] and returns the first result, or
     * null when the call fails or returns nothing.
     */
    public MessageInfo fetchMessage(String sessionId, long msgId) {
        List<MessageInfo> messages = fetchMessages(sessionId, msgId, msgId);
        if (messages == null || 0 == messages.size()) {
            return null;
        }
        return messages.get(0);
    }

    /**
     * Same request as fetchMessages, but hands back the raw response on both success and failure
     * so the caller can inspect status and body itself.
     */
    public YDHttpResponse fetchMessagesResponse(String sessionId, long from, long to) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sessionId);
        jsonObject.put("from", from);
        jsonObject.put("to", to);
        JSONObject data = new JSONObject();
        data.put("req", jsonObject);

        return HttpRequester.post(YDURL.Message.List, data.toString(), new YDHttpCallback<YDHttpResponse>() {

            @Override
            public YDHttpResponse onSuccess(YDHttpResponse response) {
                return response;
            }

            @Override
            public YDHttpResponse onFailure(YDHttpResponse response) {
                return response;
            }
        });
    }

    /**
     * Returns the "events" array from an empty-JSON post, or null on failure.
     */
    public JSONArray fetchEvents() {
        return HttpRequester.postEmptyJson(YDURL.Message.EventGet, new YDHttpCallback<JSONArray>() {
            public JSONArray onSuccess(YDHttpResponse response) {
                return response.getJson().getJSONArray("events");
            }

            public JSONArray onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    /**
     * An empty session list returns null without a request; otherwise the reply's ack.msgs array
     * is parsed with parseMessages.
     */
    public List<MessageInfo> fetchLastMessages(List<String> session) {
        if (session.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(session);
        JSONObject req = new JSONObject();
        req.put("sessions", jsonArray);
        return HttpRequester.post(YDURL.Message.LastList, req.toJSONString(), new YDHttpCallback<List<MessageInfo>>() {

            @Override
            public List<MessageInfo> onSuccess(YDHttpResponse response) {
                JSONObject object = response.getJson().getJSONObject("ack");
                JSONArray jsonArray = object.getJSONArray("msgs");
                return parseMessages(jsonArray);
            }

            @Override
            public List<MessageInfo> onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    /**
     * Fills a MessageInfo from one server JSON object and marks it MSG_SUCC. If a JSONException
     * occurs part way, it is logged and the partly filled message is still returned.
     */
    public MessageInfo parseMessage(JSONObject jsonObject) {
        MessageInfo message = new MessageInfo();
        try {
            if (jsonObject.containsKey("buin")) {
                message.setBuin(jsonObject.getInteger("buin"));
            }
            message.setSessionId(jsonObject.getString("sessionId"));
            if (jsonObject.containsKey("sender")) {
                message.setSender(jsonObject.getLong("sender"));
            }
            // The server sends content base64-encoded; UIModel turns it into a JSON string before
            // storage.
            message.setContent(UIModel.base64StringToJsonString(jsonObject.getString("content")));
            message.setMsgId(jsonObject.getLong("msgId"));
            message.setSendTime(jsonObject.getLong("sendTime"));
            if (jsonObject.containsKey("offTime")) {
                message.setOffTime(jsonObject.getInteger("offTime"));
            }
            message.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());
            // The presence of a "receipt" object switches the message type to 1000 and attaches
            // the receipt JSON, which buildReceipt later reads.
            JSONObject receiptIfo = jsonObject.getJSONObject("receipt");
            if (receiptIfo != null) {
                message.setType(1000);
                message.setReceiptJson(receiptIfo);
            }
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        return message;
    }

    /**
     * Parses each element in order; a null array gives an empty list, and an element that throws
     * adds null in its slot so positions still line up with the input.
     */
    public List<MessageInfo> parseMessages(JSONArray messages) {
        List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
        if (messages == null) {
            return messageInfos;
        }
        for (int i = 0; i < messages.size(); i++) {
            try {
                MessageInfo message = parseMessage(messages.getJSONObject(i));
                messageInfos.add(message);
            } catch (JSONException e) {
                Logger.error(e.toString());
                messageInfos.add(null);
            }
        }

        return messageInfos;
    }

    /**
     * Parses the "msgList" array and passes the whole result to the account's message model as the
     * hot-contact list before returning it. A missing array returns an empty list and leaves the
     * hot-contact list untouched.
     */
    public List<MessageInfo> parseHotContactMessages(JSONObject json) {
        List<MessageInfo> messages = new ArrayList<MessageInfo>();
        JSONArray msgList = json.getJSONArray("msgList");
        if (msgList == null) {
            return messages;
        }
        for (int i = 0; i < msgList.size(); i++) {
            messages.add(parseMessage(msgList.getJSONObject(i)));
        }
        AppSessionManager.getAccountModel().getMsgModel().setHotContact(messages);
        return messages;
    }

    /**
     * Reports the session as read up to msgId and lastSendTime, with keepReceipt set; the request
     * result is not returned to the caller.
     */
    public void reportRead(String sessionId, long msgId, long lastSendTime) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sessionId);
        jsonObject.put("time", lastSendTime);
        jsonObject.put("msgId", msgId);
        jsonObject.put("keepReceipt", true);
        JSONObject data = new JSONObject();
        data.put("req", jsonObject);
        Boolean resp = HttpRequester.post(YDURL.Message.ReadSet, data.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                return true;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }
        });
    }

    /**
     * Recall and revoke share one request body but go to different endpoints. The result is 0 on
     * success, the server error code for a status-code error, 404 for HTTP 404, and -1 otherwise.
     */
    public Integer revokeMessage(boolean recall, final String sessionId, long msgId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sessionId);
        jsonObject.put("msgId", msgId);
        JSONObject data = new JSONObject();
        data.put("req", jsonObject);
        return HttpRequester.post(recall ? YDURL.RCA.MessageRecall : YDURL.Message.RevocationMessage,
                data.toJSONString(), new YDHttpCallback<Integer>() {
            @Override
            public Integer onSuccess(YDHttpResponse response) {
                // On success an analytics event of type REVOCATION is recorded, with the session's
                // member count as its number.
                String eventId = YDAnalytics.getInstance().startEvent();
                SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel()
                        .findSessionInfo(sessionId);
                YDAnalytics.EventContentType contentType = YDAnalytics.EventContentType.REVOCATION;
                YDAnalytics.MsgEventInfo eventInfo = new YDAnalytics.MsgEventInfo();
                eventInfo.setErr_co(0);
                eventInfo.setIs_success(true);
                eventInfo.setNumber(sessionInfo.getMemberSize());
                eventInfo.setSubtype("");
                eventInfo.setEventType(YDAnalytics.EventType.MESSAGE);
                eventInfo.setContentType(contentType);
                YDAnalytics.getInstance().recordEvent(eventId, eventInfo);
                return 0;
            }

            @Override
            public Integer onFailure(YDHttpResponse response) {
                if (YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(response.getErrorString())) {
                    return response.getErrorCode();
                }
                if (response.getHttpStatusCode() == 404) {
                    return 404;
                }
                return -1;
            }
        });
    }

    /**
     * Saves all receipts in one transaction; null or empty input counts as success, and any
     * exception rolls the batch back, is logged, and returns false.
     */
    boolean saveReceiptsBatch(final List<ReceiptInfo> receipts) {
        if (receipts == null || receipts.size() <= 0) {
            return true;
        }
        try {
            getDb().executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() throws DbException {
                    saveReceipts(receipts);
                }
            });
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        return true;
    }

    /**
     * Builds a receipt row only for a message that is a receipt and carries receipt JSON;
     * otherwise returns null.
     */
    public ReceiptInfo buildReceipt(MessageInfo message) {
        if (message == null) {
            return null;
        } else {
            ReceiptInfo receipt = null;
            if (message.isReceipt() && message.getReceiptJson() != null) {
                receipt = new ReceiptInfo();
                receipt.setReceipt(message.getReceiptJson().toJSONString());
                receipt.setSessionId(message.getSessionId());
                receipt.setMsgId(message.getMsgId());
                return receipt;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns null rather than an empty list when the input is empty or no message yields a
     * receipt; the list is created only on the first receipt found.
     */
    public List<ReceiptInfo> buildReceipts(List<MessageInfo> messages) {
        List<ReceiptInfo> receipts = null;
        if (messages == null || messages.size() == 0) {
            return receipts;
        }
        for (MessageInfo m : messages) {
            ReceiptInfo receipt = buildReceipt(m);
            if (receipt != null) {
                if (receipts == null) {
                    receipts = new ArrayList<ReceiptInfo>();
                }
                receipts.add(receipt);
            }
        }
        return receipts;
    }

    /**
     * 批量保存消息
     */
    protected boolean saveMessages(final List<MessageInfo> messages) {
        // Inside one transaction: finds existing rows per session, updates those rows in place and
        // inserts the rest. A null list is treated as success. Only a DbException from the
        // transaction itself returns false; per-message SQL errors are logged and skipped.
        try {
            if (messages == null) {
                return true;
            }
            // The table must exist before collectMessageIdPairs queries it inside the transaction.
            getDb().createTableIfNotExist(MessageInfo.class);
            getDb().executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() {
                    List<MessageInfo> insertMsgs = new ArrayList<>();
                    // Built once for the whole batch so each message needs only a scan of its own
                    // session's pairs, not a query.
                    HashMap<String, List<Pair<Long, Long>>> msgIdPairsMap = collectMessageIdPairs(messages);
                    for (int i = 0; i < messages.size(); i++) {
                        MessageInfo message = messages.get(i);
                        JSONObject msg = UIModel.messageInfoToJSONObject(message);
                        int msgType = UIModel.getMsgType(msg);
                        // A message sent by the current account whose type is 21 and that
                        // UIModel.unDisplay reports as not to be shown is stored as deleted.
                        if (message.getSender() == AppSessionManager.getAccountModel().getAccountInfo().getGid() && msgType == 21 && UIModel.unDisplay(msg)) {
                            message.setDeleted();
                        }
                        List<Pair<Long, Long>> msgIdPairs = msgIdPairsMap.get(message.getSessionId());
                        Pair<Long, Long> msgIdPair = null;
                        if (msgIdPairs != null) {
                            for (Pair<Long, Long> pair : msgIdPairs) {
                                // pair.first is a Long and getMsgId() a long, so this compares
                                // values after unboxing, not references.
                                if (pair.first == message.getMsgId()) {
                                    msgIdPair = pair;
                                    break;
                                }
                            }
                        }
                        // An existing row keeps its id and only msgId, msgState and sendTime are
                        // rewritten; content and other columns are not updated on this path.
                        if (msgIdPair != null) {
                            message.setId(msgIdPair.second);
                            try {
                                String updateSQL = "UPDATE messages SET msgId = ?, msgState = ?, "
                                        + "sendTime = ? WHERE " + "id = ?";

                                String[] bindArgs = new String[]{"" + message.getMsgId(), "" + message.getMsgState(), "" + message.getSendTime(), "" + message.getId()};
                                getDb().getDatabase().execSQL(updateSQL, bindArgs);
                            } catch (Exception e) {
                                Logger.error(e.toString());
                            }
                        } else {
                            insertMsgs.add(message);
                        }
                    }
                    // Search indexing and attachment extraction are given only newly inserted
                    // messages, and run before the inserts in the same transaction.
                    getApp().getMessageSearchDb().indexMessages(insertMsgs);
                    getApp().getAttachmentDb().saveFromMessages(insertMsgs);
                    for (MessageInfo m : insertMsgs) {
                        try {
                            insertMessage(m);
                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                    }
                }
            });
            return true;
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * 批量保存消息
     */
    public boolean saveOldLocalMessages(final List<MessageInfo> messages) {
        // Writes every message into t_old_local_msg with INSERT OR REPLACE inside one transaction,
        // so a repeated (sessionId, msgId) overwrites the earlier row. Null input is treated as
        // success.
        try {
            if (messages == null) {
                return true;
            }
            getDb().createTableIfNotExist(OldLocalMessageInfo.class);
            getDb().executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() {
                    List<MessageInfo> insertMsgs = new ArrayList<MessageInfo>();
                    collectMessageIdPairs(messages);
                    for (int i = 0; i < messages.size(); i++) {
                        insertMsgs.add(messages.get(i));
                    }
                    for (MessageInfo m : insertMsgs) {
                        try {
                            // Each insert is guarded on its own so one bad row is logged without
                            // stopping the rest of the batch.
                            insertOldLocalMessage(m);
                        } catch (Exception e) {
                            Logger.error(e.toString());
                        }
                    }
                }
            });
            return true;
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Saves or updates one local message row; null is treated as success, and a database error is
     * logged and returns false.
     */
    public boolean saveLocalMessage(LocalMessageInfo message) {
        if (message == null) {
            return true;
        }
        try {
            getDb().saveOrUpdate(message);
            return true;
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }
    }

    public List<LocalMessageInfo> queryLocalMessages(String prefix) {
        try {
            Selector sql = Selector.from(LocalMessageInfo.class).where("id", ">", prefix + "://")
                    .and("id", "<", prefix + ":/}").offset(0);
            List<LocalMessageInfo> localMessages = getDb().findAll(sql);
            if (localMessages == null || localMessages.isEmpty()) {
                return null;
            }
            return localMessages;
        } catch (DbException e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * Deletes the session's rows with msgId strictly greater than msgId. The whole message cache
     * is cleared.
     */
    public void deleteOldMessages(String sessionId, long msgId) {
        try {
            getDb().delete(MessageInfo.class, WhereBuilder.b("sessionId", "=", sessionId).and("msgId", ">", msgId));
            clearMessageCache(sessionId);
        } catch (DbException e) {
            Logger.error("deleteOldMessageInfo" + e.getLocalizedMessage());
        }
    }

    /**
     * Ignores null and non-positive msgIds, so temporary messages with negative ids never enter
     * the cache. The key is the two values concatenated, e.g. "s1" and 12 give "s112".
     */
    public void cacheMessage(MessageInfo m) {
        if (m == null || m.getMsgId() <= 0) {
            return;
        }
        synchronized (messageCache) {
            messageCache.put(m.getSessionId() + m.getMsgId(), m);
        }
    }

    /**
     * Same effect as deleteOldMessages, using raw SQL: sessionId is bound while msgId, a long, is
     * written into the SQL text. Errors are logged only.
     */
    public void deleteOldMessagesRaw(String sessionId, long msgId) {
        try {
            SqlInfo sqlInfo = new SqlInfo();
            sqlInfo.setSql("DELETE from messages WHERE sessionId = ? AND msgId > " + msgId);
            getDb().getDatabase().execSQL(sqlInfo.getSql(), new Object[]{sessionId});

            clearMessageCache(sessionId);

        } catch (Exception e) {
            Logger.error("deleteOldMessageInfo2" + e.getLocalizedMessage());
        }
    }

    /**
     * Posts a caller-built request body to the multi-receipt endpoint; true on any successful
     * reply, false on failure.
     */
    public boolean setReceiptsMulti(String reqBody) {
        return HttpRequester.post(YDURL.Message.ReceiptMultiSet, reqBody, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                return true;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }
        });
    }

    /**
     * Same delete as deleteOldMessagesRaw without the SqlInfo wrapper; rows with msgId above the
     * given value are removed and the whole cache cleared.
     */
    public void deleteOldMessagesSql(String sessionId, long msgId) {
        try {
            String deleteSQL = "DELETE from messages WHERE sessionId = ? AND msgId > " + msgId;
            getDb().getDatabase().execSQL(deleteSQL, new Object[]{sessionId});
            clearMessageCache(sessionId);
        } catch (Exception e) {
            Logger.error("deleteOldMessageInfo3" + e.getLocalizedMessage());
        }
    }

    /**
     * Direct database lookup of one message, bypassing the cache; returns null when the table is
     * missing, on error or when nothing matches.
     */
    private MessageInfo findMessage(String sessionId, long msgId) {
        Selector sql = Selector.from(MessageInfo.class, "messages")
                .where("sessionId", "=", sessionId).and("msgId", "=", msgId).limit(1).offset(0);
        List<MessageInfo> messages = queryMessageInfosBySql(sql.toString());
        if (messages == null || messages.size() == 0) {
            return null;
        }
        return messages.get(0);
    }

    /**
     * Returns the first receipt stored for (sessionId, msgId) or null; any exception is logged and
     * also gives null.
     */
    public ReceiptInfo findReceipt(String sessionId, long msgId) {
        try {
            Selector sql = Selector.from(ReceiptInfo.class).where("sessionId", "=", sessionId).and("msgId", "=", msgId);
            List<ReceiptInfo> receipts = getDb().findAll(sql);
            return (receipts == null || receipts.size() <= 0) ? null : receipts.get(0);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Receipts for the listed msgIds of one session; returns null on error, and whatever findAll
     * returns otherwise.
     */
    public List<ReceiptInfo> findReceipts(String sessionId, List<Long> msgIds) {
        try {
            Selector sql = Selector.from(ReceiptInfo.class).where("sessionId", "=", sessionId)
                    .and("msgId", "in", msgIds);
            return getDb().findAll(sql);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Temporary message lookup limited to one row; queryTempMessages marks the result as a failed
     * send.
     */
    public MessageInfo findFirstTmpMessage(String sessionId, long msgId) {
        Selector sql = Selector.from(TmpMessageInfo.class).where("sessionId", "=", sessionId)
                .and("msgId", "=", msgId).limit(1).offset(0);
        List<MessageInfo> messages = queryTempMessages(sql.toString());
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        return messages.get(0);
    }

    /**
     * The delete runs later on the message operation task queue, so the row may still be present
     * when this method returns.
     */
    public void deleteTmpMessage(final String sessionId, final long msgId) {
        getApp().getMessageOperationManager().execute(new Task() {
            @Override
            public void run() {
                try {
                    getDb().delete(TmpMessageInfo.class, WhereBuilder.b("sessionId", "=", sessionId)
                            .and("msgId", "=", msgId));
                } catch (DbException e) {
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Replaces the stored message's content with a revoke marker and saves it, then refreshes the
     * cache. Returns null when the message is not stored or the save fails, so the cache is only
     * updated after a successful save.
     */
    public MessageInfo markMessageRevoked(String sessionId, long messageId, boolean code) {
        MessageInfo message = findMessage(sessionId, messageId);
        if (message == null) {
            return null;
        }
        message.setContent(buildRevokeContent(code));
        try {
            getDb().saveOrUpdate(message);
            cacheMessage(message);
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
        return message;
    }


    /**
     * Revoke marker content: an empty text array, msgType 20 and the adminRevoke flag, serialized
     * as a JSON string.
     */
    public static String buildRevokeContent(boolean adminRevoke) {
        JSONObject msg = new JSONObject();
        msg.put("text", new JSONArray());
        msg.put("msgType", 20);
        msg.put("adminRevoke", adminRevoke);
        return msg.toJSONString();
    }

    /**
     * If saving fails because the temporary table lacks a column, the table is dropped and the
     * save retried once; a failed retry is logged, then the original error is logged and false
     * returned.
     */
    public boolean saveTmpMessage(MessageInfo message) {
        try {
            saveTmpMessageToDb(message);
        } catch (DbException e) {
            // getMessage() is called without a null check, so this branch expects a DbException
            // that carries a message.
            if (e.getMessage().contains("has no column")) {
                try {
                    getDb().dropTable(TmpMessageInfo.class);
                    saveTmpMessageToDb(message);
                    return true;
                } catch (DbException e2) {
                    Logger.error(e2);
                }
            }
            Logger.error(e);
            return false;
        }
        return true;
    }

    /**
     * Reads the "msg" array of the reply as a list of longs.
     */
    private List<Long> parseMsgIds(JSONObject jsonObject) {
        List<Long> result = new ArrayList<Long>();
        JSONArray array = jsonObject.getJSONArray("msg");
        for (int i = 0; i < array.size(); i++) {
            result.add(array.getLong(i));
        }
        return result;
    }

    /**
     * Sets a whole session read (1) or unread (0) and returns the msgIds listed in the reply;
     * failure returns an empty list.
     */
    public List<Long> updateSessionState(String sessionId, boolean isRead) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sessionId);
        jsonObject.put("state", isRead ? 1 : 0);
        JSONObject data = new JSONObject();
        data.put("statereq", jsonObject);
        return HttpRequester.post(YDURL.Message.State.Session, data.toJSONString(), new YDHttpCallback<List<Long>>() {
            @Override
            public List<Long> onSuccess(YDHttpResponse response) {
                return parseMsgIds(response.getJson());
            }

            @Override
            public List<Long> onFailure(YDHttpResponse response) {
                return new ArrayList<Long>();
            }
        });
    }

    /**
     * True only when the reply's "state" is 1; a failed call returns false, the same as unread.
     */
    public boolean fetchMessageRead(String sessionId, long msgId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sessionId);
        jsonObject.put("msgId", msgId);
        JSONObject data = new JSONObject();
        data.put("msg", jsonObject);
        return HttpRequester.post(YDURL.Message.State.Single, data.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                int state = response.getJson().getIntValue("state");
                return state == 1;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }
        });
    }

    /**
     * Adds each reader id as a key set to true in the receipt JSON, starting from the stored
     * receipt if one exists. For readers [42] and stored {"7":true} the result is
     * {"7":true,"42":true}. The merged receipt is returned, not saved.
     */
    private ReceiptInfo mergeReceipt(final String sessionId, final long msgId, JSONArray readers) {
        if (readers == null || readers.size() == 0 || sessionId == null || msgId == 0) {
            return null;
        }
        ReceiptInfo receiptInfo = findReceipt(sessionId, msgId);
        if (receiptInfo == null) {
            receiptInfo = new ReceiptInfo();
            receiptInfo.setSessionId(sessionId);
            receiptInfo.setMsgId(msgId);
        }
        // A new ReceiptInfo has no receipt string yet; when parsing yields null, an empty object
        // is used instead.
        JSONObject receiptJSON = JSON.parseObject(receiptInfo.getReceipt());
        if (receiptJSON == null) {
            receiptJSON = new JSONObject();
        }
        // Reader ids are stored as string keys, so the same reader merged twice leaves one entry.
        for (int i = 0; i < readers.size(); i++) {
            receiptJSON.put(readers.getLongValue(i) + "", true);
        }
        receiptInfo.setReceipt(receiptJSON.toJSONString());
        return receiptInfo;
    }

    /**
     * Asks for receipt changes after lastVersion and returns the new version with the merged
     * receipts; null when the call fails or the reply has no body. Nothing is written to the
     * database here.
     */
    public Pair<Long, List<ReceiptInfo>> fetchReceiptUpdates(long lastVersion) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", lastVersion);
        return HttpRequester.post(YDURL.Message.ReceiptNew, jsonObject.toJSONString(),
                new YDHttpCallback<Pair<Long, List<ReceiptInfo>>>() {
                    @Override
                    public Pair<Long, List<ReceiptInfo>> onSuccess(YDHttpResponse response) {
                        if (response.getJson() == null) {
                            return null;
                        }
                        // Entries with no readers, a null sessionId or msgId 0 make mergeReceipt
                        // return null and are left out of the list.
                        long version = response.getJson().getLongValue("version");
                        JSONArray receiptJSON = response.getJson().getJSONArray("list");
                        List<ReceiptInfo> receipts = new ArrayList<ReceiptInfo>();
                        if (receiptJSON != null) {
                            for (int i = 0; i < receiptJSON.size(); i++) {
                                JSONObject object = receiptJSON.getJSONObject(i);
                                ReceiptInfo receiptInfo = mergeReceipt(object.getString("sessionId"),
                                        object.getLongValue("msgId"), object.getJSONArray("read"));
                                if (receiptInfo != null) {
                                    receipts.add(receiptInfo);
                                }
                            }
                        }
                        return new Pair<Long, List<ReceiptInfo>>(version, receipts);
                    }

                    @Override
                    public Pair<Long, List<ReceiptInfo>> onFailure(YDHttpResponse response) {
                        return null;
                    }
                });
    }

    /**
     * Fetches the reader list of one message and merges it with the stored receipt; null on
     * failure or an empty reply.
     */
    public ReceiptInfo fetchReceiptStatus(final String sessionId, final long msgId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionId", sessionId);
        jsonObject.put("msgId", msgId);
        return HttpRequester.post(YDURL.Message.ReceiptStatus, jsonObject.toJSONString(), new YDHttpCallback<ReceiptInfo>() {
            @Override
            public ReceiptInfo onSuccess(YDHttpResponse response) {
                if (response.getJson() != null) {
                    JSONArray object = response.getJson().getJSONArray("read");
                    return mergeReceipt(sessionId, msgId, object);
                }
                return null;
            }

            @Override
            public ReceiptInfo onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    /**
     * Like findFirstTmpMessage but without a limit; only the first returned row is used.
     */
    public MessageInfo findTmpMessage(String sessionId, long msgId) {
        Selector sql = Selector.from(TmpMessageInfo.class).where("sessionId", "=", sessionId)
                .and("msgId", "=", msgId);
        List<MessageInfo> messages = queryTempMessages(sql.toString());
        if (messages == null || messages.size() == 0) {
            return null;
        }
        return (MessageInfo) messages.get(0);
    }

    /**
     * Cache first, then the database; a row found in the database is cached, and a miss (null) is
     * not cached, so it is looked up again next time.
     */
    public MessageInfo getMessage(String sessionId, long msgId) {
        MessageInfo message = (MessageInfo) messageCache.get(sessionId + msgId);
        if (message == null) {
            message = findMessage(sessionId, msgId);
            cacheMessage(message);
        }
        return message;
    }

    /**
     * Returns an array covering every msgId from fromMsgId to toMsgId inclusive, slot i holding
     * msgId fromMsgId + i, with null where no message is found. Cached messages are used first and
     * only the rest are queried.
     */
    public MessageInfo[] getMessages(String sessionId, long fromMsgId, long toMsgId) {
        // For from 100 and to 104, count is 5. The caller must pass toMsgId >= fromMsgId,
        // otherwise the array size is zero or negative.
        int count = (int) (toMsgId - fromMsgId + 1);
        MessageInfo[] messages = new MessageInfo[count];
        List<Long> notCachedIds = new ArrayList<Long>();
        for (long msgId = fromMsgId; msgId <= toMsgId; msgId++) {
            MessageInfo message = (MessageInfo) messageCache.get(sessionId + msgId);
            messages[(int) (msgId - fromMsgId)] = message;
            if (message == null) {
                notCachedIds.add(msgId);
            }
        }
        if (notCachedIds.size() > 0) {
            // Fewer than 10 missing ids are fetched with an IN list; otherwise the whole range is
            // queried with a limit of count << 1 (twice count, 10 for count 5) so duplicate rows
            // can still show up.
            Selector sql = notCachedIds.size() < 10 ? Selector.from(MessageInfo.class, "messages")
                    .where("sessionId", "=", sessionId).and("msgId", "in", notCachedIds).orderBy("msgId") : Selector
                    .from(MessageInfo.class, "messages").where("sessionId", "=", sessionId)
                    .and("msgId", ">=", fromMsgId).and("msgId", "<=", toMsgId).limit(count << 1).offset(0);
            List<MessageInfo> messageList = queryMessageInfosBySql(sql.toString());
            if (messageList != null) {
                // More rows than slots means duplicate msgIds; the extras are dropped from the
                // list and deleted from the database.
                if (messageList.size() > count) {
                    Logger.error("getMessageInfo " + fromMsgId + "," + toMsgId + "," + messageList.size() + "," + sessionId);
                    deleteDuplicateMessages(messageList);
                }
                for (int i = 0; i < messageList.size(); i++) {
                    // Rows outside the range are skipped when placing but are still cached.
                    long index = messageList.get(i).getMsgId() - fromMsgId;
                    if (index >= 0 && index < count) {
                        messages[(int) index] = messageList.get(i);
                    }
                    cacheMessage(messageList.get(i));
                }
            }
        }
        return messages;
    }

    /**
     * Messages for the given (sessionId, msgId) keys, in key order; null where none is found.
     */
    public List<MessageInfo> getMessagesByKeys(List<Pair<String, Long>> keys) {
        if (keys == null || keys.size() == 0) {
            return null;
        }
        List<MessageInfo> messages = new ArrayList<MessageInfo>();
        List<Pair<String, Long>> notCachedKeys = new ArrayList<Pair<String, Long>>();
        for (Pair<String, Long> key : keys) {
            String sessionId = key.first;
            long msgId = key.second;
            MessageInfo message = (MessageInfo) messageCache.get(sessionId + msgId);
            messages.add(message);
            if (message == null) {
                notCachedKeys.add(key);
            }
        }
        // One database query covers all keys missing from the cache; the loop below then fills
        // each null slot from the rows found.
        List<MessageInfo> found = findMessagesByKeys(notCachedKeys);
        if (found != null) {
            // Each empty slot is matched against the found rows by both sessionId and msgId, so
            // the result keeps the order of the input keys.
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) != null) {
                    continue;
                }
                for (int j = 0; j < found.size(); j++) {
                    if (found.get(j).getSessionId().equals(keys.get(i).first)
                            && found.get(j).getMsgId() == keys.get(i).second.longValue()) {
                        messages.set(i, found.get(j));
                        break;
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Queries all given (sessionId, msgId) keys in one statement and caches every row found; null
     * or empty input returns null.
     */
    public List<MessageInfo> findMessagesByKeys(List<Pair<String, Long>> keys) {
        if (keys == null || keys.size() == 0) {
            return null;
        }
        // For two keys the WHERE text is " sessionId=? AND msgId=?  OR  sessionId=? AND msgId=? "
        // with args [s1, m1, s2, m2]; AND binds tighter than OR, so each pair is matched as a
        // unit.
        StringBuilder sql = new StringBuilder("SELECT * FROM messages WHERE ");
        Object[] bindArgs = new Object[keys.size() * 2];
        for (int i = 0; i < keys.size(); i++) {
            Pair<String, Long> key = keys.get(i);
            int index = i * 2;
            bindArgs[index] = key.first;
            bindArgs[index + 1] = key.second;
            if (i > 0) {
                sql.append(" OR ");
            }
            sql.append(" sessionId=? AND msgId=? ");
        }
        List<MessageInfo> messages = queryMessageInfos(new SqlInfo(sql.toString(), bindArgs));
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                cacheMessage(messages.get(i));
            }
        }
        return messages;
    }

    /**
     * Temporary messages of the session with negative msgIds, sorted by descending msgId, e.g. -1,
     * -2, -3; null when there are none.
     */
    public List<MessageInfo> listTmpMessages(String sessionId) {
        Selector sql = Selector.from(TmpMessageInfo.class).where("sessionId", "=", sessionId)
                .and("msgId", "<", 0);
        List<MessageInfo> messages = queryTempMessages(sql.toString());
        if (messages == null || messages.size() == 0) {
            return null;
        }
        Collections.sort(messages, new Comparator<MessageInfo>() {
            @Override
            public int compare(MessageInfo o1, MessageInfo o2) {
                //降序
                if (o1.getMsgId() > o2.getMsgId()) {
                    return -1;
                } else if (o1.getMsgId() == o2.getMsgId()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return messages;
    }

    /**
     * Public entry point for findOldLocalMessage; it does not use the message cache.
     */
    public MessageInfo getOldLocalMessageInfo(String sessionId, long msgId) {
        return findOldLocalMessage(sessionId, msgId);
    }

    /**
     * Old-local messages with oldlocalmsgId in the inclusive range, in the order the query returns
     * them; an empty array when the table is missing or on error.
     */
    public MessageInfo[] getOldLocalMessages(String sessionId, long fromMsgId, long toMsgId) {
        Selector sql = Selector.from(OldLocalMessageInfo.class, "t_old_local_msg")
                .where("sessionId", "=", sessionId)
                .and("oldlocalmsgId", ">=", fromMsgId)
                .and("oldlocalmsgId", "<=", toMsgId);
        List<MessageInfo> messages = queryOldLocalMessagesBySql(sql.toString());
        if (messages == null) {
            return new MessageInfo[]{};
        } else {
            MessageInfo[] msgs = new MessageInfo[messages.size()];
            for (int i = 0; i < messages.size(); i++) {
                // Rows flagged deleted are returned with state MSG_ISREAD_NOT_SERVER instead of
                // their stored state.
                if (messages.get(i).isDeleted()) {
                    messages.get(i).setMsgState(MessageInfo.MsgState.MSG_ISREAD_NOT_SERVER.getValue());
                }
                msgs[i] = messages.get(i);
            }

            return msgs;
        }
    }

    /**
     * Takes every old-local row with oldlocalmsgId >= the given id and returns the last one in
     * query order, converting a deleted row's state as getOldLocalMessages does.
     */
    private MessageInfo findOldLocalMessage(String sessionId, long oldLocalMsgId) {
        Selector sql = Selector.from(OldLocalMessageInfo.class, "t_old_local_msg")
                .where("sessionId", "=", sessionId).and("oldlocalmsgId", ">=", oldLocalMsgId);
        List<MessageInfo> messages = queryOldLocalMessagesBySql(sql.toString());
        if (messages == null || messages.size() == 0) {
            return null;
        }

        if (messages.get(messages.size() - 1).isDeleted()) {
            messages.get(messages.size() - 1).setMsgState(MessageInfo.MsgState.MSG_ISREAD_NOT_SERVER.getValue());
        }

        return messages.get(messages.size() - 1);
    }

    /**
     * Up to limitInclusive messages with msgId <= the start point, newest first, because
     * orderBy("msgId", true) sorts descending. Negative msgIds are dropped after the limit is
     * applied, so fewer rows than the limit can come back.
     */
    public List<MessageInfo> queryMessagesBefore(String sessionId, long msgIdOfStartPoint, int limitInclusive) {
        Selector sql = Selector.from(MessageInfo.class, "messages")
                .where("sessionId", "=", sessionId).and("msgId", "<=", msgIdOfStartPoint).limit(limitInclusive);
        List<MessageInfo> messages = queryMessageInfosBySql(sql.offset(0).orderBy("msgId", true).toString());
        if (messages == null || messages.size() == 0) {
            return null;
        }
        // Removing at i and stepping back keeps the following element from being skipped; the kept
        // messages are cached.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId() < 0) {
                messages.remove(i);
                i--;
                continue;
            }
            cacheMessage(messages.get(i));
        }
        return messages;
    }

    /**
     * Up to limitInclusive messages with msgId strictly above the start point, in ascending order,
     * each cached; null when none.
     */
    public List<MessageInfo> queryMessagesAfter(String sessionId, long msgIdOfStartPoint, int limitInclusive) {
        Selector sql = Selector.from(MessageInfo.class, "messages")
                .where("sessionId", "=", sessionId).and("msgId", ">", msgIdOfStartPoint).limit(limitInclusive);
        List<MessageInfo> messages = queryMessageInfosBySql(sql.offset(0).orderBy("msgId", false).toString());
        if (messages == null || messages.size() == 0) {
            return null;
        }
        for (int i = 0; i < messages.size(); i++) {
            cacheMessage(messages.get(i));
        }
        return messages;
    }

    /**
     * Highest msgId in (minMsgId, maxMsgId] for the session, leaving out rows in the deleted
     * state. A database error or a value that cannot be read as a long returns -1.
     */
    public synchronized long queryMaxMsgId(String sessionId, long minMsgId, long maxMsgId) {
        String sql = "select max(msgId) as msgId from messages where sessionId = ?"
                + " and msgId > " + minMsgId + " and msgId <= " + maxMsgId
                + " and msgState <> " + MessageInfo.MsgState.MSG_DELETED.getValue();
        DbModel model;
        try {
            model = getDb().findDbModelFirst(new SqlInfo(sql, new Object[]{sessionId}));
        } catch (DbException e) {
            Logger.error(e);
            return -1;
        }
        // With no matching rows max() yields a null column, and if getLong throws on that the
        // method returns -1.
        try {
            return model.getLong("msgId");
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Gives the next temporary msgId for the session: one below the current minimum, or -1 when
     * the minimum is positive. For a minimum of -3 it returns -4; for 0 it returns -1.
     */
    public long queryMinTmpMsgId(String sessionId) {
        String sql = "select min(msgId) as msgId from t_temp_msg where sessionId = ?";
        DbModel model = null;
        try {
            getDb().createTableIfNotExist(TmpMessageInfo.class);
            model = getDb().findDbModelFirst(new SqlInfo(sql, new Object[]{sessionId}));
        } catch (DbException e) {
            Logger.error(e);
            return -1;
        }

        long nextMsgIdNumber = -1;
        try {
            nextMsgIdNumber = model.getLong("msgId");
        } catch (Exception e) {
            return -1;
        }
        // Temporary ids are kept negative: a positive minimum starts the sequence at -1, anything
        // else counts down from it.
        if (nextMsgIdNumber > 0) {
            nextMsgIdNumber = -1;
        } else {
            nextMsgIdNumber = nextMsgIdNumber - 1;
        }

        return nextMsgIdNumber;
    }

    /**
     * Per session, picks the temporary message with the lowest msgId. Rows with null content are
     * deleted from the table first. Only sessionId, sender, content, msgId and type are selected,
     * so other fields of the returned messages are unset.
     */
    public HashMap<String, MessageInfo> loadLatestTmpMessages() {
        HashMap<String, MessageInfo> idsOfSessions = new HashMap<String, MessageInfo>();
        try {
            String sql = "select sessionId,sender,content," +
                    "msgId,type from t_temp_msg where msgId < 0";
            List<MessageInfo> temps = queryTempMessages(sql);
            if (temps == null || temps.size() == 0) {
                return idsOfSessions;
            }
            for (int i = 0; i < temps.size(); i++) {
                // A row with null content is removed both from the database and from the list, and
                // i steps back so the next row is not skipped.
                if (temps.get(i).getContent() == null) {
                    getDb().delete(TmpMessageInfo.class, WhereBuilder.b("sessionId", "=", temps.get(i).getSessionId())
                            .and("msgId", "=", temps.get(i).getMsgId()));
                    temps.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < temps.size(); i++) {
                MessageInfo message = idsOfSessions.get(temps.get(i).getSessionId());
                // Keeps the smaller msgId, so among negative ids the most negative one wins for
                // each session.
                if (message == null || message.getMsgId() > temps.get(i).getMsgId()) {
                    idsOfSessions.put(temps.get(i).getSessionId(), temps.get(i));
                }
            }
            return idsOfSessions;
        } catch (DbException e) {
            Logger.error(e.toString());
        }
        return idsOfSessions;
    }

    /**
     * Drops the in-memory map and overwrites the persisted copy with an empty array.
     */
    public void clearAtMsgIdCache() {
        atMsgIdCache = null;
        keyValueStore.putString(cacheKey, "[]");
    }

    /**
     * Removes one session's entry and writes the map back to memory and the store; nothing is
     * written when the session has no entry.
     */
    public void removeAtMsgIds(String sessionId) {
        HashMap<String, Pair<List<Long>, List<Long>>> atMap = loadAtMsgIds();
        if (atMap.containsKey(sessionId)) {
            atMap.remove(sessionId);
            atMsgIdCache = atMap;
            JSONArray array = cacheToJsonArray(atMap);
            keyValueStore.putString(cacheKey, array.toString());
        }
    }

    /**
     * Ensures the messages table exists, then adds sendTime to t_temp_msg with default 0 so
     * existing rows get a value. Errors are only printed.
     */
    private static void addTmpSendTimeColumn(DbUtils db) {
        try {
            db.createTableIfNotExist(MessageInfo.class);
            db.execSQL(TmpMessageInfo.class, "ALTER TABLE 't_temp_msg' ADD 'sendTime' BIGINT NOT NULL DEFAULT 0");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the map, adds each at id and each reply id for the session, then persists the whole
     * map through saveAtMsgIds.
     */
    public void addAtMsgIds(String sessionId, List<Long> atMsgIds, List<Long> replyMsgIds) {
        HashMap<String, Pair<List<Long>, List<Long>>> atMap = loadAtMsgIds();
        for (int i = 0; i < atMsgIds.size(); i++) {
            addAtMsgId(atMap, sessionId, atMsgIds.get(i), false);
        }
        for (int i = 0; i < replyMsgIds.size(); i++) {
            addAtMsgId(atMap, sessionId, replyMsgIds.get(i), true);
        }
        saveAtMsgIds(atMap);
    }

    /**
     * Creates the session entry on first use. Every id, reply or not, goes into the at list, and
     * reply ids also go into the reply list. For reply id 5 both lists gain 5. contains() keeps
     * each list free of duplicates.
     */
    public void addAtMsgId(HashMap<String, Pair<List<Long>, List<Long>>> atMap, String sessionId, Long msgId, boolean reply) {
        Pair<List<Long>, List<Long>> value = atMap.get(sessionId);
        if (value == null) {
            List<Long> atList = new ArrayList<Long>();
            List<Long> replyList = new ArrayList<Long>();
            value = new Pair<List<Long>, List<Long>>(atList, replyList);
            atMap.put(sessionId, value);
        }
        List<Long> atList = value.first;
        if (atList == null) {
            atList = new ArrayList<Long>();
        }
        if (!atList.contains(msgId)) {
            atList.add(msgId);
        }
        if (reply) {
            List<Long> replyList = value.second;
            if (replyList == null) {
                replyList = new ArrayList<Long>();
            }
            if (!replyList.contains(msgId)) {
                replyList.add(msgId);
            }
        }
    }

    /**
     * Turns the map into a JSON array of per-session objects built by toSessionJson; entries with
     * a null value, or whose object cannot be built, are left out.
     */
    private JSONArray cacheToJsonArray(HashMap<String, Pair<List<Long>, List<Long>>> atMap) {
        JSONArray jsonArray = new JSONArray();
        for (java.util.Map.Entry<String, Pair<List<Long>, List<Long>>> entry : atMap.entrySet()) {
            String sessionId = entry.getKey();
            if (entry.getValue() == null) {
                continue;
            }
            List<Long> msgIdList = entry.getValue().first;
            List<Long> replyIdList = entry.getValue().second;
            JSONObject object = toSessionJson(sessionId, msgIdList, replyIdList);
            if (object != null) {
                jsonArray.add(object);
            }
        }
        return jsonArray;
    }

    /**
     * Updates the in-memory map and persists it, so later loadAtMsgIds calls return this same map
     * object.
     */
    public void saveAtMsgIds(HashMap<String, Pair<List<Long>, List<Long>>> atMap) {
        atMsgIdCache = atMap;
        JSONArray array = cacheToJsonArray(atMap);
        keyValueStore.putString(cacheKey, array.toString());
    }

    /**
     * Returns the in-memory map when present; otherwise rebuilds a new map from the stored JSON
     * without setting atMsgIdCache, so changes to that map are only kept after saveAtMsgIds.
     */
    public HashMap<String, Pair<List<Long>, List<Long>>> loadAtMsgIds() {
        HashMap<String, Pair<List<Long>, List<Long>>> atMap;
        //read from memory first
        if (atMsgIdCache != null) {
            return atMsgIdCache;
        } else {
            atMap = new HashMap<String, Pair<List<Long>, List<Long>>>();
        }
        try {
            // A missing or malformed value throws inside this block; the store is then reset to
            // "[]" and the entries parsed before the failure are returned.
            JSONArray array = JSON.parseArray(keyValueStore.getString(cacheKey));
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                String sessionId = object.getString("sessionId");
                String msgIds = object.getString("msgId");
                List<Long> msgIdList = JSON.parseArray(msgIds, Long.class);
                String replys = object.getString("reply");
                List<Long> replyList = JSON.parseArray(replys, Long.class);
                atMap.put(sessionId, new Pair<List<Long>, List<Long>>(msgIdList, replyList));
            }
        } catch (Exception e) {
            // Resetting keeps the next load from failing on the same stored text.
            keyValueStore.putString(cacheKey, "[]");
        }
        return atMap;
    }

    /**
     * The nearest message below msgId in the session, skipping rows whose msgState is 7;
     * descending order with limit 1 picks the closest one.
     */
    public MessageInfo findPreviousMessage(String sessionId, long msgId) {
        Selector sql = Selector.from(MessageInfo.class, "messages")
                .where("sessionId", "=", sessionId).and("msgId", "<", msgId)
                .and("msgState", "!=", 7)
                .orderBy("msgId", true).limit(1).offset(0);
        List<MessageInfo> messages = queryMessageInfosBySql(sql.toString());
        if (messages == null || messages.size() == 0) {
            return null;
        }
        return messages.get(0);
    }

    /**
     * Deletes the local message whose id is built by LocalMessageInfo.toLocalId from the session
     * and msgId; a database error is logged and returns false.
     */
    public boolean deleteLocalMessage(String sessionId, long msgId) {
        try {
            getDb().delete(LocalMessageInfo.class, WhereBuilder.b("id", "=", LocalMessageInfo.toLocalId(sessionId, msgId)));
            return true;
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Deletes the session's rows from both the messages and the temporary tables with the same
     * condition. The message cache is not cleared here.
     */
    public boolean deleteSessionMessages(String sessionId) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("sessionId", "=", sessionId);
            getDb().delete(MessageInfo.class, whereBuilder);
            getDb().delete(TmpMessageInfo.class, whereBuilder);
            return true;
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }
    }
}
