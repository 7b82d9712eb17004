/*
 * Tears down the current meeting. It disconnects and releases the room, cancels and forgets
 * tracked jobs, and returns the flows, maps and cached values in MeetingModel to empty or default
 * values before resetting VoipSessionManager.
 */
package im.xinda.youdu.sdk.model

/**
 * Suspending function that resets any active meeting state.
 */
internal suspend fun resetMeetingState() {
    MeetingModel.roomFlow.value?.disconnect()
    MeetingModel.roomFlow.value?.release()
    // Cleared only after disconnect and release, since both calls read the room from roomFlow.
    MeetingModel.roomFlow.value = null
    MeetingModel.instance.metadataMap.clear()
    MeetingModel.setMembersResponse(null)
    // Jobs are cancelled before the list is cleared, so no running job keeps updating the flows
    // reset below.
    MeetingModel.jobs.forEach { it.cancel() }
    MeetingModel.jobs.clear()
    MeetingModel.meetingLinks.clear()
    MeetingModel.instance.localTrackFlow.emit(null)
    MeetingModel.instance.participantsFlow.emit(emptyList())
    MeetingModel.instance.muteAllFlow.emit(false)
    MeetingModel.instance.cameraFlow.emit(null)
    MeetingModel.instance.busyFlag.set(false)
    MeetingModel.setMeetingId(null)
    MeetingModel.instance.trackFlow.emit(null)
    MeetingModel.instance.muteFlow.emit(false)
    MeetingModel.instance.setCommunicationDevice(null)
    MeetingModel.setAvailableDevices(null)
    MeetingModel.instance.presenterTrack = null
    MeetingModel.instance.sharingIdentityFlow.emit(null)
    MeetingModel.instance.memberMap.clear()
    MeetingModel.setCurrentParams(null)
    VoipSessionManager.reset()
}
