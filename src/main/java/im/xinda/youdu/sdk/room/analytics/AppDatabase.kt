/*
 * Defines the Room database for VoIPAnalytics rows at schema version 2, with an automatic
 * migration from version 1, and hands out one shared instance.
 */
package im.xinda.youdu.sdk.room.analytics

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import im.xinda.youdu.sdk.datastructure.tables.VoIPAnalytics

@Database(
    entities = [VoIPAnalytics::class],
    version = 2,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),
    ]
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getVoIPAnalyticsDao(): VoIPAnalyticsDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // The volatile field lets callers skip the lock once the database exists. The re-check
            // inside the lock stops two threads that both saw null from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "voip_analytics_database"
                ).fallbackToDestructiveMigration().build()
                INSTANCE = instance
                instance
            }
        }
    }
}
