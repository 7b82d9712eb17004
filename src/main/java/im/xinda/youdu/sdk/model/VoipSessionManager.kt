/*
 * Keeps app-wide state for one VoIP call (the active session, members being called, members
 * online, the chosen incoming call event and an avatar cache) in Compose state holders, so UI that
 * reads them recomposes when they change. Each server request waits for a non-null token first.
 * Creating a session leads into joining it, and joining launches a detail fetch that merges the
 * server's member lists into the local ones and preloads avatars. Event polling parses each
 * event's JSON content and passes it to handleEvent, which updates the member lists and shows
 * toasts; when no session is active, polling also picks the earliest unanswered invite addressed
 * to this account. Failed creates or joins, and closes, clear the state through reset.
 */
package im.xinda.youdu.sdk.model

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import im.xinda.youdu.R.string as ResourceIdsGroupL
import com.google.gson.Gson
import dagger.hilt.android.EntryPointAccessors
import im.xinda.youdu.bridge.IVoIPService
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.di.VoIPServiceEntryPoint
import im.xinda.youdu.sdk.entity.StatusResponse
import im.xinda.youdu.sdk.entity.CreateVoipSessionRequest
import im.xinda.youdu.sdk.entity.GetVoIPEventRequest
import im.xinda.youdu.sdk.entity.GetVoIPEventResponse
import im.xinda.youdu.sdk.entity.GetVoipSessionDetailRequest
import im.xinda.youdu.sdk.entity.GetVoipSessionDetailResponse
import im.xinda.youdu.sdk.entity.InviteVoipSessionRequest
import im.xinda.youdu.sdk.entity.JoinVoIPResponseWrap
import im.xinda.youdu.sdk.entity.VoipSessionCloseRequest
import im.xinda.youdu.sdk.entity.VoipSessionOperationRequest
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.loader.Thumbnail
import im.xinda.youdu.sdk.network.apiservice.VoIPService
import im.xinda.youdu.sdk.utils.CoroutineUtils
import im.xinda.youdu.sdk.utils.DataStoreConfigManager
import im.xinda.youdu.sdk.utils.TokenHelper
import im.xinda.youdu.sdk.utils.ToastHelper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

object VoipSessionManager {
    private val voIPService: VoIPService = VoIPService.getService()
    /**
     * The incoming call event chosen by fetchVoipEvents and checkCallingEvent, and cleared by
     * reset.
     */
    private val callingEventState = mutableStateOf<GetVoIPEventResponse.Event?>(null)
    /**
     * Only written through setCurrentEvent; reset leaves it untouched.
     */
    private val currentEventState = mutableStateOf<GetVoIPEventResponse.Event?>(null)
    /**
     * Maps a user gid to the avatar bitmap and display name; filled by loadAvatar and by
     * MemberAvatarThumbnail callbacks, and emptied by reset.
     */
    private val avatarCache = mutableStateMapOf<Long, ShowInfo>()

    private val onlineMembers = mutableStateOf<List<Long>>(emptyList())
    private val callingMembers = mutableStateOf<List<Long>>(emptyList())
    private val session = mutableStateOf<GetVoipSessionDetailResponse.VoipSession?>(null)
    /**
     * Keys are Event.toString() values; a key blocks handleEvent from processing an equal event
     * again until its delayed removal runs.
     */
    private val processedEvents = HashSet<String>()

    /**
     * Guards startEventPolling so that only one fetch is in flight at a time.
     */
    private val running = AtomicBoolean(false)

    private val bridgeService: IVoIPService

    /**
     * Resolved from the application context through a Hilt entry point when the object is first
     * touched, so YDApiClient must already hold a context by then.
     */
    init {
        bridgeService = EntryPointAccessors.fromApplication(
            YDApiClient.getContext(),
            VoIPServiceEntryPoint::class.java
        ).getVoIPService()
    }

    fun isServerVersionSupported(): Boolean {
        // The comparison is inclusive: a server version equal to the threshold counts as
        // supported.
        return YDApiClient.getModelManager().ydAccountInfo.serverVersion >= 25108048
    }

