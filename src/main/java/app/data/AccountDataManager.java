/*
 * Per-account hub that lazily builds and hands out the account's database, cache and API
 * components, plus the serial executors that order the writes made through them. Message and
 * receipt jobs run on one serial task thread, session writes on a session executor, org loading on
 * an org executor, and search-index and attachment cleanup on a general executor. Most save
 * methods update an in-memory cache at once and then queue the database write, while the blocking
 * variants wait on the queued job's result. Components are built with this manager and, where
 * their constructors take it, the account key derived from the account info.
 */
package app.data;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.ReceiptInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskExecutor;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.SerialTaskThread;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountDataManager {


    private AccountApi accountApi;
    /**
     * These four fields are volatile because their getters test them outside the lock before
     * taking it; most other components are read through synchronized getters instead.
     */
    private volatile MessageDatabase messageDao;
    private volatile OrgDbManager orgDao;
    private OrgUserApi orgUserApi;
    private UpgradeChecker upgradeChecker;
    private UpgradeCache upgradeCache;
    private volatile SessionDb sessionDao;
    private MessageSearchDb messageSearchDb;
    private AttachmentDb attachmentDb;
    private volatile AttachmentDownloadApi attachmentDownloadApi;
    private AppMenuManager appMenuManager;
    private AppStateCache appStateCache;
    private RemoteDataApi remoteDataApi;
    private MemoDao memoDao;
    private OnlineNoticeManager onlineNoticeManager;
    private CommonConfigManager commonConfigManager;
    private AvatarFileApi avatarFileApi;
    private OrgCache orgCache;
    private AvatarDb avatarDb;
    private AttachmentDatabase attachmentDatabase;

    private YDAccountInfo accountInfo;

    /**
     * Each executor is created on first use through createSerialExecutor under its own name, so
     * tasks of one kind queue behind earlier tasks of that kind.
     */
    private TaskExecutor otherDBUpdateExecutor;
    private TaskExecutor sessionDBUpdateExecutor;
    private TaskExecutor orgDBUpdateExecutor;
    private TaskExecutor headCheckExecutor;
    private TaskExecutor switchOrgExecutor;
    private FileCache prefStore;

    /**
     * Serial task thread shared by every message and receipt job in this class; because
     * saveReceipts waits for its job, a message job submitted afterwards starts only once the
     * receipts are stored.
     */
    private SerialTaskThread messageOperationManager;
    /**
     * Database path derived from the account info in the constructor, handed to each component
     * whose constructor takes it so they all open the same account storage.
     */
    private String accountKey;

    private String deviceId; //设备ID
    /**
     * Map from FileUtils.PathType to directory path, filled lazily from the account info and
     * package-visible.
     */
    Map accountDirectories;

    /**
     * Derives the account key, fills the directory map and caches the device id before anything
     * else; background loading through postSyncTasks starts only when the account has a non-empty
     * user name.
     */
    public AccountDataManager(YDAccountInfo info) {
        this.accountInfo = info;
        this.accountKey = DisplayUtils.getAccountDbPath(info);
        getAccountDirectories();
        getDeviceId();
        if (!StringUtils.isEmptyOrNull(info.getUserName())) {
            if (Logger.DEBUG) {
                im.xinda.youdu.sdk.lib.log.Logger.debug("dataManager create :" + info.getBuin() + "," + info.getUserName());
            }
            postSyncTasks();
        }
    }

    /**
     * Caches each message in memory first, then stores the receipts built from the batch. The
     * message write runs later on the message thread and posts kSessionInfoList with its outcome.
     * With blocking true the caller gets that outcome, or false if waiting throws; otherwise true
     * returns before the write runs. Null or empty input returns true without doing anything.
     */
    private boolean saveMessages(final List messages, boolean blocking) {
        if (messages == null || messages.size() <= 0) {
            return true;
        }

        for (int i = 0; i < messages.size(); ++i) {
            getMessageDao().cacheMessage((MessageInfo) messages.get(i));
        }

        // receipts are written first; the messages are only saved if that succeeded
        List receipts = getMessageDao().buildReceipts(messages);
        // saveReceipts waits on the message thread, so even the non-blocking path holds the caller
        // until receipts are stored; a failed receipt write returns false before any message job
        // is queued.
        if (!saveReceipts((List) receipts)) {
            return false;
        }
        OperationTask job = new OperationTask(new YDCallable() {
            @Override
            public Boolean call() {
                boolean ret = getMessageDao().saveMessages(messages);
                NotificationCenter.post("kSessionInfoList", new Object[]{ret});
                return ret;
            }
        });
        getMessageOperationManager().submit(job);
        if (blocking) {
            try {
                Boolean ret = (Boolean) job.get();
                return ret;
            } catch (Exception e) {
                im.xinda.youdu.sdk.lib.log.Logger.error(e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Queues the initial cache loads only when called from the main thread; from any other thread
     * it does nothing. Both org tasks share the org executor, so reloadUsers is queued behind the
     * user and department cache loads, while the session cache and the message and search
     * databases load on their own queues.
     */
    public void postSyncTasks() {
        if (TaskManager.isMainThread()) {
            getOrgExecutor().post(new Task() {
                @Override
                public void run() {
                    getOrgDao().loadUserCache();
                    getOrgDao().loadDeptCache();
                }
            });
            getSessionExecutor().post(new Task() {
                @Override
                public void run() {
                    getSessionDao().ensureLoaded();
                }
            });
            getMessageOperationManager().execute(new Task() {
                @Override
                public void run() {
                    getMessageDao().ensureLoaded();
                    getMessageSearchDb().ensureLoaded();
                }
            });
            getOrgExecutor().post(new Task() {
                @Override
                public void run() {
                    getOrgDao().reloadUsers();
                }
            });
        }
    }

    public synchronized TaskExecutor getOtherExecutor() {
        if (this.otherDBUpdateExecutor == null) {
            this.otherDBUpdateExecutor = TaskManager.createSerialExecutor("otherDBUpdateExecutor");
        }
        return this.otherDBUpdateExecutor;
    }

    /**
     * Built once on first call and reused afterwards; the same lazy pattern backs each component
     * getter below.
     */
    public synchronized AccountApi getAccountApi() {
        if (this.accountApi == null) {
            synchronized (this) {
                if (this.accountApi == null) {
                    this.accountApi = new AccountApi(this);
                }
            }
        }
        return this.accountApi;
    }

    public synchronized MessageSearchDb getMessageSearchDb() {
        if (this.messageSearchDb == null) {
            synchronized (this) {
                if (this.messageSearchDb == null) {
                    this.messageSearchDb = new MessageSearchDb(this, this.accountKey);
                }
            }
        }
        return this.messageSearchDb;
    }

    public synchronized TaskExecutor getSessionExecutor() {
        if (this.sessionDBUpdateExecutor == null) {
            this.sessionDBUpdateExecutor = TaskManager.createSerialExecutor("sessionDBUpdateExecutor");
        }
        return this.sessionDBUpdateExecutor;
    }

    /**
     * The fast path reads the volatile field without locking; only early callers take the lock,
     * and the second null check inside it keeps a single instance when two threads race.
     */
    public SessionDb getSessionDao() {
        if (this.sessionDao == null) {
            synchronized (this) {
                if (this.sessionDao == null) {
                    this.sessionDao = new SessionDb(this, this.accountKey);
                }
            }
        }
        return this.sessionDao;
    }

    public synchronized MemoDao getMemoDao() {
        if (this.memoDao == null) {
            synchronized (this) {
                if (this.memoDao == null) {
                    this.memoDao = new MemoDao(this);
                }
            }
        }
        return this.memoDao;
    }

    public synchronized TaskExecutor getSwitchOrgExecutor() {
        if (this.switchOrgExecutor == null) {
            this.switchOrgExecutor = TaskManager.createSerialExecutor("switchOrgExecutor");
        }
        return this.switchOrgExecutor;
    }

    public synchronized UpgradeChecker getUpgradeChecker() {
        if (this.upgradeChecker == null) {
            synchronized (this) {
                if (this.upgradeChecker == null) {
                    this.upgradeChecker = new UpgradeChecker(this);
                }
            }
        }
        return this.upgradeChecker;
    }

    public synchronized UpgradeCache getUpgradeCache() {
        if (this.upgradeCache == null) {
            synchronized (this) {
                if (this.upgradeCache == null) {
                    this.upgradeCache = new UpgradeCache(this, this.accountKey);
                }
            }
        }
        return this.upgradeCache;
    }

    public YDAccountInfo getAccountInfo() {
        return this.accountInfo;
    }

    /**
     * Runs on the session executor. A missing session ends the task with no notification posted.
     * Otherwise the system notification for the session is cancelled, and an unread session gets
     * its last-read id set to its max message id, visibility 0, its at-message ids removed and a
     * read report queued. kSessionRead is posted whether or not the session was already read.
     */
    public void markSessionRead(final String sessionId) {
        getSessionExecutor().post(new Task() {
            @Override
            public void run() {
                SessionInfo sessionInfo = getSessionDao().getSession(sessionId, true);
                if (sessionInfo == null) {
                    return;
                }

                NotificationImpl notificationImpl = YDApiClient.INSTANCE.getNotificationImpl();
                if (notificationImpl != null) {
                    notificationImpl.cancel(sessionId);
                }

                if (!sessionInfo.isRead()) {
                    // Read into locals here so the queued report sends the values seen at this
                    // point, not whatever the session holds when the report runs.
                    long maxMsgId = sessionInfo.getMaxMsgId();
                    long activeTime = sessionInfo.getActiveTime();
                    sessionInfo.setLastReadMsgId(maxMsgId);
                    sessionInfo.setVisibility(0);
                    getSessionDao().saveSession(sessionInfo);
                    getMessageDao().removeAtMsgIds(sessionId);

                    // The report goes to the global executor, so the session queue does not wait
                    // for it.
                    TaskManager.getGlobalExecutor().post(new Task() {
                        @Override
                        public void run() {
                            getMessageDao().reportRead(sessionId, maxMsgId, activeTime);
                        }
                    });
                }
                NotificationCenter.post("kSessionRead", new Object[]{sessionId});
            }
        });
    }

    /**
     * Wraps one message in a list and uses the non-blocking save; null is ignored.
     */
    public void saveMessage(MessageInfo msgInfo) {
        if (null == msgInfo) {
            return;
        }

        List messageInfos = new ArrayList();
        messageInfos.add(msgInfo);

        saveMessageList(messageInfos);
    }

    /**
     * The cache is updated right away so readers see the change before the queued database write
     * on the session executor runs.
     */
    public void saveSession(final SessionInfo session) {
        if (session != null) {
            getSessionDao().cacheSession(session, true);
            getSessionExecutor().post(new Task() {
                @Override
                public void run() {
                    getSessionDao().saveSession(session);
                }
            });
        }
    }

    public void saveMessageList(List messages) {
        saveMessages(messages, false);
    }

    /**
     * Null is treated as nothing to save and returns true.
     */
    public boolean saveReceipt(ReceiptInfo receiptInfo) {
        if (receiptInfo == null) {
            return true;
        }
        List receipts = new ArrayList(1);
        receipts.add(receiptInfo);
        return saveReceipts(receipts);
    }

    /**
     * Runs the batch write on the message thread and waits for its result, so the caller is held
     * until it finishes; null or empty input returns true without queuing.
     */
    public boolean saveReceipts(final List receipts) {
        if (receipts == null || receipts.size() <= 0) {
            return true;
        }
        OperationTask job = new OperationTask(new YDCallable() {
            @Override
            public Boolean call() {
                return getMessageDao().saveReceiptsBatch(receipts);
            }
        });
        getMessageOperationManager().submit(job);
        return (Boolean) job.get();
    }

    /**
     * Stores a temporary message on the message thread and waits. A message whose id is 0 first
     * gets the value queryMinTmpMsgId returns for its session, written to both msgId and oldMsgId
     * before the save. A null result counts as false.
     */
    public boolean saveTmpMessageBlocking(final MessageInfo msgInfo) {
        OperationTask job = new OperationTask(new YDCallable() {
            @Override
            public Boolean call() {
                if (msgInfo.getMsgId() == 0L) {
                    long minTmpMsgId = getMessageDao().queryMinTmpMsgId(msgInfo.getSessionId());
                    msgInfo.setMsgId(minTmpMsgId);
                    msgInfo.setOldMsgId(minTmpMsgId);
                }
                return getMessageDao().saveTmpMessage(msgInfo);
            }
        });
        job.setPriority(-1);
        getMessageOperationManager().submit(job);
        Boolean result = (Boolean) job.get();
        if (result != null) {
            return result.booleanValue();
        }
        return false;
    }

    /**
     * Same pattern as saveSession for a batch: cache first, database write queued on the session
     * executor; null or empty input does nothing.
     */
    public void saveSessions(final List sessions) {
        if (sessions != null && sessions.size() > 0) {
            getSessionDao().cacheSessions(sessions);
            getSessionExecutor().post(new Task() {
                @Override
                public void run() {
                    getSessionDao().saveSessions(sessions);
                }
            });
        }
    }

    /**
     * Replaces only the stored info; the account key, directory map, pref store and any component
     * already built keep what they derived from the earlier info.
     */
    public void setAccountInfo(YDAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * Clears the in-memory messages at once and queues search-index and attachment cleanup on the
     * other executor, then waits only for the message deletion on the message thread. Any
     * exception while waiting, including a null result, gives false, and the queued cleanups may
     * still be running when it returns.
     */
    public boolean deleteSession(final String sessionId) {
        getMessageDao().clearMessageCache(sessionId);
        clearChatCache(sessionId);
        clearPendingData(sessionId);
        OperationTask job = new OperationTask(new YDCallable() {
            @Override
            public Boolean call() {
                return getMessageDao().deleteSessionMessages(sessionId);
            }
        });
        getMessageOperationManager().submit(job);
        try {
            Boolean result = (Boolean) job.get();
            return result.booleanValue();
        } catch (Exception e) {
            im.xinda.youdu.sdk.lib.log.Logger.error(e.toString());
        }
        return false;
    }

    /**
     * Null returns true; otherwise a one-element list goes through the blocking save path.
     */
    public boolean saveMessageBlocking(MessageInfo msgInfo) {
        if (msgInfo == null) {
            return true;
        }
        List msgInfos = new ArrayList(1);
        msgInfos.add(msgInfo);
        return saveMessagesBlocking(msgInfos);
    }

    /**
     * Caches the session, posts the write to the session executor as an OperationTask and waits
     * for it; a null or false result gives false, and a null session gives true.
     */
    public boolean saveSessionBlocking(final SessionInfo session) {
        boolean result = true;
        if (session != null) {
            getSessionDao().cacheSession(session, false);
            OperationTask job = new OperationTask(new YDCallable() {
                @Override
                public Boolean call() {
                    return getSessionDao().saveSession(session);
                }
            });
            getSessionExecutor().post(job);
            Boolean bResult = (Boolean) job.get();
            if (bResult == null || !bResult.booleanValue()) {
                result = false;
            }
        }
        return result;
    }

    public boolean saveMessagesBlocking(List messages) {
        return saveMessages(messages, true);
    }

    /**
     * Blocking counterpart of saveSessions; same result rules as saveSessionBlocking, and null or
     * empty input gives true.
     */
    public boolean saveSessionsBlocking(final List sessions) {
        boolean result = true;
        if (sessions != null && sessions.size() > 0) {
            getSessionDao().cacheSessions(sessions);
            OperationTask job = new OperationTask(new YDCallable() {
                @Override
                public Boolean call() {
                    return getSessionDao().saveSessions(sessions);
                }
            });
            getSessionExecutor().post(job);
            Boolean bResult = (Boolean) job.get();
            if (bResult == null || !bResult.booleanValue()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Only the collect time in the search database is updated, queued on the other executor; the
     * session record itself is not touched.
     */
    public void updateMaxMsgId(final String sessionId, final long maxMsgId, final long activeTime) {
        getOtherExecutor().post(new Task() {
            @Override
            public void run() {
                getMessageSearchDb().updateCollectTime(sessionId, maxMsgId, activeTime);
            }
        });
    }

    /**
     * Queues removal of the session's attachment records on the other executor and returns before
     * it runs.
     */
    public void clearPendingData(final String sessionId) {
        getOtherExecutor().post(new Task() {
            @Override
            public void run() {
                getAttachmentDb().deleteBySession(sessionId);
            }
        });
    }

    /**
     * Single-id form of updateMessageStates.
     */
    public void updateMessageState(String sessionId, long msgId, int msgState) {
        List msgIds = new ArrayList();
        msgIds.add(Long.valueOf(msgId));
        updateMessageStates(sessionId, msgIds, msgState);
    }

    public void clearChatCache(final String sessionId) {
        getOtherExecutor().post(new Task() {
            @Override
            public void run() {
                getMessageSearchDb().deleteBySession(sessionId);
            }
        });
    }

    /**
     * Looks each message up through the message dao, sets the new state on those whose state
     * differs, and saves only those through the non-blocking path. An unknown msgState is logged
     * and changes nothing. Example: msgState 2 on a message already MSG_ISREAD adds nothing, so
     * saveMessages gets an empty list and returns at once.
     */
    public void updateMessageStates(String sessionId, List msgIds, int msgState) {
        List needSaveMessages = new ArrayList();
        for (int i = 0; i < msgIds.size(); i++) {
            MessageInfo msgInfo = getMessageDao().getMessage(sessionId, (Long) msgIds.get(i));
            if (msgInfo == null) {
                return;
            }
            // 0: unread, 1: read but not yet reported to the server, 2: read
            int newMsgState = -1;
            switch (msgState) {
                case 0:
                    newMsgState = MessageInfo.MsgState.MSG_UNREAD.getValue();
                    break;
                case 1:
                    newMsgState = MessageInfo.MsgState.MSG_ISREAD_NOT_SERVER.getValue();
                    break;
                case 2:
                    newMsgState = MessageInfo.MsgState.MSG_ISREAD.getValue();
                    break;
                default:
                    im.xinda.youdu.sdk.lib.log.Logger.error("msg state error");
                    break;
            }
            // -1 marks an unknown input state, so such messages are never collected.
            if (newMsgState != -1 && msgInfo.getMsgState() != newMsgState) {
                needSaveMessages.add(msgInfo);
                msgInfo.setMsgState(newMsgState);
            }
        }
        saveMessages(needSaveMessages, false);
    }

    /**
     * Runs on the session executor and waits. An id not above the stored max returns true with no
     * change: stored 120, incoming 100 or 120 leaves the session as is. Incoming 130 sets max id
     * and active time, with isRead also last-read 130 and visibility 0, then caches and saves. A
     * missing session returns false.
     */
    public boolean updateSessionMaxMsgId(final String sessionId, final long maxMsgId, final long activeTime, final boolean isRead) {

        OperationTask task = new OperationTask(new YDCallable() {
            @Override
            public Boolean call() {
                SessionInfo sessionInfo = getSessionDao().getSession(sessionId, true);
                if (sessionInfo != null) {
                    if (maxMsgId <= sessionInfo.getMaxMsgId()) {
                        return Boolean.TRUE;
                    }
                    sessionInfo.setMaxMsgId(maxMsgId);
                    sessionInfo.setActiveTime(activeTime);
                    if (isRead) {
                        sessionInfo.setVisibility(0);
                        sessionInfo.setLastReadMsgId(maxMsgId);
                    }

                    getSessionDao().cacheSession(sessionInfo, true);
                    return getSessionDao().saveSession(sessionInfo);
                }
                return Boolean.FALSE;
            }
        });
        getSessionExecutor().post(task);
        return (Boolean) task.get();
    }

    /**
     * Queues removal of the session record only; message rows are removed through deleteSession.
     */
    public void deleteSessionData(final String sessionId) {
        getSessionExecutor().post(new Task() {
            @Override
            public void run() {
                getSessionDao().deleteSession(sessionId);
            }
        });
    }

    /**
     * Passes the id list to the search database's deleteByMsgIds for the session, queued on the
     * other executor.
     */
    public void updateChatMembers(final String sessionId, final ArrayList memberIds) {
        getOtherExecutor().post(new Task() {
            @Override
            public void run() {
                getMessageSearchDb().deleteByMsgIds(sessionId, memberIds);
            }
        });
    }

    /**
     * Opens on first use a FileCache named from the account's buin and gid, so buin 1000 and gid 5
     * give "1000_5"; OrgCache and LoginPreferences read and write through it.
     */
    public synchronized FileCache getPrefStore() {
        if (this.prefStore == null) {
            YDAccountInfo accountInfo = getAccountInfo();
            String name = accountInfo.getBuin() + "_" + accountInfo.getGid();
            this.prefStore = FileCache.getNamed(YDApiClient.INSTANCE.getContext(), name);
        }
        return prefStore;
    }

    /**
     * A new wrapper is built on each call, but every wrapper shares the one pref store.
     */
    public LoginPreferences getLoginPreferences() {
        return new LoginPreferences(getPrefStore());
    }

    public synchronized AppMenuManager getAppMenuManager() {
        if (this.appMenuManager == null) {
            synchronized (this) {
                if (this.appMenuManager == null) {
                    this.appMenuManager = new AppMenuManager(this);
                }
            }
        }
        return this.appMenuManager;
    }

    public AttachmentDownloadApi getAttachmentDownloadApi() {
        if (this.attachmentDownloadApi == null) {
            synchronized (this) {
                if (this.attachmentDownloadApi == null) {
                    this.attachmentDownloadApi = new AttachmentDownloadApi(this);
                }
            }
        }
        return this.attachmentDownloadApi;
    }

    public synchronized AttachmentDb getAttachmentDb() {
        if (this.attachmentDb == null) {
            synchronized (this) {
                if (this.attachmentDb == null) {
                    this.attachmentDb = new AttachmentDb(this, this.accountKey);
                }
            }
        }
        return this.attachmentDb;
    }

    public synchronized AvatarFileApi getAvatarFileApi() {
        if (this.avatarFileApi == null) {
            synchronized (this) {
                if (this.avatarFileApi == null) {
                    this.avatarFileApi = new AvatarFileApi(this);
                }
            }
        }
        return this.avatarFileApi;
    }

    public synchronized AvatarDb getAvatarDb() {
        if (this.avatarDb == null) {
            synchronized (this) {
                if (this.avatarDb == null) {
                    this.avatarDb = new AvatarDb(this, this.accountKey);
                }
            }
        }
        return this.avatarDb;
    }

    public synchronized AppStateCache getAppStateCache() {
        if (this.appStateCache == null) {
            synchronized (this) {
                if (this.appStateCache == null) {
                    this.appStateCache = new AppStateCache(this);
                }
            }
        }
        return this.appStateCache;
    }

    public synchronized RemoteDataApi getRemoteDataApi() {
        if (this.remoteDataApi == null) {
            synchronized (this) {
                if (this.remoteDataApi == null) {
                    this.remoteDataApi = new RemoteDataApi(this);
                }
            }
        }
        return this.remoteDataApi;
    }

    public synchronized CommonConfigManager getCommonConfigManager() {
        if (this.commonConfigManager == null) {
            synchronized (this) {
                if (this.commonConfigManager == null) {
                    this.commonConfigManager = new CommonConfigManager(this);
                }
            }
        }
        return this.commonConfigManager;
    }

    /**
     * Fills the directory map if needed; a type with no entry in the map gives null.
     */
    public String getAccountPath(FileUtils.PathType type) {
        if (accountDirectories == null) {
            accountDirectories = getAccountDirectories();
        }
        String path = (String) accountDirectories.get(type);
        return path;
    }

    public Map getAccountDirectories() {
        if (accountDirectories == null) {
            accountDirectories = FileUtils.getAccountDirectory(accountInfo);
        }
        return accountDirectories;
    }

    public synchronized TaskExecutor getHeadCheckExecutor() {
        if (this.headCheckExecutor == null) {
            this.headCheckExecutor = TaskManager.createSerialExecutor("headCheckExecutor");
        }
        return this.headCheckExecutor;
    }

    public synchronized AttachmentDatabase getAttachmentDatabase() {
        if (this.attachmentDatabase == null) {
            synchronized (this) {
                if (this.attachmentDatabase == null) {
                    this.attachmentDatabase = new AttachmentDatabase(this, this.accountKey);
                }
            }
        }
        return this.attachmentDatabase;
    }

    /**
     * Cached after the first call: the first UUID from the device utilities, cut to its first 16
     * characters.
     */
    public String getDeviceId() {
        if (this.deviceId == null) {
            this.deviceId = DeviceUtils.getFirstUUIDFrom(YDApiClient.INSTANCE.getContext()).substring(0, 16);
        }
        return deviceId;
    }

    /**
     * Creation is synchronized so concurrent first callers cannot start two threads.
     */
    public synchronized SerialTaskThread getMessageOperationManager() {
        if (this.messageOperationManager == null) {
            this.messageOperationManager = SerialTaskThread.create("messageDBUpdateExecutor");
        }
        return this.messageOperationManager;
    }

    /**
     * Same double-checked pattern as getSessionDao, relying on the volatile field.
     */
    public MessageDatabase getMessageDao() {
        if (this.messageDao == null) {
            synchronized (this) {
                if (this.messageDao == null) {
                    this.messageDao = new MessageDatabase(this, this.accountKey);
                }
            }
        }
        return this.messageDao;
    }

    public synchronized OnlineNoticeManager getOnlineNoticeManager() {
        if (this.onlineNoticeManager == null) {
            synchronized (this) {
                if (this.onlineNoticeManager == null) {
                    this.onlineNoticeManager = new OnlineNoticeManager(this);
                }
            }
        }
        return this.onlineNoticeManager;
    }

    public synchronized OrgCache getOrgCache() {
        if (this.orgCache == null) {
            synchronized (this) {
                if (this.orgCache == null) {
                    this.orgCache = new OrgCache(this);
                }
            }
        }
        return this.orgCache;
    }

    /**
     * Serial executor for org cache loading; postSyncTasks relies on its ordering.
     */
    public synchronized TaskExecutor getOrgExecutor() {
        if (this.orgDBUpdateExecutor == null) {
            this.orgDBUpdateExecutor = TaskManager.createSerialExecutor("orgDBUpdateExecutor");
        }
        return this.orgDBUpdateExecutor;
    }

    public synchronized OrgUserApi getOrgUserApi() {
        if (this.orgUserApi == null) {
            synchronized (this) {
                if (this.orgUserApi == null) {
                    this.orgUserApi = new OrgUserApi(this);
                }
            }
        }
        return this.orgUserApi;
    }

    /**
     * Same double-checked pattern over the volatile field; the instance shares the account key
     * with the other databases.
     */
    public OrgDbManager getOrgDao() {
        if (this.orgDao == null) {
            synchronized (this) {
                if (this.orgDao == null) {
                    this.orgDao = new OrgDbManager(this, this.accountKey);
                }
            }
        }
        return this.orgDao;
    }
}
