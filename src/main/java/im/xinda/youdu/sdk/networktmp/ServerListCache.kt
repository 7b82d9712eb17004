package im.xinda.youdu.sdk.networktmp

import im.xinda.youdu.sdk.item.ServerList

/**
 * The server list last fetched by RetrofitProvider.fetchServerList, by service name, for
 * HostRoutingInterceptor.
 */
class ServerListCache private constructor() {

    @Volatile
    private var servers: Map<String, ServerList.Server> = emptyMap()

    fun updateServerList(serverList: ServerList) {
        servers = serverList.list.associateBy { it.name }
    }

    fun findNode(serviceName: String): ServerList.Server.Node? = servers[serviceName]?.nodes?.firstOrNull()

    companion object {
        private val instance = ServerListCache()

        @JvmStatic
        fun getInstance(): ServerListCache = instance
    }
}
