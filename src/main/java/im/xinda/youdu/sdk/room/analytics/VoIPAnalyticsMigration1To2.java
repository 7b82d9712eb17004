/*
 * Upgrades voip_analytics from schema version 1 to 2 by rebuilding the table with a connect_count
 * column that defaults to 0. Old rows are copied into a new table, the old table is dropped, the
 * copy is renamed, and the unique (buin, gid) index is recreated because dropping the table
 * removed it.
 */
package im.xinda.youdu.sdk.room.analytics;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class VoIPAnalyticsMigration1To2 extends Migration {
    public VoIPAnalyticsMigration1To2() {
        super(1, 2);
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_voip_analytics` (`buin` INTEGER NOT NULL, `gid` INTEGER NOT NULL, `invite_count` INTEGER NOT NULL, `agree_count` INTEGER NOT NULL, `connect_count` INTEGER NOT NULL DEFAULT 0, `time_mills` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // connect_count is left out of the column list, so each copied row gets the default 0,
        // while ids are kept unchanged.
        database.execSQL("INSERT INTO `_new_voip_analytics` (`buin`,`gid`,`invite_count`,`agree_count`,`time_mills`,`id`) SELECT `buin`,`gid`,`invite_count`,`agree_count`,`time_mills`,`id` FROM `voip_analytics`");
        database.execSQL("DROP TABLE `voip_analytics`");
        database.execSQL("ALTER TABLE `_new_voip_analytics` RENAME TO `voip_analytics`");
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_voip_analytics_buin_gid` ON `voip_analytics` (`buin`, `gid`)");
    }
}
