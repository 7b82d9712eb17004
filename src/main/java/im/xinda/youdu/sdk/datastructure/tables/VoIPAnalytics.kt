package im.xinda.youdu.sdk.datastructure.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Call counters of one user, kept until they are reported.
 */
@Entity(tableName = "voip_analytics", indices = [Index(value = ["buin", "gid"], unique = true)])
data class VoIPAnalytics(
    val buin: Int,
    val gid: Long,
    @ColumnInfo(name = "invite_count") val inviteCount: Int,
    @ColumnInfo(name = "agree_count") val agreeCount: Int,
    @ColumnInfo(name = "connect_count", defaultValue = "0") val connectCount: Int,
    @ColumnInfo(name = "time_mills") val timeMills: Long
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
