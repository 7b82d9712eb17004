/*
 * Fetches the server list for the current login and caches it. The login model's server setting
 * and login type choose the route. With type 0 and an empty or "0" buin, it queries the configured
 * host directly. With type 0 and any other buin, it first resolves the buin to nodes and tries
 * them in order. Any other type asks a separate query service by buin. Only a successful
 * response's non-null body is saved to ServerCache and returned.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.ServerList
import im.xinda.youdu.sdk.item.BUINDnsResponse
import im.xinda.youdu.sdk.item.ServerInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.network.apiservice.FixDomainService
import im.xinda.youdu.sdk.network.apiservice.ServerQueryApiService
import retrofit2.Response
import server.ServerCache

object ServerAddressFetcher {
    /**
     * Returns null when buin is null or the response has no body; exceptions from the request
     * reach the caller.
     */
    suspend fun getDnsInfoByBuin(buin: String?): BUINDnsResponse? {
        if (buin == null) {
            return null
        }
        val response: Response<BUINDnsResponse?> = fixDomainService.queryDNSInfoByBuin(buin)
        return response.body()
    }

    /**
     * Any Exception thrown while fetching, including one from the plain HTTP retry, is logged and
     * becomes null.
     */
    suspend fun queryServerListSafe(): ServerList? {
        return try {
            fetchServerListInternal()
        } catch (e: Exception) {
            Logger.error("queryServerList error: $e")
            null
        }
    }

    private suspend fun fetchServerListInternal(): ServerList? {
        val serverSetting: ServerInfo = YDLoginModel.getInstance().getServerSetting()
        var response: Response<*>? = null
        val buin = serverSetting.buin
        if (YDLoginModel.getInstance().getLoginType() == 0) {
            if (buin.isEmpty() || buin == "0") {
                // Falls back to plain HTTP when the HTTPS request fails.
                response = try {
                    fixDomainService.queryServerList(
                        "https://" + serverSetting.server + ":" + serverSetting.port
                                + "/v3/api/jgdns/service.query"
                    )
                } catch (e: Exception) {
                    fixDomainService.queryServerList(
                        "http://" + serverSetting.server + ":" + serverSetting.port
                                + "/v3/api/jgdns/service.query"
                    )
                }
            } else {
                val nodeResponse: Response<BUINDnsResponse?> = fixDomainService.queryDNSInfoByBuin(buin)
                val nodes = nodeResponse.body()
                // Nodes are tried in the order returned, and one lacking a host or port is
                // skipped. With no usable node, response stays null and the fetch returns null.
                for (node in nodes?.nodes.orEmpty()) {
                    val host = node?.host ?: continue
                    val port = node.port ?: continue
                    // Only a thrown exception triggers the HTTP retry; an HTTPS reply with an
                    // error status is kept.
                    val serverResponse = try {
                        fixDomainService.queryServerList("https://" + host + ":" + port
                                + "/v3/api/jgdns/service.query")
                    } catch (e: Exception) {
                        fixDomainService.queryServerList("http://" + host + ":" + port
                                + "/v3/api/jgdns/service.query")
                    }
                    // The last node's response is kept even when its server list is empty.
                    response = serverResponse
                    val servers = serverResponse?.body()?.list
                    if (!servers.isNullOrEmpty()) {
                        break
                    }
                }
            }
        } else {
            response = serverQueryApiService.queryServerList(buin)
        }

        // A non-2xx status returns null and leaves the cache untouched.
        if (response == null || !response.isSuccessful) {
            return null
        }
        val body = response.body() as ServerList?
        if (body != null) {
            serverListStore.saveServerList(body)
        }
        return body
    }

    private val serverQueryApiService: ServerQueryApiService = ServerQueryApiService.getService()
    private val fixDomainService: FixDomainService = FixDomainService.getService()
    private val serverListStore = ServerCache
}
