package im.xinda.youdu.sdk.datastructure.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One checked time span of a check batch.
 */
@Entity
data class PhbCheckRecord(
    val batch: String,
    val buin: Long,
    @ColumnInfo(name = "start_time_mills") val startTimeMills: Long,
    @ColumnInfo(name = "end_time_mills") val endTimeMills: Long
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
