/*
 * Keeps an in-memory map from server name to server. A coroutine on the IO dispatcher fills it
 * when the object is first used, by collecting the repository's server-list flow. Saving writes
 * only to the repository, and the map changes when the flow emits.
 */
package server

import im.xinda.youdu.sdk.entity.ServerList
import im.xinda.youdu.sdk.repository.ConfigRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 服务器缓存
 */
object ServerCache {

    /**
     * Volatile so that a map written by the IO coroutine is visible to callers on other threads.
     */
    @Volatile
    private var cachedServers: Map<String, ServerList.Server>? = null

    private val repository = ConfigRepository

    init {
        CoroutineScope(Dispatchers.IO).launch {
            collectServers()
        }
    }

    internal suspend fun resetServerList() {
        cachedServers = null
        repository.saveServerList(
            ServerList(-1, emptyList(), ServerList.Status(-1, ""))
        )
    }

    internal fun getNode(serverName: String): ServerList.Server.Node? {
        // If the server or its nodes are missing, the result is null. An empty nodes list throws
        // NoSuchElementException.
        return cachedServers?.get(serverName)?.nodes?.first()
    }

    internal suspend fun saveServerList(serverList: ServerList) {
        repository.saveServerList(serverList)
    }

    private suspend fun collectServers() {
        repository.getServerList().collect(ServerListCollector)
    }

    private object ServerListCollector : FlowCollector<ServerList?> {
        override suspend fun emit(value: ServerList?) {
            updateServerMap(value)
        }

        suspend fun updateServerMap(list: ServerList?) {
            // A null emission keeps the previous map.
            if (list != null) {
                // A null list sets the cache to null. With duplicate names, the last server wins.
                cachedServers = list.list?.associateBy { server -> server.name }
            }
        }
    }
}