    fun setCallingMembers(members: List<Long>) {
        callingMembers.value = members
    }

    fun setCallingEvent(event: GetVoIPEventResponse.Event?) {
        callingEventState.value = event
    }

    fun setCurrentEvent(event: GetVoIPEventResponse.Event?) {
        currentEventState.value = event
    }

    fun setSession(sessionParam: GetVoipSessionDetailResponse.VoipSession?) {
        session.value = sessionParam
    }

    fun setOnlineMembers(members: List<Long>) {
        onlineMembers.value = members
    }

    suspend fun createSession(
        targetType: String,
        sessionId: Int,
        selectedIds: List<Long>
    ): JoinVoIPResponseWrap? {
        // The analytics record and the flag write happen before the try block, so they occur even
        // when creation fails.
        AnalyticsManager.recordInvite()
        CoroutineUtils.launch {
            DataStoreConfigManager.setFlag(true)
        }
        return try {
            // 等待登录令牌可用
            TokenHelper.tokenStateFlow.filterNotNull().first()
            val request = CreateVoipSessionRequest(targetType, sessionId, selectedIds)
            val response = voIPService.createVoipSession(request)
            val voipId = response.voipId
            // A null voipId returns from inside the try without throwing, so reset is not called
            // on this path.
            if (voipId == null) {
                ToastHelper.showToast("Voip 为空，创建通话失败")
                return null
            }
            preloadAvatars(selectedIds)
            val newCallingMembers = ArrayList<Long>()
            // Existing calling members are kept and the selected ids are appended after them.
            newCallingMembers.addAll(getCallingMembers())
            newCallingMembers.addAll(selectedIds)
            setCallingMembers(newCallingMembers)
            // joinSession catches its own failures and returns null, so a failed join does not
            // reach the catch below.
            joinSession(voipId)
        } catch (e: Exception) {
            // State is cleared for every failure, including cancellation, before the failure is
            // sorted by type.
            reset()
            if (e is CancellationException) {
                // Cancellation is rethrown after cleanup so that the caller's coroutine still ends
                // as cancelled.
                throw e
            }
            if (e is HttpException) {
                val response = e.response()
                val errorBody = response?.errorBody()?.string()
                if (errorBody != null) {
                    try {
                        val errorBasicResponse = Gson().fromJson(
                            errorBody,
                            StatusResponse::class.java
                        )
                        // The status code picks the toast; any other code, or a null status, falls
                        // through to the generic failure toast.
                        val code = errorBasicResponse.status?.code
                        when (code) {
                            140002 -> ToastHelper.showToast("整个音视频房间数量超过上限")
                            140001 -> ToastHelper.showToast("当前多人会话已经存在一个音视频房间")
                            else -> ToastHelper.showToast("创建通话失败")
                        }
                    } catch (e: Exception) {
                        // A body that is not valid StatusResponse JSON is only logged; no toast is
                        // shown for it.
                        Logger.error(e)
                    }
                }
            }
            // Exceptions that are not HttpException reach here without any toast and are only
            // logged.
            Logger.error(e)
            null
        }
    }

    suspend fun joinSession(voipId: String): JoinVoIPResponseWrap? {
        return try {
            TokenHelper.tokenStateFlow.filterNotNull().first()
            val response = voIPService.joinVoipSession(VoipSessionOperationRequest(voipId))
            // Runs as a launched coroutine, so this call returns before the session detail and
            // member lists are filled in.
            fetchSessionDetail(voipId, "")
            JoinVoIPResponseWrap(voipId, response)
        } catch (e: Exception) {
            // As in createSession, state is cleared even on cancellation, and the cancellation is
            // rethrown afterwards.
            reset()
            if (e is CancellationException) {
                throw e
            }
            ToastHelper.showToast("加入通话失败")
            Logger.error(e)
            null
        }
    }

