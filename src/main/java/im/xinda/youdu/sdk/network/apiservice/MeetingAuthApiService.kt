/*
 * Declares meeting login and token refresh as plain Call objects that send the caller's
 * Authorization value, so they can run synchronously via execute() outside a coroutine or
 * asynchronously via enqueue().
 */
package im.xinda.youdu.sdk.network.apiservice

import im.xinda.youdu.sdk.entity.MeetingLoginResponse
import app.network.NetworkClients
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 会议认证相关Service类
 * 功能描述：提供会议登录和刷新访问令牌的网络请求接口
 */
interface MeetingAuthApiService {
    /**
     * 刷新访问令牌
     */
    @POST("/v4/api/meeting/token/refresh")
    fun refreshAccessToken(@Header("Authorization") token: String): Call<MeetingLoginResponse>


    /**
     * With no leading slash, this path joins the base URL's own path, whereas refresh's "/" path
     * starts at the host root.
     */
    @POST("v4/api/meeting/login")
    fun login(@Header("Authorization") token: String): Call<MeetingLoginResponse>

    companion object {
        fun getService(): MeetingAuthApiService {
            return NetworkClients.loggingRetrofit.create(MeetingAuthApiService::class.java)
        }
    }
}
