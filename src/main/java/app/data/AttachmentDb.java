/*
 * Keeps the per-account attachment database: it maps stored message attachments
 * (MessageAttachmentInfo rows keyed by session and message) and downloaded file records
 * (Attachment rows keyed by fileId), and builds the schema through the table-created and upgrade
 * listeners up to version 7. Incoming MessageInfo objects flow through toAttachmentInfos into
 * saveAttachmentInfos, and the query methods read them back by session, message, type or fileId.
 * loadAttachment layers an in-memory map over the Attachment table and downgrades READY records
 * whose file is gone to PENDING. Database errors are logged and turned into null, empty or false
 * results rather than thrown.
 */
package app.data;

import android.util.Log;

import app.activity.SdkBootstrap;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.KVInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageAttachmentInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.item.UIAudioInfo;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.item.UIImageInfo;
import im.xinda.youdu.sdk.item.UIVideoInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.WhereBuilder;
import im.xinda.youdu.sdk.lib.xutils.exception.DbException;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentDb extends DatabaseHolder {

    /**
     * Runs when the library creates a table: creating the message-attachment table also adds its
     * unique (sessionId, msgId) index, and creating the KVInfo table hands schema setup to
     * AttachmentDatabase. Shared with AvatarDb, which opens the same file.
     */
    public static DbUtils.TableCreatedListener tableCreatedListener =  new DbUtils.TableCreatedListener() {
        @Override
        public void onCreated(DbUtils db, Class<?> aClass) {
            if (aClass == MessageAttachmentInfo.class) {
                createAttachmentIndex(db);
            } else if (aClass == KVInfo.class) {
                AttachmentDatabase.Companion.createSchema(db);
            }
        }
    };

    //数据库升级
    public static DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(final DbUtils db, int dbversion, int newversion) {
            // Each pass applies one step from version i to i+1, so opening a version-2 file at
            // version 7 runs i = 2 (upgradeToV3), 3 (no-op), 4 and 5 (upgradeToV5), then 6
            // (nothing).
            for (int i = dbversion; i < newversion; i ++) {
                switch (i){
                    case 1:
                        upgradeToV2(db);
                        break;
                    case 2:
                        upgradeToV3(db);
                        break;
                    case 3:
                        upgradeToV4(db);
                        break;
                    // Steps 4 and 5 both call upgradeToV5 and drop through to the empty default;
                    // step 6 has no work of its own.
                    case 4:
                    case 5:
                        upgradeToV5(db);
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Cache of Attachment records keyed by fileId, filled by cacheAttachment and read first by
     * loadAttachment; nothing in this class removes entries. The concurrent map lets lookups and
     * puts run from different threads.
     */
    private ConcurrentHashMap attachmentsById = new ConcurrentHashMap();

    protected AttachmentDb(AccountDataManager host, String dbName) {
        super(host, dbName);
    }

    @Override
    protected String getDbFileName() {
        return "attachment.db";
    }

    @Override
    protected DbUtils.DbUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    @Override
    protected int getDbVersion() {
        // Must match the last step handled in upgradeListener; raising it without adding a case
        // means the new step silently does nothing.
        return 7;
    }

    @Override
    protected DbUtils.TableCreatedListener getTableCreatedListener () {
        return tableCreatedListener;
    }

    private static void upgradeToV2(final DbUtils db) {
        try {
            db.executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() throws DbException {
                    // The table is created here in case the file predates it, and the user_version
                    // is written inside the same transaction so a failed step leaves the old
                    // version.
                    db.createTableIfNotExist(MessageAttachmentInfo.class);
                    db.execNonQuery("PRAGMA main.user_version = 2;");
                }
            });
        } catch (DbException e) {
            Logger.error(e);
        }
    }

    private static void upgradeToV3(final DbUtils db) {
        try {
            db.executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() throws DbException {
                    db.createTableIfNotExist(MessageAttachmentInfo.class);
                    // Adds the isGif column that toAttachmentInfos fills for images.
                    db.execNonQuery("ALTER TABLE t_msg_attachment ADD isGif tinyint;");
                    db.execNonQuery("PRAGMA main.user_version = 3;");
                }
            });
            // Runs after the transaction commits; if the index already exists the CREATE fails and
            // createAttachmentIndex only logs it.
            createAttachmentIndex(db);
        } catch (DbException e) {
            Logger.error(e);
        }
    }

    private static void upgradeToV4 (DbUtils db) {
        // 不需要升级数据
    }

    private static void upgradeToV5(final DbUtils db) {
        try {
            db.executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() {
                    // Adds the imgname and isGIF columns to the Attachment table and resets every
                    // row's version to 0, all in one transaction.
                    db.execSQL(Attachment.class, "ALTER TABLE 'attachment' ADD 'imgname' TEXT DEFAULT NULL");
                    db.execSQL(Attachment.class, "ALTER TABLE 'attachment' ADD 'isGIF'  BIGINT NOT NULL DEFAULT 0");
                    db.execSQL(Attachment.class, "UPDATE 'attachment' SET 'version'=0");
                }
            });
        } catch (DbException e) {
            Logger.error(e);
        }
    }

    private static void createAttachmentIndex(DbUtils db) {
        try {
            db.createTableIfNotExist(MessageAttachmentInfo.class);
            // Without IF NOT EXISTS this throws when the index is already present; the broad catch
            // below turns that into a log line. The unique pair also means a second row with the
            // same session and message cannot be inserted.
            String sql = "CREATE UNIQUE INDEX t_msg_attachment_index ON t_msg_attachment (sessionId, msgId);";
            db.getDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Matches only on sessionId and msgId, not fileId, so any stored row for that message counts;
     * a query error is treated as not present.
     */
    private boolean existsInDb(MessageAttachmentInfo newInfo) {
        MessageAttachmentInfo info = null;
        try {
            DbUtils db = openDb();
            info = db.findFirst(Selector.from(MessageAttachmentInfo.class).
                    where("sessionId", "=", newInfo.getSessionId()).and("msgId", "=", newInfo.getMsgId()));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return (info != null);
    }

    public List listMediaAttachments() {
        List<MessageAttachmentInfo> attachmentInfoList = null;
        try {
            List<Integer> fileTypes = new ArrayList<Integer>();
            fileTypes.add(MsgSegmentBase.ContentType.IMAGE.getValue());
            fileTypes.add(MsgSegmentBase.ContentType.VIDEO.getValue());

            Selector selector = Selector.from(MessageAttachmentInfo.class);
            // Keeps image and video rows only, excludes the session with id "assistant-10000", and
            // sorts on msgTime. Returns null on a database error.
            selector.where("fileType", "in", fileTypes).and("sessionId", "<>", "assistant-10000");
            selector.orderBy("msgTime", true);
            DbUtils db = openDb();
            attachmentInfoList = db.findAll(selector);
        } catch (DbException e) {
            Logger.error(e);
        }
        return attachmentInfoList;
    }

    /**
     * Expands one message into one MessageAttachmentInfo per file it carries, copying message id,
     * sender, session and send time onto each; a null message yields null, a message with no files
     * an empty list.
     */
    public List toAttachmentInfos(MessageInfo message) {
        if (message == null) {
            return null;
        }

        List<MessageAttachmentInfo> infoList = new ArrayList<MessageAttachmentInfo>();
        List<UIFileInfo> fileInfos = message.getUIFileInfos();

        for (UIFileInfo fileInfo : fileInfos) {
            MessageAttachmentInfo info = new MessageAttachmentInfo();
            info.setMsgId(message.getMsgId());
            info.setSenderId(message.getSender());
            info.setSessionId(message.getSessionId());
            info.setMsgTime(message.getSendTime());
            info.setDisplayName(fileInfo.getName());
            info.setFileId(fileInfo.getId());
            info.setFileLength(fileInfo.getSize());
            // The file type is chosen by the runtime class of the UI item: image, video and audio
            // get their own type values and dimensions or length, anything else is stored as a
            // plain FILE.
            if (fileInfo instanceof UIImageInfo) {
                UIImageInfo imageInfo = (UIImageInfo) fileInfo;
                info.setFileType(MsgSegmentBase.ContentType.IMAGE.getValue());
                info.setWidth(imageInfo.getWidth());
                info.setHeight(imageInfo.getHeight());
                info.setIsGif(imageInfo.isGif());
            } else if (fileInfo instanceof UIVideoInfo) {
                UIVideoInfo videoInfo = (UIVideoInfo) fileInfo;
                info.setFileType(MsgSegmentBase.ContentType.VIDEO.getValue());
                info.setWidth(videoInfo.getWidth());
                info.setHeight(videoInfo.getHeight());
                // Video length is kept in the voiceDuration column, the same field audio uses.
                info.setVoiceDuration(videoInfo.getLen());
            } else if (fileInfo instanceof UIAudioInfo) {
                UIAudioInfo audioInfo = (UIAudioInfo) fileInfo;
                info.setFileType(MsgSegmentBase.ContentType.AUDIO.getValue());
                info.setVoiceDuration(audioInfo.getLen());
            } else {
                info.setFileType(MsgSegmentBase.ContentType.FILE.getValue());
            }
            infoList.add(info);
        }
        return infoList;
    }

    /**
     * Returns every row for one message, or null if the query fails.
     */
    public List findBySessionAndMsg(String sessionId, long msgId) {
        List<MessageAttachmentInfo> attachmentInfoList = null;
        try {
            DbUtils db = openDb();
            Selector selector = (Selector.from(MessageAttachmentInfo.class).
                    where("sessionId", "=", sessionId).and("msgId", "=", msgId));
            attachmentInfoList = db.findAll(selector);
        } catch (DbException e) {
            Logger.error(e);
        }

        return attachmentInfoList;
    }

    /**
     * Includes the given msgId itself (<=); null on failure.
     */
    public List findBySessionUpToMsg(String sessionId, long msgId) {
        List<MessageAttachmentInfo> attachmentInfoList = null;
        try {
            DbUtils db = openDb();
            Selector selector = (Selector.from(MessageAttachmentInfo.class).
                    where("sessionId", "=", sessionId).and("msgId", "<=", msgId));
            attachmentInfoList = db.findAll(selector);
        } catch (DbException e) {
            Logger.error(e);
        }

        return attachmentInfoList;
    }

    public List findBySessionTypeUpToMsg(String sessionId, long msgId, MsgSegmentBase.ContentType type) {
        List<MessageAttachmentInfo> attachmentInfoList = null;
        // msgId + 1 with "<" is the same as <= msgId, so msgId 50 matches 1..50; if msgId is
        // Long.MAX_VALUE the sum wraps negative and nothing matches. Results are sorted by msgId.
        Selector selector = (Selector.from(MessageAttachmentInfo.class)
                .where("sessionId", "=", sessionId)
                .and("fileType", "=", type.getValue())
                .and("msgId", "<", (msgId+1))//即小于等于msgId的部分
                .orderBy("msgId"));
        DbUtils db = null;
        try {
            db = openDb();
            attachmentInfoList = db.findAll(selector);
        } catch (DbException e) {
            Logger.error(e.toString());
        }
        // Callers get an empty list instead of null when the query fails or returns nothing.
        return (attachmentInfoList == null) ? new ArrayList<MessageAttachmentInfo>() : attachmentInfoList;
    }

    /**
     * Same as the single-type query but filters fileType against a list, e.g. image and video
     * values together.
     */
    public List findBySessionTypesUpToMsg(String sessionId, long msgId, List types) {
        Selector selector = (Selector.from(MessageAttachmentInfo.class)
                .where("sessionId", "=", sessionId)
                .and("fileType", "in", types)
                .and("msgId", "<", (msgId+1))//即小于等于msgId的部分
                .orderBy("msgId"));
        DbUtils db = null;
        List<MessageAttachmentInfo> attachmentInfoList = null;
        try {
            db = openDb();
            attachmentInfoList = db.findAll(selector);
        } catch (DbException e) {
            Logger.error(e.toString());
        }
        return (attachmentInfoList == null) ? new ArrayList<MessageAttachmentInfo>() : attachmentInfoList;
    }

    /**
     * Takes the library's findFirst for the row with this fileId; null when absent or on error.
     */
    public MessageAttachmentInfo findByFileId(String fileId) {
        MessageAttachmentInfo attachmentInfo = null;
        try {
            DbUtils db = openDb();
            attachmentInfo = db.findFirst(Selector.from(MessageAttachmentInfo.class).where("fileId", "=", fileId));
        } catch (DbException e) {
            Logger.error(e);
        }
        return attachmentInfo;
    }

    /**
     * Same lookup done as findAll with offset 0 and limit 1, then taking the first element; an
     * empty result or an error gives null.
     */
    public MessageAttachmentInfo findFirstByFileId(String fileId) {
        Selector selector = (Selector.from(MessageAttachmentInfo.class)
                .where("fileId", "=", fileId)
                .offset(0)
                .limit(1));

        List<MessageAttachmentInfo> attachmentInfoList = null;
        try {
            attachmentInfoList = openDb().findAll(selector);
        } catch (DbException e) {
            Logger.error(e.toString());
            return null;
        }

        return (attachmentInfoList == null || attachmentInfoList.isEmpty()) ? null : attachmentInfoList.get(0);
    }

    /**
     * Looks up by the table's primary key through findById; null when missing or on error.
     */
    public MessageAttachmentInfo findById2(long id) {
        MessageAttachmentInfo attachmentInfo = null;
        try {
            DbUtils db = openDb();
            attachmentInfo = db.findById(MessageAttachmentInfo.class, id);
        } catch (DbException e) {
            Logger.error(e);
        }
        return attachmentInfo;
    }

    /**
     * Opens the file through createWithoutUpdateVersion with this holder's name, file, version and
     * account key, then reads the SQLite version stored in the file, which lets a caller see the
     * on-disk version before upgrades run.
     */
    public int readDbVersion(){
        return DbUtils.createWithoutUpdateVersion(
                SdkBootstrap.getAppContext(),getDbName(),getDbFileName(), getDbVersion(), DbUtils.DaoConfig.getKey(AppSessionManager.getAccountModel().getYdAccountInfo())
        ).getDatabase().getVersion();
    }

    public List<MessageAttachmentInfo> findFileAttachments(String... sessionIds) {
        List<MessageAttachmentInfo>  resultList = null;
        try {
            Selector selector = Selector.from(MessageAttachmentInfo.class);
            selector.where("fileType", "=", MsgSegmentBase.ContentType.FILE.getValue()).orderBy("msgTime",true);
            // With no session ids every FILE row is returned; otherwise an extra "sessionId in
            // (...)" clause is appended. Results are sorted on msgTime.
            if (sessionIds.length > 0){
                WhereBuilder whereBuilder = WhereBuilder.b();
                whereBuilder.and("sessionId","in",sessionIds);
                selector.and(whereBuilder);
            }
            DbUtils db = openDb();
            resultList = db.findAll(selector);
        } catch (DbException e) {
            Logger.error(e);
        }
        return resultList;
    }
    /**
     * Both exclusions apply together: a row must have a different session and a different msgId,
     * so a copy in the same session under another message is not returned. At most count rows come
     * back; null on error.
     */
    public List<MessageAttachmentInfo> findByFileIdExcluding(String fileId, String sessionId, long msgId, int count) {
        List<MessageAttachmentInfo> resultList = null;
        try {
            DbUtils db = openDb();
            Selector selector = Selector.from(MessageAttachmentInfo.class).
                    where("fileId", "=", fileId).and("sessionId", "<>", sessionId).and("msgId", "<>", msgId).limit(count);
            resultList = db.findAll(selector);
        } catch (DbException e) {
            Logger.error(e);
        }
        return resultList;
    }

    /**
     * Null records and records without a fileId are ignored because the map is keyed by fileId.
     */
    public void cacheAttachment(Attachment attachment) {
        if (attachment == null || attachment.getFileId() == null) {
            return;
        }
        attachmentsById.put(attachment.getFileId(), attachment);
    }

    /**
     * The whole batch runs in one transaction with the table created first; each info is saved
     * when it has no sessionId or when no row for its (sessionId, msgId) exists yet, so a second
     * file of an already stored message is skipped.
     */
    public void saveAttachmentInfos(final List attachmentInfos) {
        try {
            openDb().executeInTransaction(new DbUtils.DBExecuteBlock() {
                @Override
                public void execute() throws DbException {
                    openDb().createTableIfNotExist(MessageAttachmentInfo.class);
                    for (int i = 0; i < attachmentInfos.size(); i ++) {
                        MessageAttachmentInfo info = (MessageAttachmentInfo) attachmentInfos.get(i);
                        if (info.getSessionId() == null || !existsInDb(info)) {
                            openDb().saveOrUpdateWithoutTransaction(info);
                        }
                    }
                }
            });
        } catch (DbException e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Converts every message and saves the combined list in one transaction; null conversions are
     * skipped. Always returns true, whatever the save did.
     */
    public boolean saveFromMessages(List messages) {
        List<MessageAttachmentInfo> attachmentInfoList = new ArrayList<MessageAttachmentInfo>();
        for (int i = 0; i < messages.size(); i++) {
            List attachmentInfos = toAttachmentInfos((MessageInfo) messages.get(i));
            if (attachmentInfos != null) {
                attachmentInfoList.addAll(attachmentInfos);
            }
        }
        saveAttachmentInfos(attachmentInfoList);
        return true;
    }

    /**
     * Inserts or updates the record, returning false only when the database throws.
     */
    public boolean saveAttachment(Attachment attachment){
        boolean result = true;
        try {
            openDb().saveOrUpdate(attachment);
        } catch (DbException e) {
            Logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * Same save through getDb(), with errors only logged and no result reported.
     */
    public void saveAttachmentSilently(Attachment attachment){
        try {
            getDb().saveOrUpdate(attachment);
        } catch (DbException e) {
            Logger.error(e);
        }
    }

    /**
     * Removes every attachment row of the session in one delete; false if it throws.
     */
    public boolean deleteBySession(String sessionId) {
        boolean result = true;
        try {
            openDb().delete(MessageAttachmentInfo.class, WhereBuilder.b("sessionId", "=", sessionId));
        } catch (DbException e) {
            Logger.error(e);
            result = false;
        }

        return result;
    }

    public void deleteAttachment(Attachment attachment) {
        try {
            openDb().delete(attachment);
        } catch (DbException e) {
            Logger.error(e);
        }
    }

    public void deleteAttachmentInfo(MessageAttachmentInfo attachmentInfo){
        try {
            openDb().delete(attachmentInfo);
        } catch (DbException e) {
            Logger.error(e);
        }
    }

    /**
     * Asks for at most one row holding the same fileId in another session and another message; any
     * hit means true.
     */
    public boolean hasOtherAttachment(String fileId, String sessionId, long msgId) {
        List<MessageAttachmentInfo> resultList = findByFileIdExcluding(fileId, sessionId, msgId, 1);
        if (resultList != null && resultList.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 查找本地文件，数据放在本地数据库和缓存中
     */
    public Attachment loadAttachment(String fileId) {
        // A null id gets a fresh PENDING record with an empty path and no fileId; it is not
        // cached.
        if (fileId == null) {
            Logger.error("request attachment but fileId is null");
            Attachment attachment = new Attachment();
            attachment.setFilePath("");
            attachment.setFileState(Attachment.AttachmentState.PENDING.getValue());
            return attachment;
        }

        Attachment attachment = (Attachment) attachmentsById.get(fileId);
        // The cached object is returned as is after rechecking the file, so callers share and may
        // mutate the same instance.
        if (attachment != null) {
            attachment.setFileId(fileId);

            // check if file exist
            if (attachment.getFilePath() != null && !FileUtils.isFileExists(attachment.getFilePath()) &&
                    attachment.getFileState() == Attachment.AttachmentState.READY.getValue()) {
                attachment.setFileState(Attachment.AttachmentState.PENDING.getValue());
            }
            return attachment;
        }
        //load attachment from database
        boolean queryFailed = false;
        try {
            DbUtils db = openDb();
            // A database error is remembered so the fallback record below is not cached and the
            // next call queries again.
            attachment = db.findFirst(Selector.from(Attachment.class).where("fileId", "=", fileId));
        } catch (DbException e) {
            Log.e("attachment", e.getMessage());
            queryFailed = true;
        }


        // With no stored row a PENDING placeholder with an empty path is built and cached like a
        // real record.
        if (attachment == null) {
            attachment = new Attachment();
            attachment.setFileId(fileId);
            attachment.setFilePath("");
            attachment.setFileState(Attachment.AttachmentState.PENDING.getValue());
        }

        // check if file exist
        if (attachment.getFilePath() != null && !FileUtils.isFileExists(attachment.getFilePath()) &&
                attachment.getFileState() == Attachment.AttachmentState.READY.getValue()) {
            attachment.setFileState(Attachment.AttachmentState.PENDING.getValue());
        }

        if (!queryFailed) {
            cacheAttachment(attachment);
        }

        // Callers always receive a non-null path, empty when none was stored.
        if (attachment.getFilePath() == null) {
            attachment.setFilePath("");
        }
        return attachment;
    }

    /**
     * Every Attachment row, or null if the query fails.
     */
    public List findAllAttachments() {
        List<Attachment> allAttachments = null;
        try {
            DbUtils db = openDb();
            allAttachments = db.findAll(Selector.from(Attachment.class));
        } catch (DbException e) {
            Logger.error(e);
        }
        return allAttachments;
    }

    public List findFilesByPath(String filePath){
        List<Attachment> allAttachments = null;
        try {
            DbUtils db = openDb();
            // Matches FILE-type records stored under exactly this path; any exception is logged
            // and both an empty result and a failure return null.
            allAttachments = db.findAll(Selector.from(Attachment.class).where("filePath","=",filePath)
            .and("attachmenType","=", MsgSegmentBase.ContentType.FILE.getValue()));
        } catch (Exception e) {
            Logger.error(e);
        }
        if (allAttachments != null && allAttachments.size() != 0){
            return allAttachments;
        }
        return null;
    }

}