    /**
     * Does not wait for the token and is not awaited by callers; an exception inside the launched
     * block does not reach the caller.
     */
    fun fetchSessionDetail(voipId: String, sessionId: String) {
        CoroutineUtils.launch {
            val request = GetVoipSessionDetailRequest(voipId, sessionId)
            val response = voIPService.getVoipSessionDetail(request)
            setSession(response.voipSession)
            val allLoadIds = ArrayList<Long>()
            val session = response.voipSession
            // The creator id is only used for avatar preloading; it is never added to either
            // member list.
            session?.creator?.let { creatorId ->
                allLoadIds.add(creatorId.toLong())
            }
            // The merge only appends ids: with local calling [1, 2] and server calling [2, 3], the
            // result is [1, 2, 3], and nothing is removed.
            val newCalling = getCallingMembers().toMutableList()
            response.voipSession?.callingMembers?.forEach {
                val id = it.toLong()
                allLoadIds.add(id)
                if (!getCallingMembers().contains(id)) {
                    newCalling.add(id)
                }
            }
            val newOnline = onlineMembers.value.toMutableList()
            response.voipSession?.onlineMembers?.forEach {
                val id = it.toLong()
                allLoadIds.add(id)
                if (!getOnlineMembers().contains(id)) {
                    newOnline.add(id)
                }
            }
            setCallingMembers(newCalling)
            setOnlineMembers(newOnline)
            response.voipSession?.onlineMembers?.forEach { id ->
                allLoadIds.add(id.toLong())
            }
            // Ids already in avatarCache are dropped inside preloadAvatars, so repeated ids cost
            // at most one lookup.
            preloadAvatars(allLoadIds)
        }
    }

    fun closeSession(voipId: String, reasonCode: Int) {
        CoroutineUtils.launch {
            // The close request runs asynchronously while reset below runs at once, so local state
            // is cleared whatever the server answers.
            voIPService.closeVoipSession(VoipSessionCloseRequest(voipId, reasonCode))
        }
        reset()
    }

    fun inviteMembers(members: List<Long>) {
        // Does nothing when there is no session, because the voipId comes from the current session
        // detail.
        val voipId = session.value?.voipId ?: return
        CoroutineUtils.launch {
            voIPService.inviteToVoIPSession(InviteVoipSessionRequest(voipId, members))
        }
    }

    /**
     * Leaves currentEventState and processedEvents unchanged.
     */
    fun reset() {
        avatarCache.clear()
        setOnlineMembers(emptyList())
        setCallingMembers(emptyList())
        setSession(null)
        setCallingEvent(null)
    }

    fun checkCallingEvent(event: GetVoIPEventResponse.Event): Job {
        return CoroutineUtils.launch {
            val eventVoipId = event.parsedContent?.voipId
            val currentVoipId = getCallingEvent()?.parsedContent?.voipId
            // The calling event is replaced only when the new event has a voipId that differs from
            // the current one, so a repeated invite for the same call does not call stopCall
            // again.
            if (eventVoipId != null && eventVoipId != currentVoipId) {
                // The state write and the bridge call are moved to the main thread.
                withContext(Dispatchers.Main) {
                    setCallingEvent(event)
                    bridgeService.stopCall()
                }
            }
        }
    }

    fun startEventPolling() {
        // When a fetch is already running, this call returns without starting another one.
        if (!running.compareAndSet(false, true)) {
            return
        }
        CoroutineUtils.launch {
            try {
                fetchVoipEvents()
            } finally {
                // The flag is cleared even if the fetch throws, so a later call can start polling
                // again.
                running.set(false)
            }
        }
    }

