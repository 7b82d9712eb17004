/*
 * Declares the meeting endpoints, from creating and joining a meeting through member management to
 * ending it, all served through NetworkClients.authRetrofit. queryMeetingInfo uses @QueryName, so
 * the id is sent as a bare query name: queryMeetingInfo("123") requests /v4/api/meeting?123.
 * endMeeting and endMeetingInternal use @HTTP with hasBody = true because Retrofit's @DELETE
 * cannot carry a body; endMeetingInternal sends a caller-built string map in place of
 * EndMeetingRequest. When a Kotlin caller omits them, getMemberImage fills in size = "1" and
 * rawOutput = "0".
 */
package im.xinda.youdu.sdk.network.apiservice

import im.xinda.youdu.sdk.entity.BasicResponse
import im.xinda.youdu.sdk.entity.CreateMeetingRequest
import im.xinda.youdu.sdk.entity.CreateMeetingResponse
import im.xinda.youdu.sdk.entity.EndMeetingRequest
import im.xinda.youdu.sdk.entity.JoinMeetingRequest
import im.xinda.youdu.sdk.entity.JoinMeetingResponse
import im.xinda.youdu.sdk.entity.LeaveMeetingRequest
import im.xinda.youdu.sdk.entity.MeetingAnalysisRequest
import im.xinda.youdu.sdk.entity.MeetingIdRequest
import im.xinda.youdu.sdk.entity.MeetingLinkResponse
import im.xinda.youdu.sdk.entity.MeetingList
import im.xinda.youdu.sdk.entity.MeetingListRequest
import im.xinda.youdu.sdk.entity.MeetingMembersResponse
import im.xinda.youdu.sdk.entity.MeetingPermissionResponseData
import im.xinda.youdu.sdk.entity.MemberAvatarResponse
import im.xinda.youdu.sdk.entity.QMResponse
import im.xinda.youdu.sdk.entity.SetHostRequest
import im.xinda.youdu.sdk.entity.SetMuteOrNotRequest
import app.network.NetworkClients
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryName

// Meeting API Service
interface MeetingApiService {
    
    /**
     * Every path here starts with "/", so it resolves from the host root of authRetrofit's base
     * URL and drops any path segment that base URL carries. Methods typed Response<...>? expose
     * the HTTP status to the caller. Those returning the body directly turn a non-2xx reply into
     * an HttpException instead.
     */
    @POST("/v4/api/meeting/create")
    suspend fun createMeeting(@Body request: im.xinda.youdu.sdk.entity.CreateMeetingRequest): Response<im.xinda.youdu.sdk.entity.CreateMeetingResponse?>?

    @POST("/v4/api/meeting/join")
    suspend fun joinMeeting(@Body request: im.xinda.youdu.sdk.entity.JoinMeetingRequest): Response<im.xinda.youdu.sdk.entity.JoinMeetingResponse?>?

    @POST("/v4/api/meeting/list")
    suspend fun getMeetingList(@Body request: im.xinda.youdu.sdk.entity.MeetingListRequest): Response<im.xinda.youdu.sdk.entity.MeetingList?>?

    @GET("/v4/api/meeting")
    suspend fun queryMeetingInfo(@QueryName meetingId: String): Response<im.xinda.youdu.sdk.entity.QMResponse?>?

    @GET("/v4/api/meeting/link")
    suspend fun getMeetingLink(@Query("meetingId") meetingId: String): Response<im.xinda.youdu.sdk.entity.MeetingLinkResponse?>?

    // DELETE /v4/api/meeting
    @HTTP(method = "DELETE", path = "/v4/api/meeting", hasBody = true)
    suspend fun endMeeting(@Body request: im.xinda.youdu.sdk.entity.EndMeetingRequest): im.xinda.youdu.sdk.entity.BasicResponse<*>?

    /**
     * 内部方法，自定义请求体
     */
    @HTTP(method = "DELETE", path = "/v4/api/meeting", hasBody = true)
    suspend fun endMeetingInternal(@Body requestBodyMap: Map<String, String>): im.xinda.youdu.sdk.entity.BasicResponse<*>?

    @POST("/v4/api/meeting/member/list")
    suspend fun getMeetingMemberList(@Body request: im.xinda.youdu.sdk.entity.MeetingIdRequest): im.xinda.youdu.sdk.entity.MeetingMembersResponse?

    @GET("/v4/api/meeting/member/avatar")
    suspend fun getMemberImage(
        @Query("memberAcc") memberAcc: String,
        @Query("size") size: String = "1",
        @Query("rawOutput") rawOutput: String = "0",
    ): Response<im.xinda.youdu.sdk.entity.MemberAvatarResponse?>?

    @POST("/v4/api/meeting/member/mute")
    suspend fun setMuteOrNot(@Body request: im.xinda.youdu.sdk.entity.SetMuteOrNotRequest): im.xinda.youdu.sdk.entity.BasicResponse<*>?

    /**
     * 删除群成员
     */
    @POST("/v4/api/meeting/member/remove")
    suspend fun leaveMeeting(@Body request: im.xinda.youdu.sdk.entity.LeaveMeetingRequest): im.xinda.youdu.sdk.entity.BasicResponse<*>?

    @GET("/v4/api/meeting/permission")
    suspend fun checkPermission(): im.xinda.youdu.sdk.entity.BasicResponse<im.xinda.youdu.sdk.entity.MeetingPermissionResponseData?>?

    /**
     * 会议时间打点
     */
    @POST("/v4/api/meeting/event")
    suspend fun meetingAnalysis(@Body request: im.xinda.youdu.sdk.entity.MeetingAnalysisRequest): im.xinda.youdu.sdk.entity.BasicResponse<*>?

    @PUT("/v4/api/meeting")
    suspend fun setHost(@Body request: im.xinda.youdu.sdk.entity.SetHostRequest): Response<Any?>?

    companion object {
        // Builds the proxy on NetworkClients.authRetrofit, unlike the fixed-domain, VoIP and
        // configuration services, which use other shared instances.
        fun getService(): MeetingApiService {
            return NetworkClients.authRetrofit
                .create(MeetingApiService::class.java)
        }
    }
}
