/*
 * Reads and writes avatar records (AvatarInfo rows keyed by avatarKey) in the same attachment.db
 * file, sharing AttachmentDb's version, creation and upgrade listeners so both holders see one
 * schema. Lookups go to an in-memory cache first and fall back to the database, and every
 * successful save is offered to the cache, which keeps the entry with the later updateTime. The
 * setters load or create a record, change its file ids, type and time, then save it.
 */
package app.data;

import im.xinda.youdu.sdk.datastructure.tables.AvatarInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector;
import im.xinda.youdu.sdk.lib.xutils.exception.DbException;
import im.xinda.youdu.sdk.utils.MemoryCache;

public class AvatarDb extends DatabaseHolder {

    /**
     * Cache from avatarKey to AvatarInfo, created with 500; writes go through cacheIfNewer under
     * its monitor, reads do not lock.
     */
    private final MemoryCache avatarCache = new MemoryCache(500);

    protected AvatarDb(AccountDataManager host, String dbName) {
        super(host, dbName);
    }

    @Override
    protected String getDbFileName() {
        return "attachment.db";
    }

    @Override
    protected DbUtils.DbUpgradeListener getUpgradeListener() {
        return AttachmentDb.upgradeListener;
    }

    @Override
    protected int getDbVersion() {
        return 7;
    }

    @Override
    protected DbUtils.TableCreatedListener getTableCreatedListener () {
        return AttachmentDb.tableCreatedListener;
    }

    /**
     * Replaces the cached entry only when the new updateTime is strictly greater: cached 100 and
     * new 100 keeps the old object, new 101 replaces it. Returns whether it stored the value.
     */
    boolean cacheIfNewer(AvatarInfo newValue) {
        synchronized (avatarCache) {
            AvatarInfo cachedAvatar = (AvatarInfo) avatarCache.get(newValue.getAvatarKey());
            boolean putNew = cachedAvatar == null || cachedAvatar.getUpdateTime() < newValue.getUpdateTime();
            if (putNew) {
                avatarCache.put(newValue.getAvatarKey(), newValue);
            }
            return putNew;
        }
    }

    /**
     * Returns null both when no row exists and when the query fails.
     */
    public AvatarInfo getAvatarInfo(String avatarKey) {
        AvatarInfo cachedAvatar = (AvatarInfo) avatarCache.get(avatarKey);
        if (cachedAvatar != null) {
            return cachedAvatar;
        }
        AvatarInfo avatarInfo = null;

        try {
            avatarInfo = (AvatarInfo) openDb().findFirst(Selector.from(AvatarInfo.class).where("avatarKey", "=", avatarKey));
            if (avatarInfo == null) {
                return null;
            }
            cacheIfNewer(avatarInfo);
        } catch (DbException e) {
            Logger.error("attachment" + e.getMessage());
        }

        return avatarInfo;
    }

    /**
     * Unlike getAvatarInfo this lets DbException reach the caller, so the setters can return false
     * before changing anything. A cache hit returns the cached instance, so edits by the setters
     * change the cached object directly.
     */
    private AvatarInfo loadAvatarInfo(String avatarKey) throws DbException {
        AvatarInfo cachedAvatar = (AvatarInfo) avatarCache.get(avatarKey);
        if (cachedAvatar != null) {
            return cachedAvatar;
        }
        AvatarInfo avatarInfo = (AvatarInfo) openDb().findFirst(Selector.from(AvatarInfo.class).where("avatarKey", "=", avatarKey));
        if (avatarInfo != null) {
            cacheIfNewer(avatarInfo);
        }
        return avatarInfo;
    }

    /**
     * The row is written first; the cache is touched only after a successful save.
     */
    public boolean saveAvatarInfo(AvatarInfo avatarInfo) {
        try {
            openDb().saveOrUpdate(avatarInfo);
            cacheIfNewer(avatarInfo);
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }
        return true;
    }

    public boolean setAvatarFileId(String avatarKey, String theNewFileId) {
        boolean isSession = AvatarInfo.isSession(avatarKey);
        AvatarInfo avatarInfo;
        try {
            avatarInfo = loadAvatarInfo(avatarKey);
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }
        if (avatarInfo == null) {
            avatarInfo = new AvatarInfo();
            avatarInfo.setAvatarKey(avatarKey);
        }
        // Type 1 marks a session avatar, 0 any other key.
        avatarInfo.setType(isSession ? 1 : 0);
        avatarInfo.setFileId(theNewFileId);
        // Setting the current file id clears any pending new file id; updateTime is left unchanged
        // here.
        avatarInfo.setTheNewFileId(null);
        return saveAvatarInfo(avatarInfo);
    }

    public boolean setAvatarFileIdWithTime(String avatarKey, String theNewFileId) {
        boolean isSession = AvatarInfo.isSession(avatarKey);
        AvatarInfo avatarInfo;
        try {
            avatarInfo = loadAvatarInfo(avatarKey);
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }
        if (avatarInfo == null) {
            avatarInfo = new AvatarInfo();
            avatarInfo.setAvatarKey(avatarKey);
        }
        avatarInfo.setType(isSession ? 1 : 0);
        avatarInfo.setFileId(theNewFileId);
        avatarInfo.setTheNewFileId(null);
        // Same as setAvatarFileId but stamps the current time, so the saved object also wins over
        // an older cached entry.
        avatarInfo.setUpdateTime(System.currentTimeMillis());
        return saveAvatarInfo(avatarInfo);
    }

    public boolean setNewAvatarFileId(String avatarKey, String newFileId) {
        boolean isSession = AvatarInfo.isSession(avatarKey);
        AvatarInfo avatarInfo;
        try {
            avatarInfo = loadAvatarInfo(avatarKey);
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }

        if (avatarInfo == null) {
            avatarInfo = new AvatarInfo();
            avatarInfo.setAvatarKey(avatarKey);
            // A new record starts with an empty current fileId so the comparison below has a value
            // to check against.
            avatarInfo.setFileId("");
        }
        avatarInfo.setType(isSession ? 1 : 0);
        //更新头像
        if(!newFileId.equals(avatarInfo.getFileId())) {
            avatarInfo.setTheNewFileId(newFileId);
        }
        avatarInfo.setUpdateTime(System.currentTimeMillis());
        return saveAvatarInfo(avatarInfo);
    }

    public boolean setUserAvatarFileId(long gid, String fileId) {
        // The key is the decimal text of gid. Unlike setAvatarFileId, any pending new file id is
        // left in place.
        String avatarKey = "" + gid;
        boolean isSession = AvatarInfo.isSession(avatarKey);
        AvatarInfo avatarInfo;
        try {
            avatarInfo = loadAvatarInfo(avatarKey);
        } catch (DbException e) {
            Logger.error(e);
            return false;
        }
        if (avatarInfo == null) {
            avatarInfo = new AvatarInfo();
            avatarInfo.setAvatarKey(avatarKey);
        }
        avatarInfo.setFileId(fileId);
        avatarInfo.setType(isSession ? 1 : 0);
        avatarInfo.setUpdateTime(System.currentTimeMillis());
        return saveAvatarInfo(avatarInfo);
    }

}
