/*
 * Declares endpoints on fixed hosts. All but one carry an absolute URL in the annotation, which
 * makes Retrofit ignore the base URL of the instance that builds the proxy, and queryServerList
 * takes its whole address per call through @Url. The calls cover content-review word lists and
 * checks, per-buin DNS lookup, blacklist queries, analytics upload, and mobile-number binding with
 * verification codes. Methods typed Response<...> let the caller read the HTTP status. The others
 * return the decoded body, so under Retrofit's suspend handling a non-2xx reply surfaces as an
 * HttpException.
 */
package im.xinda.youdu.sdk.network.apiservice

import im.xinda.youdu.sdk.entity.BasicResponse
import im.xinda.youdu.sdk.entity.StatusResponse
import im.xinda.youdu.sdk.entity.BindMobileRequest
import im.xinda.youdu.sdk.entity.CheckBindMobileYetRequest
import im.xinda.youdu.sdk.entity.GetCodeRequest
import im.xinda.youdu.sdk.entity.ProhibitedWordsResponseData
import im.xinda.youdu.sdk.entity.ServerList
import im.xinda.youdu.sdk.item.BUINDnsResponse
import im.xinda.youdu.sdk.item.BlacklistRequest
import im.xinda.youdu.sdk.item.BlacklistResponse
import app.network.NetworkClients
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface FixDomainService {
    // 使用GET请求拉取内容审核配置
    @GET("https://api.messaging.example/v4/api/sw/version.check.1")
    suspend fun queryProhibitedWordsConfig(
        @Query("buin") buin: Int,
        @Query("batch") batch: String?,
    ): im.xinda.youdu.sdk.entity.BasicResponse<im.xinda.youdu.sdk.entity.ProhibitedWordsResponseData?>

    // 使用POST请求校验内容
    @POST("https://api.messaging.example/v4/api/s/version.check.1")
    suspend fun uploadProhibitedWordsCheck(
        @Body body: RequestBody,
    ): im.xinda.youdu.sdk.entity.BasicResponse<*>?

    @GET("https://dns.messaging.example/v3/api/jgdns/dns.list")
    suspend fun queryDNSInfoByBuin(
        @Query("buin") buin: String,
    ): Response<BUINDnsResponse?>

    // 查询黑名单：POST /v4/api/version/check.1
    @POST("https://api.messaging.example/v4/api/version/check.1")
    suspend fun queryInBlacklist(
        @Body body: BlacklistRequest,
    ): BlacklistResponse?

    // 上报统计数据到固定域名：POST /v4/api/ss/version.check.2
    @POST("https://api.messaging.example/v4/api/ss/version.check.2")
    suspend fun uploadAnalytics(
        @Header("X-Request-Id") requestId: String,
        @Header("X-Buin") buin: Int,
        @Query("t") type: String,
        @Body body: RequestBody,
    ): im.xinda.youdu.sdk.entity.BasicResponse<*>?

    // 查询绑定手机号是否存在：POST /v4/api/realname/check
    @POST("https://api.messaging.example/v4/api/realname/check")
    suspend fun checkBindMobileYet(
        @Body body: CheckBindMobileYetRequest,
    ): StatusResponse<*>

    // 绑定手机号：POST /v4/api/realname/mobile.bind
    @POST("https://api.messaging.example/v4/api/realname/mobile.bind")
    suspend fun bindMobile(
        @Body body: BindMobileRequest,
    ): StatusResponse<*>

    // 获取验证码：POST /v4/api/realname/mobile.verify
    @POST("https://api.messaging.example/v4/api/realname/mobile.verify")
    suspend fun getCode(
        @Body body: GetCodeRequest,
    ): StatusResponse<*>

    /**
     * Retrofit drops a null query value, so queryServerList(url) sends the address unchanged,
     * while buin = "42" appends buin=42.
     */
    @GET
    suspend fun queryServerList(
        @Url url: String,
        @Query("buin") buin: String? = null,
    ): Response<ServerList?>?

    companion object {
        // Builds the proxy on the shared NetworkClients.defaultRetrofit. For the absolute-URL
        // methods above, only that instance's client and converters take effect, not its base URL.
        fun getService(): FixDomainService {
            return NetworkClients.defaultRetrofit
                .create(FixDomainService::class.java)
        }
    }
}
