/*
 * Encrypts the app's SQLite databases by copying each one into a new keyed database and moving
 * that copy into the old file's place. encryptAllDatabases walks FileUtils.DB_PATH on the global
 * executor and parses buin and user ids from each .db path to get its key. It then calls
 * encryptDatabase, which runs migrateDatabase as a task on a shared serial executor and reads the
 * result back. isNeededToEncrypt and encryptAllDatabases share the app-state "db upgraded" flag,
 * and once either marks it, isNeededToEncrypt stops scanning.
 */
package im.xinda.youdu.sdk.utils;

import android.util.Pair;

import androidx.annotation.Keep;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskExecutor;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;

public class DBMigrationModel {
    /**
     * A single serial executor shared by every encryptDatabase call, so migrations posted here run
     * one after another.
     */
    public static TaskExecutor encryptionExecutor = TaskManager.createSerialExecutor("encryptionTaskExecutor");

    /**
     * Returns true only if the export, the version read and the detach all succeed. On success the
     * old file is deleted and the keyed copy at dest/destName takes its path, by rename or else by
     * copy. The temporary dest file is then deleted whatever the outcome.
     */
    public static boolean migrateDatabase(String oldDBPath, String dest, String destName, String key) {
        String destPath = dest + "/" + destName;
        // Opens the new keyed target database, which the export below fills as "main".
        SQLiteDatabase database = DbUtils.createDatabaseWithDeleteOld(dest, destName, key);
        boolean result = false;
        long start = System.currentTimeMillis();

        try {
            if (Logger.DEBUG) {
                Logger.debug("DBMigrationModel attach " + oldDBPath + " start at:" + start);
            }
            // The old path is escaped and quoted with sqlEscapeString, so quotes inside the path
            // cannot break the statement.
            database.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(oldDBPath)));
            database.beginTransaction();
            // The export (sqlcipher_export's work) copies the schema and rows from old into main,
            // which is the new keyed database.
            try {
                DbUtils.export(database, "main", "old");
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // The user_version is read before DETACH because "old" can no longer be queried
            // afterwards. It is then set on the new file so that file reports the same version as
            // the one it replaces.
            int oldDBVersion = (int) DatabaseUtils.longForQuery(database, "PRAGMA old.user_version;", null);
            database.execSQL("DETACH DATABASE old;");
            database.setVersion(oldDBVersion);
            result = true;
        } catch (Exception e) {
            Logger.error("export data encounter error");
            Logger.error(e);
        } finally {
            database.close();
        }

        if (Logger.DEBUG) {
            Logger.debug("DBMigrationModel detach " + oldDBPath + " end at" + System.currentTimeMillis());
            Logger.debug("DBMigrationModel encrypt takes " + (System.currentTimeMillis() - start));
        }

        // The old file is touched only after a full export. On failure it stays as it was and only
        // the temporary file is removed.
        if (result) {
            //删除数据库
            FileUtils.deleteFile(oldDBPath);

            //将新生成的加密加密，修改名称的数据库文件还原成旧数据库文件名
            if (!FileUtils.renameTo(destPath, oldDBPath)) {
                // Falls back to copying when the rename fails; the temporary file is deleted just
                // below either way.
                FileUtils.copy(destPath, oldDBPath);
            }
        }

        //删除新生成的临时数据库
        FileUtils.deleteFile(destPath);