    /**
     * Performs one fetch per call: it updates state for every event, and then, only when no
     * session is active, selects the invite to present.
     */
    private suspend fun fetchVoipEvents() {
        TokenHelper.tokenStateFlow.filterNotNull().first()
        val result = voIPService.getVoIPEvent(GetVoIPEventRequest(40))
        val gson = Gson()
        val voipChatEventsMap = HashMap<String?, MutableList<GetVoIPEventResponse.Event>>()
        result.eventList?.forEach { item ->
            if (item == null) return@forEach
            // Events without content are skipped entirely, so they are neither handled nor grouped
            // by voipId.
            item.content?.let {
                val content = gson.fromJson<GetVoIPEventResponse.VoipEventData>(it, GetVoIPEventResponse.VoipEventData::class.java)
                item.parsedContent = content
                // handleEvent runs for every parsed event before the session check below, so
                // member lists stay up to date during an active call.
                handleEvent(item)
                val eventList = voipChatEventsMap[content.voipId]
                if (eventList == null) {
                    voipChatEventsMap[content.voipId] = mutableListOf(item)
                } else {
                    eventList.add(item)
                }
            }
        }
        // While a session exists, the pending-invite search is skipped and the calling event is
        // left as it is.
        if (getSession() != null) {
            return
        }

        // ========================================================================
        // 核心逻辑开始：查找“待响应”的通话事件
        // ========================================================================

        // 1. 获取当前账号的 GID (用于判断接收人)
        val tempAccountInfo = YDApiClient.getModelManager().ydAccountInfo

        // 2. 核心过滤：找出所有“对我发起”的“有效邀请”
        val pendingEvents = result.eventList
            ?.filter { ev ->
                val eventData = ev?.parsedContent
                // Only events with action 1, a non-null voipId and a receiver list containing this
                // account's gid are candidates.
                if (eventData != null &&
                    eventData.action == 1 &&
                    eventData.voipId != null &&
                    eventData.receiver?.contains(tempAccountInfo.gid) == true
                ) {

                    val currentVoipId = eventData.voipId
                    // A missing createTime counts as 0, so any timed event for the same voipId
                    // counts as later.
                    val eventTime = ev?.createTime ?: 0

                    // 检查这个邀请之后，是否已经被处理过
                    val hasBeenProcessed = voipChatEventsMap[currentVoipId]?.any { otherEv ->
                        val otherTime = otherEv.createTime ?: 0

                        // 时间必须严格晚于当前事件
                        if (otherTime > eventTime) {
                            // Example: an invite at time 100 followed by this account's own action
                            // 3 at time 120 for the same voipId is processed, while an event at
                            // exactly time 100 is ignored.
                            val otherData = otherEv.parsedContent

                            // 条件 A: 自己已对该通话做出操作
                            val isProcessed = (otherData?.initiator == tempAccountInfo.gid) && (otherData?.action in listOf(2, 3, 4, 5, 255))

                            // 条件 B: 出现 action 为 255 的事件
                            val isTimeout = otherData?.action == 255

                            // Either condition excludes the invite. The 255 check applies no
                            // matter who initiated the later event.
                            isProcessed || isTimeout
                        } else {
                            false
                        }
                    } ?: false

                    // 只有没被处理过，才是我们需要找的事件
                    !hasBeenProcessed
                } else {
                    false
                }
            }

        // 3. 在剩下的“待处理邀请”中，找创建时间最早的一个
        val sortedEvents = pendingEvents?.sortedBy { it?.createTime ?: Int.MAX_VALUE }

        // The calling event is cleared only when the filtered list exists and is empty; otherwise
        // the earliest invite, if any, is passed to checkCallingEvent.
        if (sortedEvents == null || sortedEvents.isNotEmpty()) {
            val callingEvent = sortedEvents?.firstOrNull()
            if (callingEvent != null) {
                checkCallingEvent(callingEvent)
            }
            return
        }
        withContext(Dispatchers.Main) {
            setCallingEvent(null)
        }
    }


    suspend fun loadAvatar(id: Long): ShowInfo? {
        // A cache hit returns at once without any lookup or load.
        val showInfo = avatarCache[id]
        if (showInfo != null) {
            return showInfo
        }
        return withContext(Dispatchers.IO) {
            val userInfos = YDApiClient.getModelManager().getOrgModel().findUserInfo(id, true) ?: return@withContext null
            // Only setBitmap on AvatarThumbnail resumes this continuation, so the call stays
            // suspended until the loader calls it or the caller is cancelled.
            suspendCancellableCoroutine<ShowInfo> { continuation ->
                val helper = AvatarThumbnail(continuation, userInfos)
                val loader = ImageLoader.getInstance()
                loader.loadHead(helper, userInfos.gid)
            }
        }.also {
            // Null results, such as an unknown user, are not cached, so the next call tries again.
            if (it != null) {
                avatarCache[id] = it
            }
        }
    }

