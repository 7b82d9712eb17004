/*
 * Declares one suspend GET that fetches the server list for a buin through
 * NetworkClients.googleApiRetrofit, returning Response so the caller can check the status code.
 */
package im.xinda.youdu.sdk.network.apiservice

import im.xinda.youdu.sdk.entity.ServerList
import app.network.NetworkClients
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ServerQueryApiService {
    /**
     * This is a relative path, so it is appended to the base URL's own path.
     */
    @GET("v3/api/jgdns/service.query")
    suspend fun queryServerList(@Query("buin") buin: String): Response<ServerList?>?

    companion object {
        fun getService(): ServerQueryApiService {
            return NetworkClients.googleApiRetrofit
                .create(ServerQueryApiService::class.java)
        }
    }
}