        return result;
    }

    /**
     * Encrypts dir/filename in place with key by wrapping migrateDatabase in an OperationTask on
     * encryptionExecutor and reading its value through task.get(). A missing file or a null result
     * counts as false.
     */
    public static boolean encryptDatabase(final String dir, final String filename, final String key) {
        OperationTask task = new OperationTask(
                new YDCallable() {
                    @Override
                    public Boolean call() {
                        java.io.File file = new java.io.File(dir, filename);
                        boolean result = false;
                        if (file.exists()) {
                            // The temporary target sits beside the original as "encrypted" +
                            // filename, e.g. chat.db becomes encryptedchat.db in the same dir.
                            result = migrateDatabase(file.getPath(), dir, "encrypted" + filename, key);
                        }

                        return result;
                    }
                }
        );

        encryptionExecutor.post(task);
        Boolean result = (Boolean) task.get();

        boolean migrateOK = result != null && result;

        Logger.info("encrypt database " + filename + ", result:" + migrateOK);

        return migrateOK;
    }

    /**
     * Extracts ids from a path shaped like /buin_<n>_user_<m>/. For example,
     * /x/buin_12_user_345/msg.db gives startBuin 2 and "_user_" at 10, so startUser becomes 16.
     * The substring is then "345/msg.db" with endUser 3, so buin parses "12" and user parses
     * "345". The method returns null if either marker or the slash after the user id is missing,
     * or if a number fails to parse.
     */
    public static Pair parseBuinAndUser(String path) {
        try {
            int buin = -1, user = -1;
            int startBuin = path.indexOf("/buin_");
            int startUser = path.indexOf("_user_");
            if (startBuin != -1 && startUser != -1) {
                startUser = startUser + "_user_".length();
                String substring = path.substring(startUser);
                int endUser = substring.indexOf("/");
                if (endUser != -1) {
                    startBuin = startBuin + "/buin_".length();
                    // Subtracting the marker length undoes the shift above, so the buin text ends
                    // where "_user_" begins.
                    buin = Integer.parseInt(path.substring(startBuin, startUser - "_user_".length()));
                    // endUser is relative to the substring, so it is offset by startUser.
                    user = Integer.parseInt(path.substring(startUser, startUser + endUser));

                    return new Pair(buin, user);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Recursively counts files ending in .db, in any letter case, under path and calls callback
     * for each as it is found. A path that listFiles cannot read yields 0.
     */
    private static int scanDatabases(java.io.File path, TaskCallback callback) {
        java.io.File[] files = path.listFiles();
        if (files == null) {
            return 0;
        }
        int dbCount = 0;
        java.io.File file;
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            if (file.isDirectory()) {
                dbCount += scanDatabases(file, callback);
            } else if (file.isFile()) {
                if (".db".equalsIgnoreCase(FileUtils.getSuffix(file.getName()))) {
                    dbCount++;
                    if (callback != null) {
                        callback.onFinished(file);
                    }
                }
            }
        }

        return dbCount;
    }

    /**
     * Encrypts every .db file whose path yields buin and user ids, one at a time on the global
     * executor, and then sets the upgraded flag. Files whose path does not parse are counted but
     * left as they are. callback gets true on the main executor whatever each encryption returned.
     */
    public static void encryptAllDatabases(final TaskCallback<Boolean> callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                int dbSize = scanDatabases(new java.io.File(FileUtils.DB_PATH), new TaskCallback<java.io.File>() {
                    @Override
                    public void onFinished(java.io.File file) {
                        Pair pair = parseBuinAndUser(file.getPath());
                        if (pair != null) {
                            int buin = (int) pair.first;
                            int user = (int) pair.second;
                            String fileName = file.getName();
                            String path = file.getParent();
                            encryptDatabase(path, fileName, DbUtils.DaoConfig.getKey(buin, user));
                        }
                    }
                });
                Logger.info("scanDbsAndEncrypt size:" + dbSize);
                // Set after the scan, so later isNeededToEncrypt calls return false without
                // scanning.
                AppSessionManager.getAccountModel().getDataManager().getAppStateCache().markDbUpgraded();

                if (callback != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            callback.onFinished(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when the upgraded flag is unset and at least one .db file exists under
     * DB_PATH. If none is found, or the scan throws, it marks the flag itself so later calls skip
     * the scan.
     */
    @Keep
    public static boolean isNeededToEncrypt() {
        if (AppSessionManager.getAccountModel().getDataManager().getAppStateCache().isDbUpgraded()) {
            return false;
        }

        try {
            int size = scanDatabases(new java.io.File(FileUtils.DB_PATH), null);
            if (size != 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        AppSessionManager.getAccountModel().getDataManager().getAppStateCache().markDbUpgraded();
        return false;
    }
}