    /**
     * Returns the cached name when there is one; otherwise it looks the user up in the org model,
     * and returns null if the user is not found.
     */
    fun getDisplayName(gid: Long): String? {
        val showInfo = avatarCache[gid]
        if (showInfo != null) {
            return showInfo.name
        }
        val info = YDApiClient.getModelManager().getOrgModel().findUserInfo(gid, true)
        return info?.let { UIModel.getOrgDisplayName(it) }
    }

    fun handleEvent(event: GetVoIPEventResponse.Event) {
        // The key is the event's string form, so two events count as the same only when toString
        // renders them identically.
        val eventId = event.toString()
        if (processedEvents.contains(eventId)) {
            return
        }
        processedEvents.add(eventId)
        val parsedContent = event.parsedContent
        val sessionId = parsedContent?.sessionId
        // Is false when the event has no sessionId.
        val isSingleSession = sessionId?.let {
            val model = YDApiClient.getModelManager().getSessionModel()
            model.findSessionInfo(sessionId).isSingleSession
        } == true

        // Events with an action not listed below change no state, but their key is still recorded.
        when (parsedContent?.action) {
            1 -> {
                // whether not in voip or voip alter, this event just ignore
                if (event.parsedContent?.voipId != null &&
                    event.parsedContent?.voipId == getSession()?.voipId
                ) {
                    val newCallingMembers = getCallingMembers().toMutableList()
                    event.parsedContent?.receiver?.forEach {
                        val id = it.toLong()
                        if (!getCallingMembers().contains(id)) {
                            newCallingMembers.add(id)
                        }
                    }
                    // Avatars are requested for the whole merged list; ids already cached are
                    // filtered out in preloadAvatars.
                    preloadAvatars(newCallingMembers)
                    setCallingMembers(newCallingMembers)
                }
            }

            3 -> {
                val operatorId = event.parsedContent?.initiator

                // The initiator is moved from calling to online and is not added to the online
                // list a second time.
                val newCalling = getCallingMembers().filter { it != operatorId }.toMutableList()
                setCallingMembers(newCalling)
                val onlineId = event.parsedContent?.initiator
                if (onlineId != null && !getOnlineMembers().contains(onlineId)) {
                    val updatedOnline = getOnlineMembers().toMutableList()
                    updatedOnline.add(onlineId)
                    setOnlineMembers(updatedOnline)
                }
            }

            2, 7, 4, 6, 5 -> {
                val id = event.parsedContent?.initiator
                if (id != null) {
                    // For these actions the initiator is removed from both lists, and the lists
                    // are rewritten only when they contained it.
                    val iid = id.toLong()
                    if (getCallingMembers().contains(iid)) {
                        setCallingMembers(getCallingMembers().filter {
                            it  != iid
                        })
                    }
                    if (getOnlineMembers().contains(iid)) {
                        setOnlineMembers(getOnlineMembers().filter {
                            it != iid
                        })
                    }
                    // Events this account initiated update the member lists but show no toast.
                    if (event.parsedContent?.initiator == YDApiClient.getModelManager().ydAccountInfo.gid) {
                        return
                    }
                    val model = YDApiClient.getModelManager().getOrgModel()
                    val userInfo = model.findUserInfo(iid)
                    if (userInfo != null) {
                        val context = YDApiClient.getContext()
                        val title = UIModel.getOrgDisplayName(userInfo)
                        // Toasts appear only for single sessions whose initiator is found in the
                        // org model; each action uses its own string formatted with the
                        // initiator's display name.
                        if (isSingleSession) {
                            when (event.parsedContent?.action) {
                                2 -> {
                                    ToastHelper.showToast(
                                        context.getString(ResourceIdsGroupL.im_call_cancel_tip, title)
                                    )
                                }

                                7 -> {
                                    ToastHelper.showToast(
                                        context.getString(ResourceIdsGroupL.im_call_timeout_tip, title)
                                    )
                                }

                                5 -> {
                                    ToastHelper.showToast(
                                        context.getString(ResourceIdsGroupL.im_call_operate_not_permission, title)
                                    )
                                }

                                4 -> {
                                    ToastHelper.showToast(
                                        context.getString(ResourceIdsGroupL.im_call_hangup_tip, title)
                                    )
                                }
                                6 -> {
                                    ToastHelper.showToast(context.getString(ResourceIdsGroupL.im_call_reject, title))
                                }
                            }
                        }
                    }
                }
            }
        }
        // 一分钟后允许再次处理同一事件
        CoroutineUtils.launch {
            delay(60000)
            getProcessedEvents().remove(eventId)
        }
    }

