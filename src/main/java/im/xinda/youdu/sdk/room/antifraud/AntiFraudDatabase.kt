/*
 * Room database holding only PhbCheckRecord rows at schema version 1, reached through
 * getPhbCheckRecordDAO.
 */
package im.xinda.youdu.sdk.room.antifraud

import androidx.room.Database
import androidx.room.RoomDatabase

import im.xinda.youdu.sdk.datastructure.tables.PhbCheckRecord

@Database(entities = [PhbCheckRecord::class],
	version = 1,
	exportSchema = false)
abstract class AntiFraudDatabase : RoomDatabase() {
	abstract fun getPhbCheckRecordDAO(): PhbCheckRecordDAO
}
