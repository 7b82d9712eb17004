/*
 * Declares host hooks to start or cancel a video conference, report an active call, manage the
 * float view and show reminders.
 */
package im.xinda.youdu.sdk.impl

import im.xinda.youdu.sdk.item.ConferenceInfo

interface VideoConferenceHelper {

    fun onVideoConference(conferenceId: String, gid: Long, standby: Boolean)

    fun hasVideoCall(): Boolean

    fun hideFloatView()

    fun changeFloatView()

    fun cancelVideoConference()

    fun onOpenViduConferenceReminder(info: ConferenceInfo)
}
