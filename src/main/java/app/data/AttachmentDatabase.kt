/*
 * Keeps KVInfo records, each addressed by a name and a key, in a database file named
 * attachment.db. Its schema version, upgrade listener and table-created listener come from
 * AttachmentDb. Each public method opens the database through openDb, catches DbException, logs
 * it, and reports the failure as false or null instead of throwing. Writes go through saveAll,
 * which runs saveKvInfos in one transaction. For each record, saveKvInfos first looks up a row
 * with the same name and key and takes its id, so a repeated pair updates that row rather than
 * adding another.
 */
package app.data

import im.xinda.youdu.sdk.datastructure.tables.KVInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.xutils.DbUtils
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.WhereBuilder
import im.xinda.youdu.sdk.lib.xutils.exception.DbException

class AttachmentDatabase(dataManager: AccountDataManager, databaseDir: String) : DatabaseHolder(dataManager, databaseDir) {
    companion object {
        /**
         * Creates the KVInfo table and a unique index on (name, key). Any exception, including one
         * from the index statement, is only logged, so this call never throws.
         */
        fun createSchema(db: DbUtils) {
            try {
                db.createTableIfNotExist(KVInfo::class.java)
                db.database.execSQL("CREATE UNIQUE INDEX t_kv_info_index ON t_kv_info (name, key);")
            } catch (ex: Exception) {
                Logger.error(ex.toString())
            }
        }
    }

    override fun getDbFileName(): String = "attachment.db"
    override fun getUpgradeListener(): DbUtils.DbUpgradeListener = AttachmentDb.upgradeListener
    override fun getDbVersion(): Int = 7
    override fun getTableCreatedListener(): DbUtils.TableCreatedListener = AttachmentDb.tableCreatedListener

    /**
     * Removes every row matching both name and key. True means the delete ran without a
     * DbException, not that a row existed.
     */
    fun deleteByNameAndKey(name: String, key: String): Boolean {
        return try {
            val wb = WhereBuilder.b("name", "=", name).and("key", "=", key)
            openDb().delete(KVInfo::class.java, wb)
            true
        } catch (e: DbException) {
            Logger.error(e)
            false
        }
    }

    /**
     * Returns null when the query throws a DbException.
     */
    fun findAllByName(name: String): List<KVInfo>? {
        val selector = Selector.from(KVInfo::class.java).where("name", "=", name)
        return try {
            openDb().findAll(selector)
        } catch (e: DbException) {
            Logger.error(e)
            null
        }
    }

    fun findByNameAndKey(name: String, key: String): KVInfo? {
        // limit(1) keeps only the first match; a database error and a missing row both give null.
        val selector = Selector.from(KVInfo::class.java).where("name", "=", name).and("key", "=", key).limit(1)
        var list: List<KVInfo>? = null
        try {
            list = openDb().findAll(selector)
        } catch (e: DbException) {
            Logger.error(e)
        }

        var kvInfo: KVInfo? = null
        if (list != null && list.isNotEmpty()) {
            kvInfo = list[0]
        }
        return kvInfo
    }

    fun save(kvInfo: KVInfo): Boolean {
        val list = ArrayList<KVInfo>(1)
        list.add(kvInfo)
        return saveAll(list)
    }

    fun saveAll(list: List<KVInfo>?): Boolean {
        // A null or empty list writes nothing and counts as success.
        if (list == null || list.isEmpty()) {
            return true
        }

        return try {
            openDb().executeInTransaction {
                saveKvInfos(list)
            }
            true
        } catch (e: DbException) {
            Logger.error(e)
            false
        }

    }

    // Reuses the id of an existing row with the same name and key so that it gets updated.
    private fun saveKvInfos(list: List<KVInfo>) {
        // Makes sure the table exists before the lookups below query it.
        openDb().createTableIfNotExist(KVInfo::class.java)
        for (kvInfo in list) {
            // Name and key must be non-null here, because the !! throws otherwise.
            val old = findByNameAndKey(kvInfo.name!!, kvInfo.key!!)
            if (old != null) {
                kvInfo.id = old.id
            }
            // Uses the variant without its own transaction because saveAll already wraps this loop
            // in executeInTransaction.
            openDb().saveOrUpdateWithoutTransaction(kvInfo)
        }
    }
}
