package im.xinda.youdu.sdk.model

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import androidx.compose.runtime.mutableStateMapOf
import coil.ImageLoader
import im.xinda.youdu.R
import im.xinda.youdu.sdk.entity.EndMeetingRequest
import im.xinda.youdu.sdk.entity.JoinMeetingResponse
import im.xinda.youdu.sdk.entity.JoinVoIPResponse
import im.xinda.youdu.sdk.entity.LeaveMeetingRequest
import im.xinda.youdu.sdk.entity.MeetingMembersResponse
import im.xinda.youdu.sdk.entity.MeetingParams
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.MeetingAudioDeviceWrap
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.network.apiservice.MeetingApiService
import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The state of the current meeting or VoIP call on LiveKit: the room, its participants and
 * members, the local microphone and camera, the audio route, and the meeting server's calls. Its
 * steps run in the task classes of this package (JoinMeetingCoroutine, collectRoom,
 * LeaveMeetingTask, EndMeetingTask, ...).
 */
object MeetingModel {

    @JvmStatic
    val instance: MeetingModel get() = this

    @get:JvmName("apiService")
    val apiService: MeetingApiService by lazy { MeetingApiService.getService() }
    fun getApiService(): MeetingApiService = apiService

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @get:JvmName("busyFlag")
    val busyFlag = AtomicBoolean(false)
    fun getBusyFlag(): AtomicBoolean = busyFlag

    /** Jobs of this meeting, cancelled when it is reset. */
    @get:JvmName("jobs")
    val jobs: MutableList<Job> = CopyOnWriteArrayList()
    fun getJobs(): MutableList<Job> = jobs

    @get:JvmName("roomStateFlow")
    val roomStateFlow = MutableStateFlow<Room?>(null)
    fun getRoomStateFlow(): MutableStateFlow<Room?> = roomStateFlow
    val roomFlow: MutableStateFlow<Room?> get() = roomStateFlow

    @get:JvmName("participantsFlow")
    val participantsFlow = MutableStateFlow<List<Participant>>(emptyList())
    fun getParticipantsFlow(): MutableStateFlow<List<Participant>> = participantsFlow

    /** The active speaker. */
    @get:JvmName("localTrackFlow")
    val localTrackFlow = MutableStateFlow<Participant?>(null)
    fun getLocalTrackFlow(): MutableStateFlow<Participant?> = localTrackFlow

    /** The account of the presenter. */
    @get:JvmName("cameraFlow")
    val cameraFlow = MutableStateFlow<String?>(null)
    fun getCameraFlow(): MutableStateFlow<String?> = cameraFlow

    /** Whether the local member is the presenter. */
    val muteAllFlow = MutableStateFlow(false)

    /** Whether the local microphone was muted for all. */
    @get:JvmName("muteFlow")
    val muteFlow = MutableStateFlow(false)
    fun getMuteFlow(): MutableStateFlow<Boolean> = muteFlow

    /** Notices to show in the meeting screen. */
    @get:JvmName("trackFlow")
    val trackFlow = MutableStateFlow<String?>(null)
    fun getTrackFlow(): MutableStateFlow<String?> = trackFlow

    val isLiveFlow = MutableStateFlow(false)

    /** The account of the member sharing a screen, null while nobody shares. */
    @get:JvmName("sharingIdentityFlow")
    val sharingIdentityFlow = MutableStateFlow<String?>(null)
    fun getSharingIdentityFlow(): StateFlow<String?> = sharingIdentityFlow

    /** Members by account, from the member list. */
    val memberMap = mutableStateMapOf<String, MeetingMembersResponse.Data.Member>()

    /** Avatar bytes by account. */
    val metadataMap = mutableStateMapOf<String, ByteArray>()

    /** Invitation links by meeting id. */
    val meetingLinks: MutableMap<String, String> = HashMap()

    @set:JvmName("membersResponse")
    var membersResponse: MeetingMembersResponse? = null
    var lastActionTime: Long? = null
    @set:JvmName("meetingId")
    var meetingId: Long? = null
    @set:JvmName("isInMeeting")
    var isInMeeting: Boolean = false
    var presenterTrack: TrackWrap? = null
    @get:JvmName("audioDevices")
    @set:JvmName("audioDevices")
    var audioDevices: List<MeetingAudioDeviceWrap> = emptyList()
    private var communicationDevice: AudioDeviceInfo? = null

    /** Whether a chosen device, not the system's route, carries the call. */
    val audioDeviceActive = MutableStateFlow(false)

    @get:JvmName("meetingData")
    @set:JvmName("meetingData")
    var meetingData: JoinMeetingResponse.Data? = null
    fun getMeetingData(): JoinMeetingResponse.Data? = meetingData
    fun setMeetingData(data: JoinMeetingResponse.Data?) {
        meetingData = data
    }

    @get:JvmName("currentParams")
    @set:JvmName("currentParams")
    var currentParams: MeetingParams? = null
    fun getCurrentParams(): MeetingParams? = currentParams
    val currentMeetingParams: MeetingParams? get() = currentParams

