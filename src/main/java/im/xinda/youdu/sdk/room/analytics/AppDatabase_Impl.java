/*
 * Implements the Room database that holds the voip_analytics table at schema version 2.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and validates the
 * schema. clearAllTables empties the table, and getVoIPAnalyticsDao lazily hands out a single DAO
 * bound to this database. An existing version 1 file reaches version 2 through the migration
 * returned by getAutoMigrations, after which onValidateSchema compares the table on disk with the
 * expected shape. The identity hash stored in room_master_table must equal the one given to
 * RoomOpenHelper, or Room refuses to open the file.
 */
package im.xinda.youdu.sdk.room.analytics;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import voip.VoIPAnalyticsDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked read in getVoIPAnalyticsDao sees a fully constructed DAO once
     * another thread has published it.
     */
    private volatile VoIPAnalyticsDao analyticsDao;

    @Override
    public VoIPAnalyticsDao getVoIPAnalyticsDao() {
        VoIPAnalyticsDao voIPAnalyticsDao;
        // Fast path: once the DAO exists it is returned without taking the lock.
        if (this.analyticsDao != null) {
            return this.analyticsDao;
        }
        synchronized (this) {
            // The second null check inside the lock means two threads that both missed the fast
            // path still create only one VoIPAnalyticsDaoImpl.
            if (this.analyticsDao == null) {
                this.analyticsDao = new VoIPAnalyticsDaoImpl(this);
            }
            voIPAnalyticsDao = this.analyticsDao;
        }
        return voIPAnalyticsDao;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room throws if this runs on the main thread, because the delete, checkpoint and VACUUM
        // below all block.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The delete runs inside a transaction, so either every row goes or, on failure, none
            // do.
            writableDatabase.execSQL("DELETE FROM `voip_analytics`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes the deleted pages back into
            // the main file; the cursor is closed at once because only the side effect matters.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If a caller's outer transaction is still
            // open, endTransaction only closed the nested level, so the vacuum is skipped.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Only voip_analytics is observed. The two empty maps mean there are no shadow tables and
        // no views to map.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "voip_analytics");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 passed to the delegate is the schema version that RoomOpenHelper compares with the
        // file's stored version to choose between creating and migrating.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // connect_count has DEFAULT 0 here, as it does in the migration, so fresh and
                // migrated databases both pass validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `voip_analytics` (`buin` INTEGER NOT NULL, `gid` INTEGER NOT NULL, `invite_count` INTEGER NOT NULL, `agree_count` INTEGER NOT NULL, `connect_count` INTEGER NOT NULL DEFAULT 0, `time_mills` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // The unique index allows at most one row for each (buin, gid) pair.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_voip_analytics_buin_gid` ON `voip_analytics` (`buin`, `gid`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is where Room keeps the schema identity hash, which it compares with the
                // first hash given to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '24ad08136b0d60897aeeedf3062d02a7')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `voip_analytics`");
                // This runs on a destructive migration. Registered callbacks are told only after
                // the table has been dropped.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < AppDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < AppDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored before the invalidation tracker is initialised and
                // callbacks run, so both work against this connection.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < AppDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before migrations alter tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsVoipAnalytics = new HashMap<>(7);
                // Column arguments are name, type affinity, not-null flag, primary-key position (0
                // means not part of the key), default value and how it was created; id below has
                // position 1.
                _columnsVoipAnalytics.put("buin", new TableInfo.Column("buin", "INTEGER", true, 0, null, 1));
                _columnsVoipAnalytics.put("gid", new TableInfo.Column("gid", "INTEGER", true, 0, null, 1));
                _columnsVoipAnalytics.put("invite_count", new TableInfo.Column("invite_count", "INTEGER", true, 0, null, 1));
                _columnsVoipAnalytics.put("agree_count", new TableInfo.Column("agree_count", "INTEGER", true, 0, null, 1));
                // The expected default "0" must match DEFAULT 0 in the CREATE statements, or the
                // comparison below fails.
                _columnsVoipAnalytics.put("connect_count", new TableInfo.Column("connect_count", "INTEGER", true, 0, "0", 1));
                _columnsVoipAnalytics.put("time_mills", new TableInfo.Column("time_mills", "INTEGER", true, 0, null, 1));
                _columnsVoipAnalytics.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysVoipAnalytics = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesVoipAnalytics = new HashSet<>(1);
                _indicesVoipAnalytics.add(new TableInfo.Index("index_voip_analytics_buin_gid", true, Arrays.asList("buin", "gid"), Arrays.asList("ASC", "ASC")));
                TableInfo _infoVoipAnalytics = new TableInfo("voip_analytics", _columnsVoipAnalytics, _foreignKeysVoipAnalytics, _indicesVoipAnalytics);
                TableInfo _existingVoipAnalytics = TableInfo.read(_db, "voip_analytics");
                // Any difference in columns, foreign keys or indices gives an invalid result, and
                // Room reports it with the expected and found table descriptions.
                if (!_infoVoipAnalytics.equals(_existingVoipAnalytics)) {
                    return new RoomOpenHelper.ValidationResult(false, "voip_analytics(im.xinda.youdu.sdk.datastructure.tables.VoIPAnalytics).\n Expected:\n" + _infoVoipAnalytics + "\n Found:\n" + _existingVoipAnalytics);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "24ad08136b0d60897aeeedf3062d02a7", "88823ca50d4738d85d8b4ed34e3eebb4");
        // Uses the context and file name from the Room configuration, and routes SQLite lifecycle
        // events to the helper built above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        List<Migration> _autoMigrations = new ArrayList<>();
        // The only migration offered; it upgrades a version 1 file to version 2.
        _autoMigrations.add(new VoIPAnalyticsMigration1To2());
        return _autoMigrations;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration spec classes are required.
        HashSet hashSet = new HashSet();
        return hashSet;
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Type converter classes the DAO needs, as its implementation reports them.
        _typeConvertersMap.put(VoIPAnalyticsDao.class, VoIPAnalyticsDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
