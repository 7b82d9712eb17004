/*
 * Declares a Retrofit endpoint that posts a BlacklistRequest and suspends until the decoded
 * BlacklistResponse arrives.
 */
package im.xinda.youdu.sdk.networktmp

import im.xinda.youdu.sdk.item.BlacklistRequest
import im.xinda.youdu.sdk.item.BlacklistResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface APIService {
    @POST("v4/api/version/check.1")
    suspend fun queryInBlacklist(@Body request: BlacklistRequest): BlacklistResponse

    companion object {
        private val service: Lazy<APIService> = lazy {
            // Built once on the first getService call; passing false leaves out host routing, so
            // requests keep this fixed base URL.
            RetrofitProvider.createRetrofit(RetrofitProvider.createOkHttpClient(false), "https://api.vendor.example/")
                .create(APIService::class.java)
        }
        fun getService(): APIService = service.value
    }
}
