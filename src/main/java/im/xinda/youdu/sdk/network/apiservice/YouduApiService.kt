/*
 * Declares configuration and analytics endpoints under /v3/api, all resolved from the host root of
 * NetworkClients.googleApiRetrofit's base URL. getSingleConfig returns Response so the caller sees
 * the status code; the other methods return decoded bodies and throw on non-2xx replies.
 * analyticsRestrict declares no @Body, so Retrofit sends that POST with an empty body.
 * uploadVoIPAna passes the caller-built RequestBody through unchanged and writes gid into the
 * query as text; for example, gid = 7 gives ?gid=7.
 */
package im.xinda.youdu.sdk.network.apiservice

import im.xinda.youdu.sdk.entity.BasicResponse
import im.xinda.youdu.sdk.entity.StatusResponse
import im.xinda.youdu.sdk.entity.ConfigRequest
import im.xinda.youdu.sdk.entity.ConfigResponse
import im.xinda.youdu.sdk.entity.DownloadAnalyticsResponse
import im.xinda.youdu.sdk.entity.ReportAnalyticsUploadedRequest
import im.xinda.youdu.sdk.entity.SingleConfigRequest
import app.network.NetworkClients
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface YouduApiService {
    /**
     * 获取配置信息
     */
    @POST("/v3/api/jginfo/get.common.cfg")
    suspend fun getConfig(@Body request: ConfigRequest): ConfigResponse?

    @POST("/v3/api/jginfo/get.ent.common.cfg.single")
    suspend fun getSingleConfig(@Body request: SingleConfigRequest): Response<ConfigResponse?>?

    /**
     * Download analytics data
     */
    @GET("/v3/api/jgstatisc/report.download")
    suspend fun downloadAnalyticsData(@Query("gid") gid: String, @Query("devType") devType: String): DownloadAnalyticsResponse

    /**
     * Report analytics uploaded
     */
    @POST("/v3/api/jgstatisc/report.status/client")
    suspend fun reportAnalyticsUploaded(@Body request: ReportAnalyticsUploadedRequest): DownloadAnalyticsResponse?

    /**
     * 分析限制服务
     */
    @POST("/v3/api/jgstatisc/reserve")
    suspend fun analyticsRestrict(): StatusResponse<*>

    /**
     * 上传VoIPAna
     */
    @POST("/v3/api/jgstatisc/report")
    suspend fun uploadVoIPAna(@Body body: RequestBody, @Query("gid") gid: Long): BasicResponse<*>?

    companion object {
        // Shares googleApiRetrofit with the VoIP and server-query services, so any client or
        // converter setup on that instance applies here too.
        fun getService(): YouduApiService {
            return NetworkClients.googleApiRetrofit
                .create(YouduApiService::class.java)
        }
    }
}
