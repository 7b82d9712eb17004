package voip

import im.xinda.youdu.sdk.datastructure.tables.VoIPAnalytics
import im.xinda.youdu.sdk.room.analytics.VoIPAnalyticsDao
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * VoIP 分析数据仓库。
 * 同一 (buin, gid) 的读改写在互斥锁内串行执行，避免并发 read-modify-write 交错。
 */
internal class VoIPAnalyticsRepository(private val dao: VoIPAnalyticsDao) {

    /**
     * Holds one mutex per (buin, gid). Entries are never removed.
     */
    private val mutexes = ConcurrentHashMap<Pair<Int, Long>, Mutex>()

    /**
     * If two callers race, getOrPut on a ConcurrentMap hands both the mutex that was stored.
     */
    private fun getMutex(buin: Int, gid: Long): Mutex = mutexes.getOrPut(Pair(buin, gid)) { Mutex() }

    /**
     * 在 (buin, gid) 对应的互斥锁内执行 update。
     *
     * 仓库在锁内先读，未找到时用 buin、gid 与零值构造实例传入 update。
     * 若更新后的值与读到的原值不同（按 equals 比较），则写入。
     *
     * @param buin chat buin
     * @param gid chat gid
     * @param update 在锁内执行的读改写函数，入参为已加载或基于默认值构造的实例
     */
    suspend fun runLocked(
        buin: Int,
        gid: Long,
        update: suspend (VoIPAnalytics) -> VoIPAnalytics,
    ) {
        val mutex = getMutex(buin, gid)
        // The Mutex is not reentrant, so calling runLocked for the same pair from inside update
        // suspends forever.
        mutex.withLock {
            val current = dao.loadByBuinAndGid(buin, gid) ?: VoIPAnalytics(buin, gid, 0, 0, 0, 0L)
            val updated = update(current)
            // If update returns the zero default unchanged, no row is written for a pair that has
            // none.
            if (current != updated) {
                dao.insertAnalytics(updated)
            }
        }
    }
}
