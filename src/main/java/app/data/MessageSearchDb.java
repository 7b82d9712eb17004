/*
 * Keeps a searchable index of messages in search.db, table msgindex. extractMessageText turns a
 * message into plain text, toIndexInfo wraps it as a MessageIndexInfo row, and saveIndexInfos
 * writes the rows, skipping blank text and pairs of session and message id that are already
 * stored. The search methods match the key column with LIKE and page with LIMIT/OFFSET. Collected
 * messages are rows whose collectTime updateCollectTime has set non-zero.
 */
package app.data;

import im.xinda.youdu.R;

import android.database.Cursor;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import android.database.sqlite.SQLiteException;

import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.SqlInfo;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.WhereBuilder;
import im.xinda.youdu.sdk.lib.xutils.exception.DbException;
import im.xinda.youdu.sdk.lib.xutils.util.IOUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ExpressionUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 消息查询数据库
 */
public class MessageSearchDb extends DatabaseHolder {

    protected MessageSearchDb(AccountDataManager app, String dbName) {
        super(app, dbName);
    }

    /**
     * The upgrade reuses creation; createTableIfNotExist leaves an existing table alone.
     */
    private static void upgradeIndexTable(DbUtils db) {
        createIndexTable(db);
    }

    /**
     * Adds a unique (sessionId, msgId) index. The statement has no IF NOT EXISTS, so it throws
     * when the index already exists; the catch logs that and continues, and the same catch also
     * absorbs a failed table creation.
     */
    private static void createIndexTable(DbUtils db) {
        try {
            db.createTableIfNotExist(MessageIndexInfo.class);
            db.getDatabase().execSQL("CREATE UNIQUE INDEX msgindex_index ON msgindex (sessionId, msgId);");
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }
    }

    /**
     * Returns at most one row for the session and message id, or null when none matches or the
     * query throws.
     */
    private MessageIndexInfo findIndexInfo(String sessionId, long msgId) {
        Selector select = Selector.from(MessageIndexInfo.class)
                .where("sessionId", "=", sessionId)
                .and("msgId", "=", msgId)
                .limit(1)
                .offset(0);
        try {
            List<MessageIndexInfo> list = openDb().findAll(select);
            if (list != null && list.size() != 0) {
                return list.get(0);
            }
        } catch (DbException e) {
            Logger.error(e);
        }
        return null;
    }

    private String buildSearchText(MessageInfo msg) {
        return extractMessageText(UIModel.messageInfoToJSONObject(msg));
    }

