package records

import androidx.room.Room
import im.xinda.youdu.sdk.datastructure.tables.PhbCheckRecord
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.room.antifraud.AntiFraudDatabase

/**
 * The days already scanned for prohibited words, kept in the anti-fraud Room database.
 */
object PhbCheckRecordStore {
    private val dao by lazy {
        Room.databaseBuilder(YDApiClient.context, AntiFraudDatabase::class.java, "anti_fraud_database")
            .build().getPhbCheckRecordDAO()
    }

    fun queryRecords(batches: List<String>, buin: Long): List<PhbCheckRecord> = dao.queryByBatches(batches, buin)

    fun saveRecords(vararg records: PhbCheckRecord) = dao.insert(*records)
}
