/*
 * Gives each subclass one lazily created DbUtils handle for its own file, built from the account
 * info plus the file name, version, upgrade listener and table-created listener that the subclass
 * supplies. getDb and openDb share the cached handle, so whichever runs first decides how it was
 * opened: openDb passes the real version and upgrade listener, while getDb passes version 0 and
 * none.
 */
package app.data;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;

/**
 * 数据库持有器
 */
public abstract class DatabaseHolder {

    private AccountDataManager app;
    private String dbName;
    private DbUtils db;

    protected DatabaseHolder(AccountDataManager app, String dbName) {
        this.dbName = dbName;
        this.app = app;
    }

    protected final DbUtils getDb() {
        if (this.db == null) {
            this.db = DbUtils.create(YDApiClient.INSTANCE.getContext(), this.dbName, getDbFileName(), 0, app.getAccountInfo(), null)
                    .configAllowTransaction(true);
            this.db.getDaoConfig().setTableCreatedListener(getTableCreatedListener());
        }
        return this.db;
    }

    protected AccountDataManager getApp() {
        return app;
    }

    protected String getDbName() {
        return this.dbName;
    }

    protected abstract String getDbFileName();

    protected abstract DbUtils.DbUpgradeListener getUpgradeListener();

    protected abstract int getDbVersion();

    protected abstract DbUtils.TableCreatedListener getTableCreatedListener();

    /**
     * Opening through this path lets any pending version upgrade run on first open.
     */
    protected final DbUtils openDb() {
        if (this.db == null) {
            this.db = DbUtils.create(YDApiClient.INSTANCE.getContext(), this.dbName, getDbFileName(), getDbVersion(), app.getAccountInfo(), getUpgradeListener())
                    .configAllowTransaction(true);
            this.db.getDaoConfig().setTableCreatedListener(getTableCreatedListener());
        }
        return this.db;
    }

    /**
     * Opens the database now, with its version upgrades, so later reads and writes find it ready.
     */
    public void ensureLoaded() {
        openDb();
    }

    /**
     * True once either getDb or openDb has created the handle; nothing here clears it.
     */
    public boolean isDbOpen(){
        return this.db != null;
    }
}