    fun preloadAvatars(ids: List<Long>) {
        // The cache is checked on the calling thread before launching, so ids whose avatars are
        // still loading can be requested again.
        val diff = ids.filter { !avatarCache.containsKey(it) }
        CoroutineUtils.launch(Dispatchers.IO) {
            // A null result from the batch lookup skips loading altogether.
            val userInfos = YDApiClient.getModelManager().getOrgModel().findUserInfo(diff) ?: return@launch
            userInfos.forEach {
                val helper = MemberAvatarThumbnail(it)
                val loader = ImageLoader.getInstance()
                loader.loadHead(helper, it.gid)
            }
        }
    }

    // 头像加载完成后写入头像缓存
    private class MemberAvatarThumbnail(
        private val info: UserInfo
    ) : Thumbnail {
        private var uri: String? = null
        override fun getUri(): String {
            return uri ?: ""
        }

        override fun setUri(uri: String?) {
            this.uri = uri
        }

        /**
         * Only BitmapDrawable values update the cache; any other drawable, or null, is ignored.
         */
        override fun setDrawable(drawable: Drawable?) {
            val bitmap = (drawable as? BitmapDrawable) ?: return
            // A null bitmap inside the drawable falls back to the avatar model's head image for
            // this gid.
            getAvatarCache()[info.gid] = ShowInfo(bitmap.bitmap ?: YDApiClient.getModelManager().getAvatarModel().getHead(
                info.gid.toString(), false), UIModel.getOrgDisplayName(info))
        }

        override fun setSelect(select: Boolean) {
        }

        override fun setBitmap(bitmap: Bitmap?, animation: Boolean) {
            val bm = bitmap ?: YDApiClient.getModelManager().getAvatarModel().getHead(
                info.gid.toString(), false)
            // A null bitmap is replaced by the avatar model's head image, so a cache entry is
            // written on every call.
            getAvatarCache()[info.gid] = ShowInfo(bm, UIModel.getOrgDisplayName(info))
        }
    }

    // 头像加载完成后恢复挂起的协程
    private class AvatarThumbnail(
        private val continuation: CancellableContinuation<ShowInfo>,
        private val info: UserInfo
    ) : Thumbnail {
        private var uri: String? = null

        override fun getUri(): String {
            return uri ?: ""
        }
        override fun setUri(uri: String?) {
            this.uri = uri
        }
        override fun setSelect(select: Boolean) {
        }
        /**
         * Does nothing, so a loader that delivers only drawables never resumes the waiting
         * coroutine.
         */
        override fun setDrawable(drawable: Drawable?) {
        }
        override fun setBitmap(bitmap: Bitmap?, animation: Boolean) {
            // The isActive check skips resuming after cancellation or an earlier resume, so
            // repeated callbacks are ignored.
            if (continuation.isActive) {
                continuation.resume(ShowInfo(bitmap ?: YDApiClient.getModelManager().getAvatarModel().getHead(
                    info.gid.toString(), false), UIModel.getOrgDisplayName(info)))
            }
        }
    }

    fun getCallingEvent() = callingEventState.value

    fun getCurrentEvent() = currentEventState.value

    fun getSession() = session.value

    /**
     * Returns the live set, so callers' changes affect deduplication directly; the delayed removal
     * in handleEvent goes through this getter.
     */
    fun getProcessedEvents() = processedEvents

    fun getOnlineMembers() = onlineMembers.value

    /**
     * Returns the live snapshot map, and the thumbnail callbacks write through this getter.
     */
    fun getAvatarCache() = avatarCache

    fun getBridgeService() = bridgeService

    fun getCallingMembers() = callingMembers.value
}
