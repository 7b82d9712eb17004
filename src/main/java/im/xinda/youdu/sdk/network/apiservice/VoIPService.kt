/*
 * Declares the VoIP session calls, each a suspend POST whose request object is serialized into the
 * body by googleApiRetrofit's converter. The leading slashes make every path resolve from the host
 * root of that instance's base URL. Apart from inviteToVoIPSession, which may yield null, each
 * call returns its decoded body directly, so a non-2xx reply surfaces as an HttpException.
 * closeVoipSession returns Unit: its reply body is discarded, and only a failure is visible, as an
 * exception.
 */
package im.xinda.youdu.sdk.network.apiservice

import im.xinda.youdu.sdk.entity.CreateVoipSessionRequest
import im.xinda.youdu.sdk.entity.CreateVoipSessionResponse
import im.xinda.youdu.sdk.entity.GetVoIPEventRequest
import im.xinda.youdu.sdk.entity.GetVoIPEventResponse
import im.xinda.youdu.sdk.entity.GetVoipSessionDetailRequest
import im.xinda.youdu.sdk.entity.GetVoipSessionDetailResponse
import im.xinda.youdu.sdk.entity.InviteVoipSessionRequest
import im.xinda.youdu.sdk.entity.InviteVoipSessionResponse
import im.xinda.youdu.sdk.entity.JoinVoIPResponse
import im.xinda.youdu.sdk.entity.VoipSessionCloseRequest
import im.xinda.youdu.sdk.entity.VoipSessionOperationRequest
import app.network.NetworkClients
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * VoIP Service - 处理 VoIP 相关的 API 调用
 */
interface VoIPService {
    /**
     * 创建 VoIP 会话
     */
    @POST("/v4/api/ngrtc/voip/create")
    suspend fun createVoipSession(@Body request: CreateVoipSessionRequest): CreateVoipSessionResponse

    /**
     * 邀请成员加入 VoIP 会话
     */
    @POST("/v4/api/ngrtc/voip/invite")
    suspend fun inviteToVoIPSession(@Body request: InviteVoipSessionRequest): InviteVoipSessionResponse?

    /**
     * 加入 VoIP 会话
     */
    @POST("/v4/api/ngrtc/voip/join")
    suspend fun joinVoipSession(@Body request: VoipSessionOperationRequest): JoinVoIPResponse

    /**
     * 关闭 VoIP 会话
     */
    @POST("/v4/api/ngrtc/voip/close")
    suspend fun closeVoipSession(@Body request: VoipSessionCloseRequest)

    /**
     * 获取 VoIP 会话详情
     */
    @POST("/v4/api/ngrtc/voip/info")
    suspend fun getVoipSessionDetail(@Body request: GetVoipSessionDetailRequest): GetVoipSessionDetailResponse

    /**
     * Returns the decoded event list, following the same POST-with-request-object pattern as the
     * session calls above.
     */
    @POST("/v4/api/ngrtc/voip/event/list")
    suspend fun getVoIPEvent(@Body request: GetVoIPEventRequest): GetVoIPEventResponse

    companion object {
        /**
         * Shares googleApiRetrofit with ServerQueryApiService and YouduApiService.
         */
        fun getService(): VoIPService {
            return NetworkClients.googleApiRetrofit
                .create(VoIPService::class.java)
        }
    }
}