    fun setMeetingId(id: Long?) {
        meetingId = id
    }

    fun setCurrentParams(params: MeetingParams?) {
        currentParams = params
    }

    fun setMembersResponse(response: MeetingMembersResponse?) {
        membersResponse = response
    }

    fun setAvailableDevices(devices: List<MeetingAudioDeviceWrap>?) {
        audioDevices = devices ?: emptyList()
    }

    fun setInMeeting(inMeeting: Boolean) {
        isInMeeting = inMeeting
    }

    private fun launchJob(reportErrors: Boolean, block: suspend CoroutineScope.() -> Unit): Job {
        val task = LaunchWrapJob(block, reportErrors)
        val job = scope.launch { with(task) { invoke() } }
        jobs.add(job)
        job.invokeOnCompletion(LaunchWrapCleanup(job))
        return job
    }

    private fun localAccount(): String? = roomStateFlow.value?.localParticipant?.identity?.value

    fun isConnected(): Boolean = roomStateFlow.value?.state == Room.State.CONNECTED

    fun createMeeting(meetingName: String, audioOn: Boolean, videoOn: Boolean, speakerOn: Boolean) {
        launchJob(false) { createMeetingWrap(true, meetingName, audioOn, videoOn, speakerOn) }
    }

    fun joinMeeting(meetingId: String, enableMic: Boolean, enableCamera: Boolean, enableSpeaker: Boolean) {
        launchJob(false) { JoinMeetingCoroutine(true, meetingId, enableMic, enableCamera, enableSpeaker).run() }
    }

    fun joinVoIP(response: JoinVoIPResponse, voipId: String, startWithMic: Boolean, startWithCam: Boolean, startWithSpeaker: Boolean) {
        val address = response.livekitAddress?.firstOrNull() ?: ""
        // A call is no meeting: the member lookups of an earlier meeting's data would ask the
        // meeting server about that (ended) meeting.
        meetingData = null
        launchJob(true) {
            connectRoom(
                MeetingParams(
                    MeetingParams.LIVE_KIT_TYPE_VOIP, address, response.token ?: "", false, "",
                    startWithMic, startWithCam, startWithSpeaker, voipId
                )
            )
        }
    }

    /**
     * Connects a new LiveKit room with the params, collects its events, and turns the microphone
     * and camera on as the params ask once it is connected.
     */
    suspend fun connectRoom(params: MeetingParams) {
        currentParams = params
        val room = LiveKit.create(YDApiClient.getContext())
        roomStateFlow.value = room
        // The members' screens list the local participant with those that join.
        participantsFlow.value = listOf(room.localParticipant)
        scope.collectRoom(room)
        val ref = kotlin.jvm.internal.Ref.ObjectRef<MeetingParams>()
        ref.element = params
        jobs.add(scope.launch { RoomStateCollector(room, ref).run() })
        room.connect(params.url, params.token)
        isLiveFlow.value = true
        updateRemoteMemberInfoFrom()
    }

    suspend fun connectRoomFrom(params: MeetingParams) = connectRoom(params)

    suspend fun checkPermission() = apiService.checkPermission()

    suspend fun getMemberImage(account: String): String {
        return apiService.getMemberImage(account)?.body()?.data?.avatar ?: ""
    }

    fun getAudioDevices(): List<MeetingAudioDeviceWrap> = audioDevices

    fun getRemoteMemberName(account: String): String = memberMap[account]?.name ?: account

    suspend fun getMeetingMemberList() {
        val id = meetingData?.meeting?.id ?: return
        coroutineScope { updateRemoteMemberInfoCoroutine(false, id) }
    }

    fun updateRemoteMemberInfoFrom() {
        val id = meetingData?.meeting?.id ?: return
        launchJob(false) { updateRemoteMemberInfoCoroutine(false, id) }
    }

    /** The invitation text for a meeting: its title, id and link. */
    suspend fun buildMeetingInfo(meetingId: String): String {
        val link = meetingLinks[meetingId]
            ?: apiService.getMeetingLink(meetingId)?.body()?.data?.meetingLink?.also { meetingLinks[meetingId] = it }
            ?: ""
        val title = meetingData?.meeting?.title ?: ""
        return YDApiClient.getContext().getString(R.string.meetingInviteFormat, title, meetingId, link)
    }

    /** A data message sent in the room, shown as a notice. */
    suspend fun parseMessageFrom(message: String) {
        Logger.info("meeting message: $message")
        trackFlow.emit(message)
    }

    /** Room metadata: "muteAll" tells whether the host muted every member. */
    suspend fun updateMetadataFrom(metadata: Map<*, *>?) {
        val mute = metadata?.get("muteAll") as? Boolean ?: return
        if (!muteAllFlow.value) {
            muteFlow.emit(mute)
        }
    }

    /** Mutes a member who joins while the meeting is muted for all. */
    fun muteParticipantFrom(participant: Participant, unmuted: Boolean) {
        val identity = participant.identity?.value ?: return
        if (!unmuted && muteAllFlow.value) {
            launchJob(false) { with(SetMuteTask(identity)) { invoke() } }
        }
    }

