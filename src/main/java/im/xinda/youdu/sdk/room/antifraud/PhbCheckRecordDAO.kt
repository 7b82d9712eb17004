/*
 * Room data access for PhbCheckRecord rows: bulk insert with replacement, and lookup by a list of
 * batches within one buin.
 */
package im.xinda.youdu.sdk.room.antifraud

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import im.xinda.youdu.sdk.datastructure.tables.PhbCheckRecord

@Dao
interface PhbCheckRecordDAO {

	/**
	 * A row clashing with an existing primary key overwrites the stored one.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	fun insert(vararg record: PhbCheckRecord)

	@Query("SELECT * FROM PhbCheckRecord where batch IN (:batchs) AND buin = :buin")
	fun queryByBatches(batchs: List<String>, buin: Long):List<PhbCheckRecord>
}
