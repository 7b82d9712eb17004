/*
 * Manages one account's organization data: users, departments and department memberships. It reads
 * them from a downloaded org SQLite database, a separate local user database, in-memory caches
 * and, for users not found anywhere locally, a server fetch. Data for the account's own enterprise
 * (entId 0) is written to the org database, while users, departments and memberships of other
 * enterprises are held only in the in-memory maps. User lookups try the caches first, then the org
 * database, then the local database, then the deleted-user list, and only then the network;
 * fetched users are cached and written back later on the org executor. Opening the org database
 * and swapping its file both post to the switch-org executor and block on the result. The org file
 * name carries the downloaded version kept in preferences.
 */
package app.data;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;

import im.xinda.youdu.sdk.datastructure.tables.KVInfo;
import im.xinda.youdu.sdk.datastructure.tables.LocalUser;
import im.xinda.youdu.sdk.datastructure.tables.OrgDeptInfo;
import im.xinda.youdu.sdk.datastructure.tables.OrgDeptUserInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.SearchInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.SqlInfo;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;
import im.xinda.youdu.sdk.lib.xutils.exception.DbException;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.NetworkConfig;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.HttpRequestHelper;
import im.xinda.youdu.sdk.utils.MemoryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class OrgDbManager {

    /**
     * Opened lazily by getOrgDb and reset to null by switchOrgDb, so the next getOrgDb opens the
     * file named for the newly saved version.
     */
    private DbUtils orgDb;
    /**
     * Opened lazily by getLocalDb; holds the t_local_user rows used as a fallback in lookups and
     * by searchLocalUsers.
     */
    private DbUtils localDb;
    /**
     * Own-enterprise users keyed by gid; the capacity of 30000 matches the row limit used by
     * loadUserCache and reloadUsers.
     */
    public MemoryCache userCache = new MemoryCache(30000);
    /**
     * Keyed by the KVInfo key parsed as a long, which for signatures is the gid; the entry's name
     * is not part of the key.
     */
    public MemoryCache kvCache = new MemoryCache(2000);
    /**
     * Own-enterprise departments; loadDeptCache stores them under the bare deptId, which equals
     * deptKey(0, deptId), so getCachedDept finds them with the same key formula.
     */
    public LongSparseArray deptCache = new LongSparseArray();
    /**
     * Departments of other enterprises under deptKey(entId, deptId); only saveDepts fills it and
     * nothing here writes these departments to a database.
     */
    public LongSparseArray extDeptCache = new LongSparseArray();
    /**
     * Users whose gid marks another enterprise, keyed by gid; findLocalUser and getCachedUser
     * answer such gids only from here.
     */
    public LongSparseArray otherEntUsers = new LongSparseArray();
    /**
     * Maps entId to a LongSparseArray from gid to that user's list of OrgDeptUserInfo; filled by
     * saveDeptUsers for other enterprises only.
     */
    public SparseArray deptUserArrays = new SparseArray();
    /**
     * Captured once in the constructor; used to open both databases and as the signature key,
     * whereas loadUsers and switchOrgDb read the account from sdk on each call.
     */
    private YDAccountInfo accountInfo = null;
    /**
     * Directory that holds both database files and that deleteStaleOrgDbFiles scans.
     */
    private String dirPath;
    private AccountDataManager sdk;


    private DbUtils.DbUpgradeListener orgDbUpgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            int v = oldVersion;
            for (; v < newVersion; v++) {
                // Runs once per version step. For oldVersion 4 and newVersion 6, v=4 enters at
                // case 4, adds the leave column and falls through to add shortCode; v=5 runs both
                // again, and columnExists makes each second ALTER skip. Steps below 3 do nothing.
                switch (v) {
                    case 3:
                    case 4:
                    case 5: {
                        upgradeUserLeaveColumn(db);
                    }
                    // falls through
                    case 6: {
                        upgradeUserShortCodeColumn(db);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    };

    private DbUtils.DbUpgradeListener localDbUpgradeListener = new DbUtils.DbUpgradeListener() {


        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            int v = oldVersion;
            for (; v < newVersion; v++) {
                // Trace for oldVersion 2 and newVersion 5, the version getLocalDb passes: v=2 and
                // v=3 each try the leave column and then shortCode, and v=4 tries shortCode only.
                // The leave helper has no existence check, so a repeated ALTER that throws is
                // caught and logged inside upgradeLocalUserLeaveColumn.
                switch (v) {
                    case 2:
                    case 3: {
                        upgradeLocalUserLeaveColumn(db);
                    }
                    // falls through
                    case 4: {
                        upgradeLocalUserShortCodeColumn(db);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

        }
    };

    protected OrgDbManager(AccountDataManager sdk,String dirPath) {
        this.sdk = sdk;
        this.accountInfo = sdk.getAccountInfo();
        this.dirPath = dirPath;
        // sdk must be assigned before this call, because the current file name it keeps is
        // resolved through sdk's preference store.
        deleteStaleOrgDbFiles();
    }

    // Cache key combining the enterprise id and the department id
    private long deptKey(int entId, long deptId) {
        // Example: entId 3 and deptId 42 give 300000042. For entId 0 the key is the deptId itself,
        // so deptCache can be filled with bare ids.
        return (long) entId * 100000000 + deptId;
    }

    private UserInfo findLocalUser(long gid) {
        // Other-enterprise gids are answered from memory only. For the rest, the local database is
        // queried, and null comes back when there is no row or when a DbException has been logged.
        if (UserInfo.isOtherEnt(gid)) {
            return (UserInfo) otherEntUsers.get(gid);
        } else {
            UserInfo user = null;
            try {
                user = getLocalDb().findFirst(Selector.from(LocalUser.class).where("gid", "=", gid));
            } catch (DbException e) {
                Logger.error(e);
            }
            return user;
        }
    }

    /**
     * Builds an IN query over the remaining gids and leaves other-enterprise gids out, since those
     * never reach the local database; returns null if the query throws.
     */
    private List queryLocalUsers(Set gids) {
        List _gids = new ArrayList();
        Iterator iterator = gids.iterator();
        while (iterator.hasNext()) {
            Long gid = (Long) iterator.next();
            if (UserInfo.isOtherEnt(gid)) {
                continue;
            }
            _gids.add(gid);
        }
        List users = null;
        try {
            users = getLocalDb().findAll(Selector.from(LocalUser.class).where("gid", "in", _gids));
        } catch (DbException e) {
            Logger.error(e);
        }
        return users;
    }

    private UserInfo getCachedUser(long gid) {
        // Cache-only lookup with no database access: other-enterprise gids go to otherEntUsers,
        // all others to userCache.
        if (UserInfo.isOtherEnt(gid)) {
            return (UserInfo) otherEntUsers.get(gid);
        }
        return (UserInfo) userCache.get(gid);
    }

    private UserInfo queryUserFromDb(long gid) {
        // Selects from t_user by gid and returns the first mapped row, or null when the table is
        // absent, the row is missing or the query failed.
        Selector sel = Selector.from(UserInfo.class, "t_user").where("gid", "=", gid);
        String sql = sel.toString();
        return queryFirstUser(sql);
    }

    private static void upgradeLocalUserLeaveColumn(DbUtils dbUtils) {
        // Any exception from the ALTER is caught and logged, so a failed step does not stop the
        // remaining upgrade steps from running.
        try {
            addLocalUserLeaveColumn(dbUtils);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    private static void addLocalUserLeaveColumn(DbUtils dbUtils) {
        String addLeaveColumnSql = "ALTER TABLE " + "'" + "t_local_user" + "'" + " ADD " + "'" + "leave" + "'" + " BIGINT NOT NULL DEFAULT 0";
        dbUtils.execSQL(LocalUser.class, addLeaveColumnSql);
    }

    private void saveLocalUsersAsync(final List users) {
        // Runs on the org executor and splits the passed list in place: LocalUser instances are
        // removed and saved to the local database, and what remains is saved to the org database
        // through saveUsers. Walking backwards lets remove(i) run without skipping an element. The
        // caller's list is mutated after this method has returned.
        sdk.getOrgExecutor().post(new Task() {

            @Override
            public void run() {
                List list = new ArrayList();
                for (int i = users.size() - 1; i >= 0; i--) {
                    if (users.get(i) instanceof LocalUser) {
                        list.add((LocalUser) users.get(i));
                        users.remove(i);
                    }
                }
                if (list.size() > 0) {
                    sdk.getOrgDao().saveLocalUsers(list);
                }
                if (users.size() > 0) {
                    sdk.getOrgDao().saveUsers(users);
                }
            }
        });
    }

    private static void upgradeLocalUserShortCodeColumn(DbUtils dbUtils) {
        // Unlike the local leave helper, this helper checks for the column first, so repeated
        // upgrade steps do not issue a duplicate ALTER.
        if (!columnExists(dbUtils.getDatabase(), "t_local_user", "shortCode")) {
            try {
                addLocalUserShortCodeColumn(dbUtils);
            } catch (Exception e) {
                Logger.error(e.toString());
            }
        }
    }

    private static void addLocalUserShortCodeColumn(DbUtils dbUtils) {
        String addShortCodeColumnSql = "ALTER TABLE " + "'" + "t_local_user" + "'" + " ADD " + "'" + "shortCode" + "'" + " TEXT DEFAULT NULL";
        dbUtils.execSQL(LocalUser.class, addShortCodeColumnSql);
    }

    private UserInfo queryFirstUser(String sql) {
        // Null when queryUsersBySql yields null or no rows; otherwise the first user in query
        // order.
        List users = queryUsersBySql(sql);
        if (users == null || users.size() == 0) {
            return null;
        }
        return (UserInfo) users.get(0);
    }

    private static void upgradeUserLeaveColumn(DbUtils dbUtils) {
        // Guarded by columnExists, so the fall-through steps in orgDbUpgradeListener can reach
        // this helper more than once without a second ALTER.
        if (!columnExists(dbUtils.getDatabase(), "t_user", "leave")) {
            try {
                addUserLeaveColumn(dbUtils);
            } catch (Exception e) {
                Logger.error(e.toString());
            }
        }
    }

    private static void upgradeUserShortCodeColumn(DbUtils dbUtils) {
        // Same guard as the leave column, for the nullable shortCode text column that
        // searchUsersByPhone queries.
        if (!columnExists(dbUtils.getDatabase(), "t_user", "shortCode")) {
            try {
                addUserShortCodeColumn(dbUtils);
            } catch (Exception e) {
                Logger.error(e.toString());
            }
        }
    }

    private static void addUserLeaveColumn(DbUtils dbUtils) {
        String addLeaveColumnSql = "ALTER TABLE " + "'" + "t_user" + "'" + " ADD " + "'" + "leave" + "'" + " BIGINT NOT NULL DEFAULT 0";
        dbUtils.execSQL(UserInfo.class, addLeaveColumnSql);
    }

    private static void addUserShortCodeColumn(DbUtils dbUtils) {
        String addShortCodeColumnSql = "ALTER TABLE " + "'" + "t_user" + "'" + " ADD " + "'" + "shortCode" + "'" + " TEXT DEFAULT NULL";
        dbUtils.execSQL(UserInfo.class, addShortCodeColumnSql);
    }

    private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean isExists = false;
        Cursor cursor = null;

        try {
            // Matches the column name as a substring of the table's stored CREATE statement in
            // sqlite_master, so any occurrence of that text in the statement counts as present.
            // Errors are logged and reported as absent, and the cursor is closed in finally.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                isExists = true;
            }
        } catch (Exception e) {
            Logger.error("checkColumnExists2..." + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return isExists;
    }

    private void mergeUsers(List result, List users, Set missingGids) {
        // Moves each found user into result and userCache and drops its gid from missingGids, so
        // each later lookup stage in loadUsersByIds queries only what is still missing. A null
        // list changes nothing.
        if (users != null) {
            for (int k = 0; k < users.size(); k++) {
                UserInfo u = (UserInfo) users.get(k);
                result.add(u);
                userCache.put(u.getGid(), u);
                missingGids.remove(u.getGid());
            }
        }
    }

    private int dbVersion() {
        // Schema version passed to DbUtils.create for the org database; a stored version below it
        // drives orgDbUpgradeListener.
        return 6;
    }


    private List queryDepts(SqlInfo sqlInfo) {
        // Returns null rather than an empty list when t_dept does not exist, when no rows match or
        // after logging a DbException, so callers must check for null.
        try {
            if (!getOrgDb().tableIsExist("t_dept")) {
                return null;
            }
            List results = getOrgDb().findDbModelAll(sqlInfo);
            if (results == null || results.size() == 0) {
                return null;
            }
            List depts = new ArrayList();
            for (int i = 0; i < results.size(); i++) {
                OrgDeptInfo dept = OrgDeptInfo.createByDbModel((DbModel) results.get(i));
                depts.add(dept);
            }
            return depts;
        } catch (DbException e) {
            Logger.error(e.toString());
        }
        return null;
    }

    private List queryDeptsBySql(String sqlStr) {
        SqlInfo sqlInfo = new SqlInfo(sqlStr);
        return queryDepts(sqlInfo);
    }


    private void deleteStaleOrgDbFiles() {

        File file = new File(dirPath);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        File f;
        String name;
        for (int i = 0; i < files.length; i++) {
            f = files[i];
            name = f.getName();
            if (f.isFile() &&
                    name.endsWith("org.db") &&
                    !"local_org.db".equals(name)) {
                if (!name.equals(getOrgDbFileName())) {
                    f.delete();
                }
            }
        }
    }

    private List queryUsers(SqlInfo sqlInfo) {
        // Same contract as queryDepts, for t_user: null when the table is absent, there are no
        // rows, or an error was logged.
        try {
            if (!getOrgDb().tableIsExist("t_user")) {
                return null;
            }
            List results = getOrgDb().findDbModelAll(sqlInfo);
            if (results == null || results.size() == 0) {
                return null;
            }
            List users = new ArrayList();
            for (int i = 0; i < results.size(); i++) {
                UserInfo user = UserInfo.createByDbModel((DbModel) results.get(i));
                users.add(user);
            }
            return users;
        } catch (DbException e) {
            Logger.error(e.toString());
        }
        return null;
    }

    private List queryUsersBySql(String sqlStr) {
        SqlInfo sqlInfo = new SqlInfo(sqlStr);
        return queryUsers(sqlInfo);
    }

    private OrgDeptInfo queryDept(String sqlStr) {
        // First department of the query in row order, or null.
        List depts = queryDeptsBySql(sqlStr);
        if (depts == null || depts.size() == 0) {
            return null;
        }
        return (OrgDeptInfo) depts.get(0);
    }

    public void markUsersDeleted(List gids) {
        // Loads the matching t_user rows, flags each one as deleted, replaces the userCache
        // entries with the flagged objects, and writes them back with saveOrUpdateAll.
        if (gids == null || gids.isEmpty()) {
            return;
        }
        try {
            Selector sel = Selector.from(UserInfo.class, "t_user").where("gid", "in", gids);
            String sql = sel.toString();
            List<UserInfo> users = queryUsersBySql(sql);
            if (users != null) {
                for (UserInfo user : users) {
                    user.setDeleted(true);
                    userCache.put(user.getGid(), user);
                }
            }
            getOrgDb().saveOrUpdateAll(users);
        } catch (DbException e) {
            Logger.error(e);
        }
    }


    /**
     * Returns exactly one entry per requested gid, in request order, because each branch below
     * adds one element. Each gid is resolved in turn: gid 0 gives a fake user, the account's own
     * gid gives a user built from account info, and the rest go to the caches, then t_user, then
     * t_local_user, then the deleted-id list, and finally a placeholder. Placeholders are fetched
     * from the server; with sync false the fetch runs on the global executor and swaps entries in
     * the returned list after this method has returned.
     */
    public List loadUsers(final List gids, boolean sync) {
        final List result = new ArrayList();
        final List missingGids = new ArrayList();
        UserInfo u = null;
        // Snapshot of gids recorded as deleted, checked only when neither database has the user.
        final List deletedIds = this.sdk.getOrgCache().getDeletedUsers();
        YDAccountInfo account = this.sdk.getAccountInfo();
        for (Long gid : (List<Long>) gids) {
            if (gid == 0) {
                result.add(UIModel.getFakeUserByGid(0));
            } else {
                // The signed-in user is rebuilt from account info on every call and is not put
                // into userCache.
                if (gid == account.getGid()) {
                    u = new UserInfo();
                    u.setGid(gid);
                    u.setChsName(account.getChsName());
                    u.setAccount(account.getUserName());
                    u.setEmail(account.getEmail());
                    u.setEngName(account.getEngName());
                    u.setGender(account.getGender());
                    u.setMobile(account.getMobile());
                    u.setPhone(account.getPhone());
                    u.setGender(account.getGender());
                    result.add(u);
                } else {
                    u = getCachedUser(gid);
                    if (u != null) {
                        result.add(u);
                        // A local row marked as leave overrides the deleted and leave flags on the
                        // cached object itself, so other holders of that instance see the change
                        // as well.
                        UserInfo u2 = findLocalUser(gid);
                        if ((u2 != null) && (u2.isLeave())) {
                            u.setDeleted(u2.isDeleted());
                            u.setLeave(u2.isLeave());
                        }
                        continue;
                    }
                    u = queryUserFromDb(gid);
                    if (u != null) {
                        // The same leave override is applied before the org-database user is
                        // cached, so the cache holds the merged flags.
                        UserInfo u2 = findLocalUser(gid);
                        if ((u2 != null) && (u2.isLeave())) {
                            u.setDeleted(u2.isDeleted());
                            u.setLeave(u2.isLeave());
                        }
                        this.userCache.put(u.getGid(), u);
                        result.add(u);
                    } else {
                        UserInfo u2 = findLocalUser(gid);
                        // When t_user lacks the gid, the local row is returned and cached as it
                        // is, without any merging.
                        if ((u2 != null)) {
                            this.userCache.put(u2.getGid(), u2);
                            result.add(u2);
                        } else if (deletedIds.contains(gid)) {
                            u2 = UIModel.getDeletedUserByGid(gid);
                            this.userCache.put(u2.getGid(), u2);
                            result.add(u2);
                        } else {
                            // The placeholder keeps the slot and the request order; the gid is
                            // queued so the fetch can replace it later.
                            result.add(UIModel.getFakeUserByGid(gid));
                            missingGids.add(gid);
                        }
                    }
                }
            }
        }
        if (missingGids.size() > 0) {
            Task task = new Task() {
                public void run() {
                    // Fetches all missing gids in one call. Only users that are neither fake nor
                    // deleted are saved. Each deleted user causes a mark-deleted write on the org
                    // executor, followed by saving the local row or recording the gid in the org
                    // cache's deleted list. Every fetched user, fakes included, goes into
                    // userCache.
                    List users = OrgDbManager.this.sdk.getOrgUserApi().fetchUsers(missingGids);
                    List all = new ArrayList();
                    for (final UserInfo user : (List<UserInfo>) users) {
                        long gid = user.getGid();
                        if ((!user.isFake()) && (user.isDeleted()) == false) {
                            all.add(user);
                        }
                        if (user.isDeleted()) {
                            OrgDbManager.this.sdk.getOrgExecutor().post(new Task() {
                                @Override
                                public void run() {
                                    OrgDbManager.this.sdk.getOrgDao().markUsersDeleted(Arrays.asList(new Long[]{gid}));
                                    if ((user instanceof LocalUser)) {
                                        OrgDbManager.this.sdk.getOrgDao().saveLocalUser((LocalUser) user);
                                    } else {
                                        OrgDbManager.this.sdk.getOrgCache().addDeletedUsers(Arrays.asList(new Long[]{gid}));
                                    }
                                }
                            });
                        }
                        OrgDbManager.this.userCache.put(user.getGid(), user);
                        // Replaces every slot with a matching gid, so a gid requested twice gets
                        // the fetched user in both places.
                        for (int i = 0; i < result.size(); i++) {
                            if (gid == ((UserInfo) result.get(i)).getGid()) {
                                result.set(i, user);
                            }
                        }
                    }
                    OrgDbManager.this.saveLocalUsersAsync(all);
                }
            };
            // With sync true, the fetch runs on the calling thread before returning, so the result
            // already holds the fetched users.
            if (!sync) {
                TaskManager.getGlobalExecutor().post(task);
            } else {
                try {
                    task.runTask();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }


    public boolean switchOrgDb(final String newDbPath, final long newOrgDbVersion) {
        Logger.info("switch org");
        // Returns false at once when the downloaded file is missing. The move and the check then
        // run on the switch-org executor, the same one getOrgDb uses.
        if (!FileUtils.isFileExists(newDbPath)) {
            return false;
        }
        OperationTask task = new OperationTask(new YDCallable<Boolean>() {
            public Boolean call() {

                // The destination is the account's database directory joined with the versioned
                // name, for example "8_org.db" for version 8. Any file already there is deleted
                // first so the rename can take its place.
                String dstPath = FileUtils.combineFilePath(DisplayUtils.getAccountDbPath(OrgDbManager.this.sdk.getAccountInfo()),
                        OrgDbManager.this.buildOrgDbFileName(newOrgDbVersion));
                FileUtils.deleteFile(dstPath);
                if (!FileUtils.renameTo(newDbPath, dstPath)) {
                    return Boolean.valueOf(false);
                }
                // Opening the moved file with the account key checks that it is readable before
                // the switch is committed. Only on success is orgDb dropped and the version saved,
                // so the next getOrgDb opens the new file by name. On failure the saved version
                // stays unchanged.
                SQLiteClosable db = DbUtils.openDatabase(dstPath,
                        DbUtils.DaoConfig.getKey(OrgDbManager.this.sdk.getAccountInfo()));

                boolean valid = db != null;
                if (valid) {
                    db.close();
                    OrgDbManager.this.orgDb = null;
                    OrgDbManager.this.saveOrgDbVersion(newOrgDbVersion);
                }

                return valid;

            }
        });
        this.sdk.getSwitchOrgExecutor().post(task);
        // Blocks until the executor has run the task; a null result is treated as failure.
        Boolean locked = (Boolean) task.get();
        return (locked != null) && (locked.booleanValue());


    }

    public List getChildDepts(int entId, long deptId) {
        List childDepts = new ArrayList();
        // Example: entId 0 and deptId 3, with deptCache holding department 7 whose parent is 3
        // under key 7, returns department 7. The key check keeps only entries stored under this
        // enterprise's deptKey, because extDeptCache mixes all other enterprises. An empty cache
        // gives an empty list for other enterprises and falls back to t_dept for the own
        // enterprise.
        LongSparseArray arrays = entId != 0 ? extDeptCache : deptCache;
        if (arrays.size() > 0) {
            long key = 0;
            OrgDeptInfo dept;
            for (int i = 0; i < arrays.size(); i++) {
                key = arrays.keyAt(i);
                dept = (OrgDeptInfo) arrays.valueAt(i);
                if ((dept.getParentId() == deptId) && (key == deptKey(entId, dept.getDeptId()))) {
                    childDepts.add(dept);
                }
            }
        } else {
            if (entId != 0) {
                return childDepts;
            }
            Selector sel = Selector.from(OrgDeptInfo.class, "t_dept").where("parentId", "=", deptId);
            String sql = sel.toString();
            List depts = queryDeptsBySql(sql);
            if (depts != null) {
                childDepts = depts;
            }
        }
        return childDepts;
    }

    public boolean saveSignature(String value, long version) {
        // The signature is stored under the signed-in user's gid as key and the name "signature",
        // and saveKv also caches it so that getSignature finds it.
        String key = accountInfo.getGid() + "";
        KVInfo kvInfo = new KVInfo();
        kvInfo.setName("signature");
        kvInfo.setVersion(version);
        kvInfo.setKey(key);
        kvInfo.setValue(value);
        return saveKv(kvInfo);
    }


    public List getDeptUsers(int entId, long deptId) {
        // For another enterprise, the method scans every gid's membership list and takes at most
        // one entry per gid whose deptId matches, in the sparse array's gid order.
        if (entId != 0) {
            List users = new ArrayList();
            LongSparseArray arrays = (LongSparseArray) deptUserArrays.get(entId);
            if (arrays != null) {
                for (int i = 0; i < arrays.size(); i++) {
                    List deptUsers = (List) arrays.valueAt(i);
                    if (deptUsers != null) {
                        for (OrgDeptUserInfo du : (List<OrgDeptUserInfo>) deptUsers) {
                            if (du.getDeptId().longValue() == deptId) {
                                users.add(du);
                                break;
                            }
                        }
                    }
                }
            }
            return users;
        }
        List deptUsers = new ArrayList();
        try {
            if (!getOrgDb().tableIsExist("t_deptuser")) {
                return deptUsers;
            }
            // Own-enterprise members come from t_deptuser, ordered by sortId descending and capped
            // at 30000 rows; a missing table gives an empty list.
            Object sql = String.format("select * from t_deptuser where deptId = %d  order by sortId desc LIMIT  30000  OFFSET 0", new Object[]{Long.valueOf(deptId)});
            SqlInfo sqlInfo = new SqlInfo((String) sql);
            List depts = getOrgDb().findDbModelAll(sqlInfo);
            if (depts != null) {
                for (int i = 0; i < depts.size(); i++) {
                    deptUsers.add(OrgDeptUserInfo.createByDbModel((DbModel) depts.get(i)));
                }
            }
        } catch (DbException e) {
            Logger.error(e);
        }
        return deptUsers;
    }


    public JSONArray getCustomFields(long gid) {
        // Custom fields are read straight from the attachment database under the name
        // "user_custom_field" and the gid as key; kvCache is not consulted.
        String key = "" + gid;
        KVInfo kvInfo = this.sdk.getAttachmentDatabase().findByNameAndKey("user_custom_field", key);
        String json = kvInfo != null ? kvInfo.getValue() : null;
        return JSON.parseArray(json);
    }

    public String getOrgDbFileName() {
        return buildOrgDbFileName(getOrgDbVersion());
    }

    public String buildOrgDbFileName(long version) {
        // Example: version 0 gives "org.db" and version 12 gives "12_org.db"; every name ends in
        // "org.db", which is what deleteStaleOrgDbFiles matches on.
        if (version == 0) {
            return "org.db";
        } else {
            return version + "_" + "org.db";
        }
    }

    protected DbUtils.DbUpgradeListener getUpgradeListener() {
        return this.orgDbUpgradeListener;
    }

    public OrgDeptInfo getCachedDept(int entId, long deptId) {
        // For another enterprise, department 0 is a synthetic root built on each call, with parent
        // -1 and a fixed display name, and it is never cached. Other departments come from the
        // cache that matches entId, using deptKey.
        if (entId != 0) {
            if (deptId == 0) {
                OrgDeptInfo dept = new OrgDeptInfo();
                dept.setDeptId(0L);
                dept.setDeptName("默认组织架构");
                dept.setParentId(-1L);
                return dept;
            }
            return (OrgDeptInfo) extDeptCache.get(deptKey(entId, deptId));
        }
        return (OrgDeptInfo) deptCache.get(deptKey(entId, deptId));
    }

    public List queryAllDepts() {
        // Returns every t_dept row ordered by sortId, with an empty list in place of null.
        Selector sel = Selector.from(OrgDeptInfo.class, "t_dept").orderBy("sortId");
        String sql = sel.toString();
        List depts = queryDeptsBySql(sql);
        return depts != null ? depts : new ArrayList();
    }

    public List getUserDepts(long gid) {
        List deptUsers = new ArrayList();
        // Other-enterprise memberships come from deptUserArrays under the entId encoded in the
        // gid. Own-enterprise ones come from t_deptuser, with sortId descending. Either path gives
        // an empty list when nothing is found.
        if (UserInfo.isOtherEnt(gid)) {
            int entId = UserInfo.getEntId(gid);
            LongSparseArray arrays = (LongSparseArray) deptUserArrays.get(entId);
            if (arrays != null) {
                List dus = (List) arrays.get(gid);
                if (dus != null) {
                    deptUsers = dus;
                }
            }
        } else {
            try {
                if (!getOrgDb().tableIsExist("t_deptuser")) {
                    return deptUsers;
                }
                DbUtils db = getOrgDb();
                String sql = String.format("select * from t_deptuser where gid = %d order by sortId desc", new Object[]{Long.valueOf(gid)});
                SqlInfo sqlInfo = new SqlInfo(sql);
                List depts = db.findDbModelAll(sqlInfo);
                if (depts != null) {
                    for (int i = 0; i < depts.size(); i++) {
                        deptUsers.add(OrgDeptUserInfo.createByDbModel((DbModel) depts.get(i)));
                    }
                }
            } catch (DbException e) {
                Logger.error(e);
            }
        }
        return deptUsers;
    }

    public DbUtils getLocalDb() {
        if (this.localDb == null) {
            // Opens local_org.db with schema version 5, which drives localDbUpgradeListener.
            // Unlike getOrgDb, this call does not go through the switch-org executor.
            this.localDb = DbUtils.create(YDApiClient.INSTANCE.getContext(), this.dirPath, "local_org.db", 5, this.accountInfo, this.localDbUpgradeListener).configAllowTransaction(true);
        }
        return this.localDb;
    }

    public long getOrgDbVersion() {
        try {
            // A missing preference gives 0, which maps to "org.db". A stored value of another type
            // throws a ClassCastException, which is caught and logged and also gives 0.
            Object v = this.sdk.getPrefStore().getObject("kOrgDbDownloadVersion");
            if (v == null) {
                return 0;
            }
            return ((Long) v).longValue();
        } catch (Exception e) {
            Logger.error(e);
        }
        return 0;
    }


    public DbUtils getOrgDb() {
        // Creates the org database on the switch-org executor using the current versioned file
        // name, so that a file swap by switchOrgDb and a fresh open run on the same executor. The
        // calling thread blocks on task.get() until the handle is returned.
        OperationTask task = new OperationTask(new YDCallable<DbUtils>() {
            public DbUtils call() {
                if (OrgDbManager.this.orgDb == null) {
                    OrgDbManager.this.orgDb = DbUtils.create(YDApiClient.INSTANCE.getContext(), OrgDbManager.this.dirPath, OrgDbManager.this.getOrgDbFileName(), OrgDbManager.this.dbVersion(), OrgDbManager.this.accountInfo, OrgDbManager.this.getUpgradeListener()).configAllowTransaction(true);
                    // opens the database file right away
                    OrgDbManager.this.orgDb.getDatabase().getVersion();
                }
                return OrgDbManager.this.orgDb;
            }
        });

        this.sdk.getSwitchOrgExecutor().post(task);

        return (DbUtils) task.get();
    }


    public OrgDeptInfo findDept(int entId, long deptId) {
        // Falls back to the database only on a cache miss, and queryDeptFromDb answers only the
        // own enterprise; other enterprises return null on a miss.
        OrgDeptInfo dept = getCachedDept(entId, deptId);
        if (dept != null) {
            return dept;
        }
        return queryDeptFromDb(entId, deptId);
    }

    public OrgDeptInfo queryDeptFromDb(int entId, long deptId) {
        // Other-enterprise departments are never in t_dept, so this method returns null for any
        // non-zero entId.
        if (entId != 0) {
            return null;
        }
        Selector sel = Selector.from(OrgDeptInfo.class, "t_dept").where("deptId", "=", deptId);
        String sql = sel.toString();
        return queryDept(sql);
    }

    public List getDeptPath(int entId, long deptId) {
        List deptPath = new ArrayList();

        do {
            OrgDeptInfo dept = findDept(entId, deptId);
            if (dept != null) {
                deptPath.add(dept);
            }
            if ((dept != null) && (dept.getDeptId() != 0)) {
                deptId = dept.getParentId();
            } else {
                deptId = 0;
            }
        } while (deptId > 0);
        return deptPath;
    }

    public List queryUsersLimit(int count) {
        // Reads at most count rows from t_user in table order, with an empty list in place of
        // null.
        Selector sel = Selector.from(UserInfo.class, "t_user").limit(count);
        String sql = sel.toString();
        List users = queryUsersBySql(sql);
        return users != null ? users : new ArrayList();
    }

    public List loadUsersByIds(List gids) {
        List users = new ArrayList();
        // Resolves users in stages, each working only on the gids still missing: the caches, then
        // t_user, then t_local_user, then the deleted list, and finally a blocking server fetch on
        // the calling thread. Unlike loadUsers, no placeholders are returned, and the result order
        // follows the stage in which each user was found, not the request order.
        if ((gids == null) || (gids.isEmpty())) {
            return users;
        }
        LinkedList missingIds = new LinkedList();
        missingIds.addAll(gids);
        UserInfo u;
        u = null;
        Iterator iterator = missingIds.iterator();
        while (iterator.hasNext()) {
            long id = ((Long) iterator.next()).longValue();
            u = getCachedUser(id);
            if (u != null) {
                users.add(u);
                iterator.remove();
            }
        }
        // The HashSet drops duplicate gids, so each missing gid is queried and fetched only once,
        // even if it was requested twice.
        Set missingSet = new HashSet(missingIds);
        if (missingSet.size() > 0) {
            Selector sel = Selector.from(UserInfo.class, "t_user").where("gid", "in", missingSet);
            String sql = sel.toString();
            List usersFromDb = queryUsersBySql(sql);
            mergeUsers(users, usersFromDb, missingSet);
        }
        if (missingSet.size() > 0) {
            List localUsers = queryLocalUsers(missingSet);
            mergeUsers(users, localUsers, missingSet);
        }
        if (missingSet.size() > 0) {
            List deletedIds = this.sdk.getOrgCache().getDeletedUsers();
            for (final Long id : (List<Long>) deletedIds) {
                if (missingSet.contains(id)) {
                    u = UIModel.getDeletedUserByGid(id.longValue());
                    users.add(u);
                    this.userCache.put(u.getGid(), u);
                    missingSet.remove(id);
                }
            }
        }

        if (missingSet.size() == 0) {
            return users;
        }

        List requestGids = new ArrayList();
        requestGids.addAll(missingSet);

        List newUsers = this.sdk.getOrgUserApi().fetchUsers(requestGids);
        // Every fetched user, fakes and deleted ones included, is first appended to the result.
        // The loop then strips fake users and deleted non-local users from newUsers, stepping i
        // back after each removal so that no element is skipped. Deleted LocalUser entries stay
        // and are cached and saved.
        if (!newUsers.isEmpty()) {
            users.addAll(newUsers);
            final List deletedGids = new ArrayList();
            for (int i = 0; i < newUsers.size(); i++) {
                u = (UserInfo) newUsers.get(i);
                if ((u.isFake()) || (u.isDeleted() && (!(u instanceof LocalUser)))) {
                    if (u.isDeleted()) {
                        deletedGids.add(Long.valueOf(u.getGid()));
                    }
                    newUsers.remove(i);
                    i--;
                }
            }
            if (!newUsers.isEmpty()) {
                for (UserInfo user : (List<UserInfo>) newUsers) {
                    this.userCache.put(user.getGid(), user);
                }
                saveLocalUsersAsync(newUsers);
            }
            if (deletedGids.size() > 0) {
                // Deleted gids are marked in the org database and added to the org cache's deleted
                // list on the org executor, so later calls resolve them from that list.
                this.sdk.getOrgExecutor().post(new Task() {
                    public void run() {
                        OrgDbManager.this.sdk.getOrgDao().markUsersDeleted(deletedGids);
                        OrgDbManager.this.sdk.getOrgCache().addDeletedUsers(deletedGids);
                    }
                });
            }
        }
        return users;
    }


    public LongSparseArray getUserMap(List gids, boolean lightweight) {
        // Always loads the users, which also fills the caches; with lightweight set, the map is
        // skipped and null is returned.
        List users = loadUsersByIds(gids);
        LongSparseArray userMap = null;
        if ((!lightweight) && (users != null)) {
            userMap = new LongSparseArray(users.size());
            for (UserInfo u : (List<UserInfo>) users) {
                userMap.put(u.getGid(), u);
            }
        }
        return userMap;
    }

    public boolean isOrgDbOpen() {
        return this.orgDb != null;
    }

    public boolean isLocalDbOpen() {
        return this.localDb != null;
    }

    public boolean tableExists(Class clzz) {
        try {
            // A DbException is printed and reported as false, the same as a missing table.
            return getOrgDb().tableIsExist(clzz);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void loadDeptCache() {
        // Stores each department under its bare id, matching deptKey(0, id), the key getCachedDept
        // and getChildDepts use for entId 0.
        List depts = queryAllDepts();
        for (OrgDeptInfo dept : (List<OrgDeptInfo>) depts) {
            deptCache.put(dept.getDeptId(), dept);
        }
    }

    public void loadUserCache() {
        // Preloads at most 30000 t_user rows, the same bound as userCache's capacity.
        List users = queryUsersLimit(30000);
        for (UserInfo u : (List<UserInfo>) users) {
            userCache.put(u.getGid(), u);
        }
    }

    public void cacheUser(UserInfo user) {
        if (user == null) {
            return;
        }
        // Routes a user into otherEntUsers or userCache by its gid, replacing any earlier entry;
        // this differs from cacheUserInfo, which merges into the existing object.
        if (user.isOtherEnt()) {
            otherEntUsers.put(user.getGid(), user);
        } else {
            userCache.put(user.getGid(), user);
        }
    }

    public void cacheKv(KVInfo kv) {
        if (kv == null) {
            return;
        }
        try {
            // Example: key "1024" is cached under 1024. A non-numeric key throws
            // NumberFormatException, which is logged, and that entry is not cached.
            kvCache.put(Long.parseLong(kv.getKey()), kv);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void cacheKvs(List kvs) {
        if (kvs != null) {
            for (KVInfo kv : (List<KVInfo>) kvs) {
                cacheKv(kv);
            }
        }
    }

    public void reloadUsers() {
        // Re-fetches every user in t_user, up to 30000, from the server, and only when there are
        // at least two. Before posting the fetch, it sets NetworkConfig muted and stores a true
        // flag in the "Common" preferences; neither is reset in this method.
        final List users = queryUsersLimit(30000);
        final List gids = new ArrayList();
        for (UserInfo u : (List<UserInfo>) users) {
            gids.add(Long.valueOf(u.getGid()));
        }
        if (gids.size() > 1) {
            NetworkConfig.setMuted(true);
            SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", 0);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("IsReloadUserYOUDU", true);
            editor.apply();
            Task task = new Task() {
                public void run() {
                    List newUsers = OrgDbManager.this.sdk.getOrgUserApi().fetchUsers(gids);
                    List all = new ArrayList();
                    // Same handling as in loadUsers: users that are neither fake nor deleted are
                    // saved, deleted ones are marked on the org executor, and every fetched user
                    // replaces its userCache entry.
                    for (final UserInfo u : (List<UserInfo>) newUsers) {
                        long gid = u.getGid();
                        if ((!u.isFake()) && (!u.isDeleted())) {
                            all.add(u);
                        }
                        if (u.isDeleted()) {
                            OrgDbManager.this.sdk.getOrgExecutor().post(new Task() {
                                public void run() {
                                    OrgDbManager.this.sdk.getOrgDao().markUsersDeleted(Arrays.asList(new Long[]{gid}));
                                    if ((u instanceof LocalUser)) {
                                        OrgDbManager.this.sdk.getOrgDao().saveLocalUser((LocalUser) u);
                                    } else {
                                        OrgDbManager.this.sdk.getOrgCache().addDeletedUsers(Arrays.asList(new Long[]{gid}));
                                    }
                                }
                            });
                        }
                        OrgDbManager.this.userCache.put(u.getGid(), u);
                    }
                    OrgDbManager.this.saveLocalUsersAsync(all);
                }
            };
            TaskManager.getGlobalExecutor().post(task);
        }

    }

    public void removeDeptUser(long gid) throws DbException {
        // For another enterprise, this removes all of the gid's in-memory memberships in one step;
        // for the own enterprise, it deletes every t_deptuser row for the gid. A missing table
        // means there is nothing to delete.
        if (UserInfo.isOtherEnt(gid)) {
            int entId = UserInfo.getEntId(gid);
            LongSparseArray arrays = (LongSparseArray) deptUserArrays.get(entId);
            if (arrays != null) {
                arrays.remove(gid);
            }
            return;
        }
        if (!getOrgDb().tableIsExist("t_deptuser")) {
            return;
        }
        DbUtils db = getOrgDb();
        String sql = String.format("delete from t_deptuser where gid = %d", new Object[]{Long.valueOf(gid)});
        SqlInfo sqlInfo = new SqlInfo(sql);
        db.execNonQuery(sqlInfo);
    }

    public boolean saveCustomField(long gid, String value) {
        // Writes the custom fields straight to the attachment database without touching kvCache,
        // which getCustomFields also bypasses.
        KVInfo kv = new KVInfo();
        kv.setName("user_custom_field");
        kv.setKey("" + gid);
        kv.setValue(value);
        return this.sdk.getAttachmentDatabase().save(kv);
    }


    public void saveOrgData(final int entId, final Map userMap, final List depts, final List deptUsers) {
        try {
            // Saves users, then departments, then memberships inside one transaction. The helpers
            // write with saveOrUpdateWithoutTransaction and execNonQuery inside this block. A
            // DbException is logged, not rethrown. For a non-zero entId, all three helpers update
            // memory only.
            getOrgDb().executeInTransaction(new DbUtils.DBExecuteBlock() {
                public void execute() throws DbException {
                    OrgDbManager.this.saveUserEntries(entId, new ArrayList(userMap.values()));
                    OrgDbManager.this.saveDepts(entId, depts);
                    OrgDbManager.this.saveDeptUsers(entId, deptUsers);
                }
            });
        } catch (DbException e) {
            Logger.error(e);
        }
    }

    public void saveUsers(List users) {
        if ((users == null) || (users.size() == 0)) {
            return;
        }
        try {
            // Creates t_user on first use, so saving works before any org file has been
            // downloaded; empty or null input returns early.
            getOrgDb().createTableIfNotExist(UserInfo.class);
            getOrgDb().saveOrUpdateAll(users);
        } catch (DbException e) {
            Logger.error(e);
        }
    }

    public void saveLocalUser(LocalUser user) {
        if (user == null) {
            return;
        }
        // Other-enterprise users are never written to the local database; the single user is
        // wrapped so it takes the same path as a batch.
        if (UserInfo.isOtherEnt(user.getGid())) {
            return;
        }
        List localUsers = new ArrayList();

        localUsers.add(user);
        saveLocalUsers(localUsers);
    }

    public void saveLocalUsers(List users) {
        if ((users == null) || (users.size() == 0)) {
            return;
        }
        try {
            // An empty or null list returns before the local database is opened.
            getLocalDb().saveOrUpdateAll(users);
        } catch (DbException e) {
            Logger.error(e);
        }
    }

    public void cacheUserInfo(UserInfo user) {
        if (this.userCache == null) {
            return;
        }
        // Other-enterprise users are ignored here. An existing cached instance is updated through
        // cover so that current holders of it see the new values; otherwise the given object
        // itself is cached.
        if (UserInfo.isOtherEnt(user.getGid())) {
            return;
        }
        UserInfo u = (UserInfo) this.userCache.get(user.getGid());
        if (u != null) {
            u.cover(user);
        } else {
            this.userCache.put(user.getGid(), user);
        }
    }

    public boolean saveKv(KVInfo kvInfo) {
        // Caches first, then persists, and returns only the persistence result; the cache entry
        // stays even if the save fails.
        cacheKv(kvInfo);
        return this.sdk.getAttachmentDatabase().save(kvInfo);
    }

    public boolean saveKvs(List kvs) {
        // Caches each entry, skipping non-numeric keys, then saves the whole list in one call.
        cacheKvs(kvs);
        return this.sdk.getAttachmentDatabase().saveAll(kvs);
    }

    public List searchLocalUsers(String query, long searchId, int pageSize, boolean containPhone) {
        SqlInfo sqlInfo = null;
        try {
            // The query is turned into a LIKE pattern and bound to every LIKE placeholder.
            // pageSize and searchId go in as LIMIT and OFFSET, so searchId is a row offset:
            // pageSize 20 with searchId 40 gives matching rows 41 to 60. Returns null when nothing
            // matches or after an error.
            query = DisplayUtils.toLikeKeyword(query);


            if (containPhone) {
                sqlInfo = new SqlInfo("select * from t_local_user where account like ? escape '\\' or chsName like ? escape '\\' or engName like ? escape '\\' or mobile like ? escape '\\' or phone like ? escape '\\' LIMIT " + pageSize + " OFFSET " + searchId,
                        new Object[]{query, query, query, query, query});
            } else {
                sqlInfo = new SqlInfo("select * from t_local_user where account like ? escape '\\' or chsName like ? escape '\\' or engName like ? escape '\\' LIMIT " + pageSize + " OFFSET " + searchId,
                        new Object[]{query, query, query});
            }

            List results = getLocalDb().findDbModelAll(sqlInfo);
            if ((results != null) && (!results.isEmpty())) {
                List users = new ArrayList();
                for (int i = 0; i < results.size(); i++) {
                    UserInfo user = UserInfo.createByDbModel((DbModel) results.get(i));
                    users.add(user);
                }
                return users;
            }
        } catch (DbException e) {
            Logger.error(e);
        }
        return null;
    }

    public List searchUsers(String query, long searchId, int pageSize, boolean containPhone) {
        SqlInfo sqlInfo = null;
        try {
            query = DisplayUtils.toLikeKeyword(query);
            List results;
            // Without the t_search index, the method matches name, account and, optionally, phone
            // columns in t_user directly. With it, t_search values are joined to t_user and
            // grouped so each gid appears once per page. Both paths leave out rows with deleted
            // set.
            if (!this.getOrgDb().tableIsExist("t_search")) {
                if (containPhone) {
                    sqlInfo = new SqlInfo("select * from t_user where (account like ? escape '\\' or chsName like ? escape '\\' or engName like ? escape '\\' or mobile like ? escape '\\' or phone like ? escape '\\' ) AND deleted = 0 LIMIT " + pageSize + " OFFSET " + searchId,
                            new Object[]{query, query, query, query, query});
                } else {
                    sqlInfo = new SqlInfo("select * from t_user where (account like ? escape '\\' or chsName like ? escape '\\' or engName like ? escape '\\' ) AND deleted = 0 LIMIT " + pageSize + " OFFSET " + searchId,
                            new Object[]{query, query, query});
                }
                results = this.getOrgDb().findDbModelAll(sqlInfo);
            } else if (containPhone) {
                results = this.getOrgDb().findDbModelAll(this.getOrgDb().getDatabase().rawQuery("select distinct(a.gid),b.* from t_search  as a " +
                        "JOIN t_user AS b ON a.gid = b.gid  WHERE b.deleted = 0 AND (a.value like ? escape '\\' or b.mobile like ? escape '\\' or b.phone like ? escape '\\') group by a.gid LIMIT "
                                + pageSize + " OFFSET "
                                + searchId, new String[]{query, query, query}));
            } else {
                results = this.getOrgDb().findDbModelAll(this.getOrgDb().getDatabase().rawQuery("select distinct(a.gid),b.* from t_search  as a " +
                        "JOIN t_user AS b ON a.gid = b.gid  WHERE b.deleted = 0 AND a.value like ? escape '\\' group by a.gid LIMIT "
                                + pageSize + " OFFSET "
                                + searchId, new String[]{query}));
            }
            if ((results != null) && (!results.isEmpty())) {
                List users = new ArrayList();
                for (int i = 0; i < results.size(); i++) {
                    UserInfo user = UserInfo.createByDbModel((DbModel) results.get(i));
                    users.add(user);
                }
                return users;
            }
        } catch (DbException e) {
            Logger.error(e);
        }
        return null;
    }

    public Pair<List<UserInfo>, Map<Long, SearchInfo>> searchUsersWithPairs(String query, int searchOffset, int pageSize) {
        try {
            SqlInfo sqlInfo = null;
            // Longer queries of digits and dashes are treated as phone numbers
            boolean numberic = false;
            if (query.length() > 4) {
                numberic = DisplayUtils.isNumeric(query.replace("-", "0"));
            }
            String likeQuery = DisplayUtils.toLikeKeyword(query);
            String[] bindArgs = null;
            List results;
            if (!this.getOrgDb().tableIsExist("t_search")) {
                if (numberic) {
                    sqlInfo = new SqlInfo("select distinct(gid) from t_user where account like ? or chsName like ? or engName like ? or mobile like ? or phone like ? escape '\\' LIMIT "
                            + pageSize + " OFFSET "
                            + searchOffset, new Object[]{likeQuery, likeQuery, likeQuery, likeQuery, likeQuery});
                } else {
                    sqlInfo = new SqlInfo("select distinct(gid) from t_user where account like ? escape '\\' or chsName like ? escape '\\' or engName like ? escape '\\' LIMIT "
                            + pageSize + " OFFSET "
                            + searchOffset, new Object[]{likeQuery, likeQuery, likeQuery});
                }
                results = this.getOrgDb().findDbModelAll(sqlInfo);
                if ((results == null) || (results.isEmpty())) {
                    return null;
                } else {
                    Map<Long, SearchInfo> searchs = new HashMap<Long, SearchInfo>();
                    for (int i = 0; i < results.size(); i++) {
                        DbModel model = (DbModel) results.get(i);
                        if (!model.isEmpty("gid")) {
                            long gid = model.getLong("gid");
                            // Without t_search, each hit gets search type 2 and an empty matched
                            // value, because the query returns only gids.
                            SearchInfo info = new SearchInfo(gid, 2, "", query);
                            searchs.put(gid, info);
                        }
                    }
                    if (searchs.isEmpty()) {
                        return null;
                    }

                    // Users come from loadUsersByIds, which may fetch from the server, and are
                    // returned in that method's order, not the SQL order.
                    List<UserInfo> users = this.loadUsersByIds(new ArrayList(searchs.keySet()));
                    // 对手机号和分机号的搜索结果进行二次处理
                    if(numberic){
                        for (final UserInfo user : users) {
                            // Example: query "13800" found in a mobile "13800138000" sets type
                            // -100 and the display name as the value; a phone match sets -101
                            // instead.
                            if (user.getMobile() != null && user.getMobile().contains(query)) {
                                searchs.get(user.getGid()).setValue(HttpRequestHelper.toSearchValue(UIModel.getOrgDisplayName(user)));
                                searchs.get(user.getGid()).setStype(-100);
                            } else if (user.getPhone() != null && user.getPhone().contains(query)) {
                                searchs.get(user.getGid()).setValue(HttpRequestHelper.toSearchValue(UIModel.getOrgDisplayName(user)));
                                searchs.get(user.getGid()).setStype(-101);
                            }
                        }
                    }
                    return new Pair<>(users, searchs);
                }
            } else {
                // Order of the stype column: ascending for name modes 2 and 4, descending
                // otherwise.
                int orgNameMode = AppSessionManager.getAccountModel().getSettingModel().getOrgNameMode();
                String order = " desc";
                if (orgNameMode == 2 || orgNameMode == 4) {
                    order = " asc";
                }
                String sql;
                if (numberic) {
                    String likeKeyword = DisplayUtils.toLikeKeyword(query);
                    bindArgs = new String[]{likeKeyword, likeKeyword, likeKeyword};
                    sql = "select distinct(a.gid),a.stype,a.value  from t_search  as a " +
                            "JOIN t_user AS b  ON a.gid = b.gid  WHERE a.value like ? or b.mobile like ? or b.phone like ? escape '\\' group by a.gid order by stype "
                            + order + " LIMIT " + pageSize + " OFFSET " + searchOffset;
                } else {
                    bindArgs = new String[]{DisplayUtils.toLikeKeyword(query)};
                    sql = "select distinct(a.gid),a.stype,a.value  from t_search  as a " +
                            "JOIN t_user AS b  ON a.gid = b.gid  WHERE a.value like ? escape '\\' group by a.gid order by stype "
                            + order + " LIMIT " + pageSize + " OFFSET " + searchOffset;
                }
                results = this.getOrgDb().findDbModelAll(this.getOrgDb().getDatabase().rawQuery(sql, bindArgs));

                if ((results == null) || (results.isEmpty())) {
                    return null;
                } else {

                    Map<Long, SearchInfo> searchs = new HashMap<Long, SearchInfo>();
                    for (int i = 0; i < results.size(); i++) {
                        DbModel model = (DbModel) results.get(i);
                        if (!model.isEmpty("gid")) {
                            long gid = model.getLong("gid");
                            int stype = model.getInt("stype");
                            String value = model.getString("value");
                            SearchInfo info = new SearchInfo(gid, stype, value, query);
                            // Keeps the first row seen for each gid, so the SQL ordering decides
                            // which stype and value represent a user.
                            if (!searchs.containsKey(gid))
                                searchs.put(gid, info);
                        }
                    }
                    if (searchs.isEmpty()) {
                        return null;
                    }

                    // The map is built by loadUsersByIds, and the loop below reads it by each
                    // hit's gid.
                    LongSparseArray users = this.getUserMap(new ArrayList(searchs.keySet()), false);
                    List<SearchInfo> infos = new ArrayList(searchs.values());

                    // 对手机号和分机号的搜索结果进行二次处理
                    if (numberic) {
                        for (int i = 0; i < infos.size(); i++) {
                            UserInfo user = (UserInfo) users.get(infos.get(i).getGid());
                            if (user.getMobile() != null && user.getMobile().contains(query)) {
                                infos.get(i).setValue(HttpRequestHelper.toSearchValue(UIModel.getOrgDisplayName(user)));
                                infos.get(i).setStype(-100);
                            } else if (user.getPhone() != null && user.getPhone().contains(query)) {
                                infos.get(i).setValue(HttpRequestHelper.toSearchValue(UIModel.getOrgDisplayName(user)));
                                infos.get(i).setStype(-101);
                            }
                        }
                    }

                    // Results are sorted by SearchInfo's own ordering, and the user list is
                    // rebuilt in that order, each user added once; the returned map is still keyed
                    // by gid.
                    Collections.sort(infos);

                    List<UserInfo> users_ = new ArrayList<UserInfo>();
                    for (int i = 0; i < infos.size(); i++) {
                        UserInfo user = (UserInfo) users.get(infos.get(i).getGid());
                        if (!(users_.contains(user))) {
                            users_.add(user);
                        }
                    }
                    return new Pair<List<UserInfo>, Map<Long, SearchInfo>>(users_, searchs);
                }
            }
        } catch (DbException e) {
            Logger.error(e);
            return null;
        }

    }

    public List searchUsersByPhone(String query) {
        SqlInfo sqlInfo = null;
        try {
            // The SQL is chosen from two settings: whether phone numbers are hidden, and whether a
            // short-code config exists and is not hidden. A hidden phone column drops phone from
            // the match, and a visible short code adds shortCode. Mobile is matched in all four
            // cases.
            String phoneq = DisplayUtils.toSearchLikePattern(query);
            Boolean shortCode = false;
            if (YDApiClient.INSTANCE.getModelManager().getSettingModel().getShortCodeModifyConfig() != null) {
                shortCode = !YDApiClient.INSTANCE.getModelManager().getSettingModel().getShortCodeModifyConfig().isHide();
            }

            if (YDApiClient.INSTANCE.getModelManager().getSettingModel().getPhoneModifyConfig().isHide() == false && shortCode) {
                sqlInfo = new SqlInfo("select * from t_user where mobile like ? or phone like ? or shortCode like ? escape '\\' ",
                        new Object[]{phoneq, phoneq, phoneq});
            } else if (YDApiClient.INSTANCE.getModelManager().getSettingModel().getPhoneModifyConfig().isHide() == false && shortCode == false) {
                sqlInfo = new SqlInfo("select * from t_user where mobile like ? or phone like ? escape '\\' ", new Object[]{phoneq, phoneq});
            } else if (YDApiClient.INSTANCE.getModelManager().getSettingModel().getPhoneModifyConfig().isHide() == true && shortCode) {
                sqlInfo = new SqlInfo("select * from t_user where mobile like ? or shortCode like ? escape '\\' ", new Object[]{phoneq, phoneq});
            } else {
                sqlInfo = new SqlInfo("select * from t_user where mobile like ? escape '\\' ", new Object[]{phoneq});
            }
            List results = this.getOrgDb().findDbModelAll(sqlInfo);
            if ((results != null) && (!results.isEmpty())) {
                List users = new ArrayList();
                for (int i = 0; i < results.size(); i++) {
                    DbModel dbModel = (DbModel) results.get(i);
                    String phoneNumber = "";
                    String mobileNumber = "";
                    String shortCodeNumber = "";

                    // SQL matches are filtered again on digits only. Example: a stored
                    // "138-0013-8000" becomes "13800138000", and a query "0013 8" becomes "00138",
                    // which it contains, so the row is kept. A row is kept when any of the three
                    // cleaned numbers contains the cleaned query.
                    if (!dbModel.isEmpty("phone")) {
                        phoneNumber = dbModel.getString("phone").replaceAll("\\D+", "");
                    }
                    if (!dbModel.isEmpty("mobile")) {
                        mobileNumber = dbModel.getString("mobile").replaceAll("\\D+", "");
                    }
                    if (!dbModel.isEmpty("shortCode")) {
                        shortCodeNumber = dbModel.getString("shortCode").replaceAll("\\D+", "");
                    }
                    query = query.replaceAll("\\D+", "");
                    if (shortCodeNumber.contains(query) || mobileNumber.contains(query) || phoneNumber.contains(query)) {
                        users.add(UserInfo.createByDbModel((DbModel) results.get(i)));
                    }
                }
                return users;
            }
        } catch (DbException e) {
            Logger.error(e);
        }
        return null;
    }

    public void saveDepts(int entId, List depts) throws DbException {
        // Null or empty input returns early. For another enterprise, departments go only into
        // extDeptCache under deptKey(entId, deptId).
        if ((depts == null) || (depts.size() <= 0)) {
            return;
        }
        if (entId != 0) {
            for (OrgDeptInfo oderDept : (List<OrgDeptInfo>) depts) {
                extDeptCache.put(deptKey(entId, oderDept.getDeptId()), oderDept);
            }
            return;
        }
        getOrgDb().createTableIfNotExist(OrgDeptInfo.class);
        OrgDeptInfo dept = null;
        for (int i = 0; i < depts.size(); i++) {
            dept = (OrgDeptInfo) depts.get(i);
            // A department with id -1000 is not written; every other department is inserted or
            // updated without opening its own transaction.
            if (-1000 != dept.getDeptId())
                getOrgDb().saveOrUpdateWithoutTransaction(dept);
        }
    }

    public String getSignature(long gid) {
        // A cache miss loads the value from the attachment database, which also caches it for the
        // next call; returns null when no signature is stored.
        KVInfo kv = (KVInfo) this.kvCache.get(gid);
        if (kv == null) {
            kv = loadSignature(gid);
        }
        return kv == null ? null : kv.getValue();
    }

    public void saveDeptUsers(int entId, List deptUsers) throws DbException {
        if ((deptUsers == null) || (deptUsers.size() <= 0)) {
            return;
        }
        if (entId != 0) {
            // For another enterprise, memberships are grouped per gid in memory. An entry with the
            // same deptId and gid replaces the old one in place; otherwise it is appended.
            LongSparseArray arrays = (LongSparseArray) deptUserArrays.get(entId);
            if (arrays == null) {
                arrays = new LongSparseArray();
                deptUserArrays.put(entId, arrays);
            }
            for (OrgDeptUserInfo du : (List<OrgDeptUserInfo>) deptUsers) {
                long gid = du.getGid();
                List dus = (List) arrays.get(gid);
                if (dus == null) {
                    dus = new ArrayList();
                    arrays.put(gid, dus);
                }
                boolean found = false;
                for (int i = 0; i < dus.size(); i++) {
                    OrgDeptUserInfo dui = (OrgDeptUserInfo) dus.get(i);
                    if (Objects.equals(dui.getDeptId(), du.getDeptId()) && Objects.equals(dui.getGid(), du.getGid())) {
                        found = true;
                        dus.set(i, du);
                        break;
                    }
                }
                if (!found) {
                    dus.add(du);
                }
            }
            return;
        }
        // The composite primary key on deptId and gid lets INSERT OR REPLACE overwrite an existing
        // membership instead of adding a duplicate row.
        getOrgDb().execNonQuery("CREATE TABLE if not exists 't_deptuser' ('deptId'  INTEGER NOT NULL,'gid'  INTEGER NOT NULL,'position'  TEXT NOT NULL,'posWeight'  INTEGER NOT NULL,'sortId'  INTEGER NOT NULL, PRIMARY KEY ('deptId' , 'gid' ));");
        for (int i = 0; i < deptUsers.size(); i++) {
            OrgDeptUserInfo deptUser = (OrgDeptUserInfo) deptUsers.get(i);
            Object[] bindArgs = {deptUser.getDeptId(), deptUser.getGid(), deptUser.getPosition(), deptUser.getPosWeight(), deptUser.getSortId()};
            SqlInfo sqlInfo = new SqlInfo("INSERT OR REPLACE INTO 't_deptuser' VALUES(?,?,?,?,?);", bindArgs);
            getOrgDb().execNonQuery(sqlInfo);
        }
    }


    public KVInfo loadSignature(long gid) {
        // Looks up the signature by name and gid key and caches it; a null result is ignored by
        // cacheKv.
        KVInfo kv = this.sdk.getAttachmentDatabase().findByNameAndKey("signature", String.valueOf(gid));
        cacheKv(kv);
        return kv;
    }

    public void saveOrgDbVersion(long version) {
        // Read back by getOrgDbVersion to build the file name. switchOrgDb saves it only after the
        // new file has opened successfully.
        this.sdk.getPrefStore().putObject("kOrgDbDownloadVersion", version);
    }

    public UserInfo getUser(long gid, boolean sync) {
        List gids = new ArrayList(1);
        gids.add(Long.valueOf(gid));
        List users = loadUsers(gids, sync);
        // loadUsers returns one entry per requested gid, so index 0 always exists. With sync
        // false, it may still be a placeholder when this method returns.
        return (UserInfo) users.get(0);
    }

    public void saveUserEntries(int entId, List userEntries) throws DbException {
        if ((userEntries == null) || (userEntries.size() <= 0)) {
            return;
        }
        // For another enterprise, users go into otherEntUsers only. Otherwise t_user is created if
        // needed and each user is inserted or updated without opening its own transaction, as
        // saveOrgData requires.
        if (entId != 0) {
            for (UserInfo user : (List<UserInfo>) userEntries) {
                otherEntUsers.put(user.getGid(), user);
            }
            return;
        }
        getOrgDb().createTableIfNotExist(UserInfo.class);
        UserInfo user = null;
        for (int i = 0; i < userEntries.size(); i++) {
            user = (UserInfo) userEntries.get(i);
            getOrgDb().saveOrUpdateWithoutTransaction(user);
        }
    }

}