    /** Turns the local microphone on or off. */
    fun muteAll(enabled: Boolean) {
        lastActionTime = System.currentTimeMillis()
        launchJob(false) { roomStateFlow.value?.localParticipant?.setMicrophoneEnabled(enabled) }
    }

    fun setMicrophoneEnabled(enabled: Boolean) {
        val participant = roomStateFlow.value?.localParticipant ?: return
        lastActionTime = System.currentTimeMillis()
        launchJob(false) {
            participant.setMicrophoneEnabled(enabled)
            with(UnmuteMicTask(participant, enabled)) { invoke() }
        }
    }

    /** Turns the local camera on or off. */
    fun setMuted(enabled: Boolean) {
        launchJob(false) { with(ApplyVideoSettingsTask(enabled)) { invoke() } }
    }

    fun switchCamera() {
        val track = roomStateFlow.value?.localParticipant?.getTrackPublication(Track.Source.CAMERA)?.track as? LocalVideoTrack ?: return
        val position = if (track.options.position == CameraPosition.FRONT) CameraPosition.BACK else CameraPosition.FRONT
        track.switchCamera(position = position)
    }

    fun toggleFullScreen(trackWrap: TrackWrap) {
        presenterTrack = if (presenterTrack == trackWrap) null else trackWrap
    }

    fun isLocalVideoLoading(): Boolean {
        val publication = roomStateFlow.value?.localParticipant?.getTrackPublication(Track.Source.CAMERA)
        return publication != null && publication.track == null
    }

    @get:JvmName("imageLoader")
    private val imageLoader by lazy { ImageLoader(YDApiClient.getContext()) }
    fun getImageLoader(): ImageLoader = imageLoader

    /** Leaves the meeting; the others stay in it. */
    fun applyAudioRoute() {
        val id = meetingData?.meeting?.id
        val account = localAccount()
        launchJob(true) {
            if (id != null && account != null) {
                with(LeaveMeetingTask(id, account)) { invoke() }
            }
            resetMeetingState()
        }
    }

    /** Ends the meeting for every member. */
    fun notifyMeetingStarted() {
        val id = meetingData?.meeting?.id ?: return
        launchJob(true) {
            EndMeetingTask(id).run()
            resetMeetingState()
        }
    }

    fun endMeeting() = notifyMeetingStarted()

    /** Hands the host role to a participant; the local member stays. */
    fun setPresenter(participant: Participant) {
        val id = meetingData?.meeting?.id ?: return
        val presenter = participant.identity?.value ?: return
        launchJob(false) { setPresenterCoroutine(true, id, presenter) }
    }

    /** Hands the events of each room that the flow holds, one joined later too, to the collector. */
    suspend fun collectRoomState(collector: suspend (RoomEvent) -> Unit) =
        roomStateFlow.collectLatest { RoomEventCollector(collector).collect(it) }

    /** Hands the host role to a participant, then leaves. */
    fun hostAndLeave(participant: Participant) {
        val id = meetingData?.meeting?.id ?: return
        val host = participant.identity?.value ?: return
        val account = localAccount() ?: return
        launchJob(false) {
            setHostAndLeaveCoroutine(true, id, host, account)
            resetMeetingState()
        }
    }

    private val audioManager: AudioManager
        get() = YDApiClient.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** Leaves the room here (the screens' exit): back to the route the system chooses, and the meeting's state reset. */
    fun resetAudioRoute() {
        audioManager.clearCommunicationDevice()
        communicationDevice = null
        audioDeviceActive.value = false
        scope.launch { resetMeetingState() }
    }

    fun setCommunicationDevice(device: AudioDeviceInfo?) {
        communicationDevice = device
        audioDeviceActive.value = device != null
        if (device != null) {
            audioManager.setCommunicationDevice(device)
        }
    }

    /** The devices that can carry the call, with the one in use selected. */
    fun refreshAudioDevices() {
        val context = YDApiClient.getContext()
        val current = communicationDevice ?: audioManager.communicationDevice
        audioDevices = audioManager.availableCommunicationDevices.map { info ->
            MeetingAudioDeviceWrap(
                info, MeetingAudioDeviceWrap.TYPE_DEVICE, R.drawable.speaker,
                info.productName?.toString() ?: "", info.id == current?.id
            )
        } + MeetingAudioDeviceWrap.createMute(context, current == null && muteFlow.value)
    }

    fun updateSelectedDevice(device: AudioDeviceInfo?) {
        audioDevices = audioDevices.map { it.copy(isSelected = it.deviceInfo?.id == device?.id && (it.deviceInfo != null) == (device != null)) }
    }

    fun onAudioDeviceSelected(device: MeetingAudioDeviceWrap) {
        if (device.type == MeetingAudioDeviceWrap.TYPE_MUTE) {
            muteAll(false)
        } else {
            setCommunicationDevice(device.deviceInfo)
        }
        updateSelectedDevice(device.deviceInfo)
    }
}
