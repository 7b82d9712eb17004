/*
 * Declares a Retrofit GET that fetches the server list for a buin and returns the raw Response, so
 * callers can check its status before reading the body.
 */
package im.xinda.youdu.sdk.networktmp

import im.xinda.youdu.sdk.item.ServerList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface DNSService {
    /**
     * 查询服务信息
     * @param buin 客户标识码
     * @return 服务信息
     */
    @GET("v3/api/jgdns/service.query")
    suspend fun queryServerList(
        @Query("buin") buin: String
    ): Response<ServerList>

    companion object {
        private val service: Lazy<DNSService> = lazy {
            // Uses the default client, which has host routing, and is built once on first use.
            RetrofitProvider.createRetrofit()
                .create(DNSService::class.java)
        }
        fun getService(): DNSService = service.value
    }
}