    /**
     * Chooses the search text by msgType: 0, 1 and 10 join text parts, 3 and 11 use the name, 26
     * prefixes the title with the localized sharing label, and any other type gives "". Null input
     * gives "", and an exception is logged and the current result returned.
     */
    public static String extractMessageText(JSONObject msgjson) {
        StringBuilder builder = new StringBuilder();
        String result = "";
        if (msgjson == null) return "";
        try {
            int msgType = msgjson.getIntValue("msgType");
            switch (msgType) {
                case 0:
                case 1:
                case 10:
                    JSONArray textObj = msgjson.getJSONArray("text");
                    for (int i = 0; i < textObj.size(); i++) {
                        JSONObject json = textObj.getJSONObject(i);
                        // An image becomes one space so neighbouring words stay apart; a part with
                        // neither txt nor em adds nothing.
                        if (json.containsKey("img")) {
                            builder.append(" ");
                        } else {
                            builder.append(json.containsKey("txt") ? json.getString("txt") :
                                    json.containsKey("em") ? ExpressionUtils.getExpressionLabel(json.getString("em")) : "");
                        }

                    }
                    result = builder.toString();
                    /** 如果是引用消息，消除重复内容 */
                    if (msgjson.containsKey("reference")) {
                        JSONObject referObj = msgjson.getJSONObject("reference");
                        String senderName = "@" + referObj.getString("senderName");
                        // For example, senderName "Li" and text "@Li hello" become " hello"; text
                        // not starting with that exact mention is kept whole.
                        if (result.startsWith(senderName)) {
                            result = result.substring(senderName.length());
                        }
                    }
                    break;
                case 3:
                case 11:
                    String name = msgjson.getString("name");
                    if (name != null) {
                        builder.append(name);
                    }
                    result = builder.toString();
                    break;
                case 26:
                    String title = msgjson.getString("title");
                    if (title != null) {
                        builder.append(ResourceUtils.getFormattedString(R.string.sharing_prefix)).append(title);
                    }
                    result = builder.toString();
                    break;
                default:
                    result = "";
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }


    /**
     * Messages with a negative id are never indexed, so they cannot appear in search results.
     */
    private MessageIndexInfo toIndexInfo(MessageInfo messageInfo) {
        if (messageInfo == null) return null;
        if (messageInfo.getMsgId() < 0) return null;
        MessageIndexInfo indexInfo = new MessageIndexInfo();
        indexInfo.setSessionId(messageInfo.getSessionId());
        indexInfo.setMsgId(messageInfo.getMsgId());
        indexInfo.setSender(messageInfo.getSender());
        indexInfo.setTime(messageInfo.getSendTime());
        indexInfo.setKey(buildSearchText(messageInfo));
        return indexInfo;
    }

    public void indexMessages(final List<MessageInfo> messageInfoList) {
        if (messageInfoList == null) return;
        List<MessageIndexInfo> indexInfoList = new ArrayList<MessageIndexInfo>();
        for (MessageInfo messageInfo : messageInfoList) {
            final MessageIndexInfo indexInfo = toIndexInfo(messageInfo);
            if (indexInfo != null) {
                indexInfoList.add(indexInfo);
            }
        }
        saveIndexInfos(indexInfoList);
    }

    /**
     * Only changes an existing row; a message never indexed stays out of collected searches.
     * Setting 0 moves it back among uncollected rows.
     */
    public void updateCollectTime(String sessionId, long msgId, long collectTime) {
        MessageIndexInfo indexInfo = findIndexInfo(sessionId, msgId);
        if (indexInfo != null) {
            indexInfo.setCollectTime(collectTime);
            try {
                openDb().saveOrUpdate(indexInfo);
            } catch (DbException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    protected String getDbFileName() {
        return "search.db";
    }

    /**
     * Runs one step for each version from oldVersion up to newVersion - 1, and only step 1 builds
     * the index table. For example, old 1 and new 2 run v = 1; old 2 and new 2 run nothing.
     */
    public static DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            for (int v = oldVersion; v < newVersion; ++v) {
                if (v == 1) {
                    upgradeIndexTable(db);
                }
            }
        }
    };

    public static DbUtils.TableCreatedListener tableCreatedListener = new DbUtils.TableCreatedListener() {

        @Override
        public void onCreated(DbUtils db, Class clazz) {
            if (clazz == MessageIndexInfo.class) {
                createIndexTable(db);
            }
        }
    };

    @Override
    protected DbUtils.DbUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    /**
     * Must stay in step with upgradeListener; a higher version without a matching branch makes no
     * schema change.
     */
    @Override
    protected int getDbVersion() {
        return 2;
    }

    @Override
    protected DbUtils.TableCreatedListener getTableCreatedListener() {
        return tableCreatedListener;
    }


    /**
     * True means the delete ran without a DbException, not that any row existed.
     */
    public boolean deleteBySession(String sessionId) {
        try {
            openDb().delete(
                    MessageIndexInfo.class,
                    WhereBuilder.b("sessionId", "=", sessionId));
            return true;
        } catch (DbException e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * All deletes share one transaction. A missing table ends the block early, and the method
     * still reports true.
     */
    public boolean deleteByMsgIds(final String sessionId, final ArrayList<Long> msgIds) {
        try {
            openDb().executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() throws DbException {
                    if (!openDb().tableIsExist(MessageIndexInfo.class)) {
                        return;
                    }
                    for (Long msgId : msgIds) {
                        SqlInfo sqlInfo = new SqlInfo(
                                "DELETE FROM msgindex WHERE sessionId = ? AND msgId = ?",
                                new Object[]{sessionId, msgId});
                        openDb().execNonQuery(sqlInfo);
                    }
                }
            });
            return true;
        } catch (DbException e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * The keyword is bound after toLikeKeyword, with backslash as the LIKE escape. page goes
     * straight into OFFSET as a row count: page 40 with pageSize 20 returns rows 41 to 60, newest
     * first. Returns null when the table is missing or the query fails.
     */
    public List<MessageIndexInfo> searchMessages(String keyword, int page, int pageSize) {
        String[] args = new String[]{DisplayUtils.toLikeKeyword(keyword)};
        List<MessageIndexInfo> indexInfoList = null;
        try {
            if (!openDb().tableIsExist(MessageIndexInfo.class)) {
                return null;
            }
            indexInfoList = openDb().findAll(MessageIndexInfo.class,
                    openDb().getDatabase().rawQuery("select * from msgindex where key like ? " +
                            "escape '\\' " +
                            "order by time desc " +
                            " LIMIT " + pageSize + " OFFSET " + page, args));
        } catch (DbException e) {
            Logger.error(e);
        }
        return indexInfoList;
    }

    /**
     * senderId 0 means any sender; any other id is appended as a literal filter, while sessionId
     * and keyword stay bound, in that order.
     */
    public List<MessageIndexInfo> searchMessagesBySender(String sessionId, long senderId, String keyword, int page, int pageSize) {
        String[] args = new String[]{sessionId, DisplayUtils.toLikeKeyword(keyword)};
        List<MessageIndexInfo> indexInfoList = null;
        try {
            if (!openDb().tableIsExist(MessageIndexInfo.class)) {
                return null;
            }
            String senderSql = senderId != 0 ? (" and sender = " + senderId) : "";
            indexInfoList = openDb().findAll(MessageIndexInfo.class,
                    openDb().getDatabase().rawQuery("select * from msgindex where sessionId = ?"
                            + senderSql
                            + " and key like ? " +
                            "escape '\\' " +
                            "order by time desc " +
                            " LIMIT " + pageSize + " OFFSET " + page, args));
        } catch (DbException e) {
            Logger.error(e.toString());
        }
        return indexInfoList;
    }

    public List<MessageIndexInfo> searchMessagesInSession(String sessionId, String keyword, int page, int pageSize) {
        return searchMessagesBySender(sessionId, 0, keyword, page, pageSize);
    }

    /**
     * Collected rows have a non-zero collectTime and come back newest collection first.
     */
    public List<MessageIndexInfo> searchCollectedMessages(String keyword, int page, int pageSize) {
        String[] args = new String[]{DisplayUtils.toLikeKeyword(keyword)};
        List<MessageIndexInfo> indexInfoList = null;
        try {
            if (!openDb().tableIsExist(MessageIndexInfo.class)) {
                return null;
            }
            indexInfoList = openDb().findAll(MessageIndexInfo.class,
                    openDb().getDatabase().rawQuery("SELECT * FROM msgindex WHERE collectTime != 0 AND key like ? "
                            + "escape '\\' "
                            + "order by collectTime desc "
                            + " LIMIT " + pageSize + " OFFSET " + page, args));
        } catch (DbException e) {
            Logger.error(e);
        }
        return indexInfoList;
    }

    /**
     * There is no keyword filter and no ORDER BY; any exception is logged and yields null.
     */
    public List<MessageIndexInfo> findCollectedBySenders(List<Long> senderIds, int page, int pageSize) {
        try {
            Selector selector = Selector.from(MessageIndexInfo.class)
                    .where("collectTime", "!=", 0)
                    .and("sender", "in", senderIds)
                    .limit(pageSize)
                    .offset(page);
            return openDb().findAll(selector);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Collects session ids of rows whose time lies in [startTime, endTime] and whose key contains
     * any given string. For keys "a" and "b" the SQL is "... BETWEEN ? AND ? AND ( key like ? OR
     * key like ?)" with args start, end, "%a%", "%b%". Keys are not escaped, and a session repeats
     * once per matching row.
     */
    public List<String> findSessionIdsInTimeRange(long startTime, long endTime, List<String> searchKeyList) {
        List<String> sessionIdList = new LinkedList<String>();
        Cursor cursor = null;
        try {
            if (!openDb().tableIsExist(MessageIndexInfo.class)) {
                return sessionIdList;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT sessionId FROM msgindex WHERE ");
            stringBuilder.append("time BETWEEN ? AND ? AND (");
            int i = 2;
            boolean first = true;
            Object[] bindArgs = new Object[searchKeyList.size() + 2];
            bindArgs[0] = startTime;
            bindArgs[1] = endTime;
            for (String key : searchKeyList) {
                if (!first) {
                    stringBuilder.append(" OR");
                }
                first = false;
                stringBuilder.append(" key like ?");
                bindArgs[i++] = "%" + key + "%";
            }
            stringBuilder.append(")");
            SqlInfo sqlInfo = new SqlInfo(stringBuilder.toString(), bindArgs);
            cursor = openDb().execQuery(sqlInfo);
            while (cursor != null && cursor.moveToNext()) {
                sessionIdList.add(cursor.getString(0));
            }
        } catch (DbException | SQLiteException e) {
            Logger.error(e);
        } finally {
            // Closes the cursor on every path, including after a caught exception.
            IOUtils.closeQuietly(cursor);
        }
        return sessionIdList;
    }

    /**
     * Runs in one transaction after ensuring the table exists. Re-indexing an already stored
     * message leaves the earlier row, including its collectTime, untouched.
     */
    public void saveIndexInfos(final List<MessageIndexInfo> indexInfoList) {
        if (indexInfoList == null || indexInfoList.size() == 0) return;
        try {
            openDb().executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() throws DbException {
                    DbUtils db = openDb();
                    db.createTableIfNotExist(MessageIndexInfo.class);
                    for (int i = 0; i < indexInfoList.size(); ++i) {
                        MessageIndexInfo indexInfo = indexInfoList.get(i);
                        if (indexInfo.getKey() == null || DisplayUtils.isBlank(indexInfo.getKey())) continue;
                        if (findIndexInfo(indexInfo.getSessionId(), indexInfo.getMsgId()) != null) continue;
                        db.saveOrUpdateWithoutTransaction(indexInfo);
                    }
                }
            });
        } catch (DbException e) {
            Logger.error(e);
        }
    }
}
