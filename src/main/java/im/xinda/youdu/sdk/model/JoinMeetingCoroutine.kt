/*
 * Joins a meeting by id and, on a successful response, stores the returned meeting data and
 * connects the room with the caller's mic, camera and screen choices. The success analysis event
 * runs in a separately launched coroutine, so connecting does not wait for it. The failure event
 * is awaited after the error handler runs. Any exception optionally shows its message as a toast
 * and is then rethrown.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.MeetingAnalysisRequest
import im.xinda.youdu.sdk.entity.MeetingParams
import im.xinda.youdu.sdk.utils.CoroutineUtils
import im.xinda.youdu.sdk.utils.ResponseErrorHandler
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.sdk.entity.JoinMeetingRequest

internal class JoinMeetingCoroutine(private val showErrors: Boolean,
                                   private val meetingId:String,
                                   private val enableMic:Boolean,
                                   private val enableCamera:Boolean,
                                   private val enableScreen:Boolean
) {
    suspend fun run() {
        try {
            // A null response throws NullPointerException here, which the catch below treats like
            // any other failure.
            val response = MeetingModel.getApiService().joinMeeting(JoinMeetingRequest(meetingId))!!

            if (response.isSuccessful) {
                CoroutineUtils.launch {
                    MeetingModel.getApiService().meetingAnalysis(
                        MeetingAnalysisRequest(
                            MeetingAnalysisRequest.MARData(
                                `object` = "meeting",
                                meetingId = meetingId
                            ), "join_meeting_success"
                        )
                    )
                }

                val data = response.body()?.data
                // This is set even when the body or its data is null; the room connect below is
                // then skipped.
                MeetingModel.instance.setMeetingData(data)

                data?.apply {
                    // Takes the first address, falls back to the second, and otherwise uses an
                    // empty string; for example, an empty lkAddr gives "".
                    val address = (lkAddr.getOrNull(0)?:lkAddr.getOrNull(1))?:""
                    val token = token ?: ""

                    MeetingModel.instance.connectRoom(
                        MeetingParams(
                            0,
                            address,
                            token,
                            false,
                            "",
                            enableMic,
                            enableCamera,
                            enableScreen
                        )
                    )
                }
            } else {
                ResponseErrorHandler.handleError(response)

                MeetingModel.getApiService().meetingAnalysis(
                    MeetingAnalysisRequest(
                        MeetingAnalysisRequest.MARData(
                            `object` = "meeting",
                            meetingId = meetingId
                        ),
                        "join_meeting_fail"
                    )
                )
            }
        } catch (e: Exception) {
            if (showErrors) {
                e.message?.let { ToastHelper.showToast(it) }
            }
            throw e
        }
    }

}
