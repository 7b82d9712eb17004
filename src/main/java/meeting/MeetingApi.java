/*
 * Static helpers that wrap a meeting name or id in the SDK request objects and pass them, with the
 * caller's Kotlin Continuation, to MeetingApiService, returning whatever Object the service
 * returns.
 */
package meeting;

import im.xinda.youdu.sdk.entity.CreateMeetingRequest;
import im.xinda.youdu.sdk.entity.JoinMeetingRequest;
import im.xinda.youdu.sdk.network.apiservice.MeetingApiService;

import kotlin.coroutines.Continuation;

public abstract class MeetingApi {
    public static final Object createMeeting(MeetingApiService meetingApiService, String meetingName, Continuation continuation) {
        // The name is nested in a Meeting inside the request.
        return meetingApiService.createMeeting(new CreateMeetingRequest(new CreateMeetingRequest.Meeting(meetingName)), continuation);
    }

    public static final Object joinMeeting(MeetingApiService meetingApiService, String meetingId, Continuation continuation) {
        return meetingApiService.joinMeeting(new JoinMeetingRequest(meetingId), continuation);
    }
}
