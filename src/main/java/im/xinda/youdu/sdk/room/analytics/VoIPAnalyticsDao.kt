/*
 * Inserts VoIPAnalytics rows, replacing any row with a conflicting key and returning the row id,
 * and looks up the row that matches both buin and gid, or null.
 */
package im.xinda.youdu.sdk.room.analytics

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import im.xinda.youdu.sdk.datastructure.tables.VoIPAnalytics

@Dao
interface VoIPAnalyticsDao {
    @Insert(onConflict = androidx.room.OnConflictStrategy.REPLACE)
    suspend fun insertAnalytics(analytics: VoIPAnalytics): Long

    @Query(value = "SELECT * FROM voip_analytics WHERE buin =:buin AND gid =:gid")
    suspend fun loadByBuinAndGid(buin: Int, gid: Long): VoIPAnalytics?
}
