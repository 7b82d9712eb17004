/*
 * Keeps the online-notice user list and turns server push notices into model updates.
 * updateOnlineMember, onNotice and the type-8 refresh all hand their work to the global
 * TaskManager executor, so callers return before the store or the models change. The
 * password-expiry notice is instead delayed on the main executor. ServerNoticeTask decodes a UTF-8
 * JSON payload, branches on its integer "type" and reads details from its "content" object, then
 * calls the org, session, state, message and Agora models through modelManager. The list itself
 * lives in dataManager's OnlineStore, and both updateOnlineMember and OnlineListRefreshTask post
 * kUserOnlineListChanged after touching it.
 */
package im.xinda.youdu.sdk.model

import com.alibaba.fastjson.JSON
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.NotificationImpl
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.AgoraInfo
import im.xinda.youdu.sdk.item.ImmediateEventInfo
import im.xinda.youdu.sdk.jgapi_impl.PlatformApiImpl
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.DeviceUtils
import im.xinda.youdu.sdk.utils.getString
import resources.StringResources

class YDMonitorModelImpl(val modelManager: YDModelManager) : YDMonitorModel() {
    companion object

    /**
     * The stored list changes only when onlineStore.updateMember returns true, but
     * kUserOnlineListChanged is posted in either case. For example, adding gid 42 appends 42 to a
     * copy of the stored list and saves that copy. Removing 42 drops its first occurrence.
     */
    private fun updateOnlineMember(gid: Long, online: Boolean) {
        TaskManager.getGlobalExecutor().post(object : Task() {
            override fun run() {
                val onlineStore = modelManager.dataManager.getOnlineStore()
                if (onlineStore.updateMember(gid, online)) {
                    // toMutableList makes a new list, so the edit is made on a copy and written
                    // back with saveOnlineList instead of changing the list the store returned.
                    val list: MutableList<Long> = onlineStore.getOnlineList().toMutableList()
                    if (online) {
                        list.add(gid)
                    } else {
                        list.remove(gid)
                    }
                    onlineStore.saveOnlineList(list)
                }
                NotificationCenter.post(kUserOnlineListChanged)
            }
        })
    }

    override fun addMemberForOnline(gid: Long) {
        updateOnlineMember(gid, true)
    }

    /**
     * The payload is decoded later, inside ServerNoticeTask on the global executor, not on the
     * calling thread.
     */
    fun onNotice(content: ByteArray) {
        TaskManager.getGlobalExecutor().post(ServerNoticeTask(content, this))
    }

    /**
     * This runs on the caller's thread. When fetchOnlineList returns null, the saved list is left
     * as it was and no notification is posted.
     */
    fun reloadOnlineList() {
        val onlineList: List<Long>? = modelManager.dataManager.getOnlineStore().fetchOnlineList(0)
        if (onlineList != null) {
            modelManager.dataManager.getOnlineStore().saveOnlineList(onlineList)
        }
    }

    /**
     * Scans the stored list in order and returns true if gid appears anywhere in it.
     */
    override fun isOnlineNoticeUser(gid: Long): Boolean {
        val onlineList: List<Long> = modelManager.dataManager.getOnlineStore().getOnlineList()
        return onlineList.any { it == gid }
    }

    override fun removeMemberForOnline(gid: Long) {
        updateOnlineMember(gid, false)
    }

    /**
     * Type values with no branch below, such as 7 and 10, match nothing and the notice is dropped
     * after being logged.
     */
    class ServerNoticeTask(private val content: ByteArray, private val monitor: YDMonitorModelImpl) : Task() {
        override fun run() {
            val json = JSON.parseObject(String(content, Charsets.UTF_8))
            Logger.info("onNotice" + json.toJSONString())
            // This is null when the payload has no "content" object, which is why every branch
            // reads it with ?. and supplies a fallback.
            val jsonObject = json.getJSONObject("content")
            when (json.getIntValue("type")) {
                0 -> {
                    // A gid of 0 or below, including the 0 fallback when content is missing, skips
                    // the whole online notice.
                    val gid = jsonObject?.getLongValue("gid") ?: 0L
                    if (gid > 0) {
                        //在线通知
                        // look up user & create single session
                        val userInfo: UserInfo = monitor.modelManager.getOrgModel().findUserInfo(gid, true)
                        val session: SessionInfo? = monitor.modelManager.getSessionModel()
                            .createSingleSessionIfNotExist(gid, null)
                        val displayName: CharSequence? = UIModel.getOrgDisplayName(userInfo)
                        // The event is raised only when a session exists and the display name is
                        // not empty. It carries that session's id and the looked-up user's gid.
                        if (session != null) {
                            if (displayName!!.isNotEmpty()) {
                                val info = ImmediateEventInfo()
                                info.setGid(userInfo.gid)
                                info.setContent(getString(StringResources.userOnlineNotice, displayName))
                                info.setType(ImmediateEventInfo.Type.Online)
                                info.setSessionId(session.getSessionId())
                                val notificationImpl: NotificationImpl? = YDApiClient
                                    .getNotificationImpl()
                                notificationImpl?.onImmediateEvent(info)
                            }
                        }
                    }
                }

                1 -> {
                    Logger.info("org update")
                    val devId = jsonObject?.getString("devId")
                    val fileId = jsonObject?.getString("fileId")
                    // Here -1 can only come from a missing content object. A sync also requires
                    // devId to equal this device's id, so a notice naming another device does
                    // nothing.
                    val version = jsonObject?.getLongValue("version") ?: -1
                    if (version != (-1).toLong() && DeviceUtils.getDeviceId(YDApiClient.getContext()) == devId) {
                        monitor.modelManager.getOrgModel().syncAndSwitchOrg(fileId, version)
                    }
                }
                2 -> monitor.modelManager.getStateModel().resignRcaUser()
                3 -> monitor.modelManager.getStateModel().clearRcaState()
                4 -> {
                    val rcaChatAppId = jsonObject?.getString("appId")
                    val cert = jsonObject?.getString("cert")
                    monitor.modelManager.getAgoraModel().onNewAgoraInfo(AgoraInfo(rcaChatAppId, cert))
                }
                5 -> {
                    val sign = jsonObject?.getString("sign")
                    // When content is missing, version 0 and a null sign are still passed to
                    // saveMySignature.
                    val version = jsonObject?.getLongValue("version") ?: 0
                    monitor.modelManager.getOrgModel().saveMySignature(sign, version)
                }
                6 -> {
                    val otherId = jsonObject?.getString("sessionId")
                    val msgId = jsonObject?.getLongValue("msgId") ?: 0
                    val gid = jsonObject?.getLongValue("gid") ?: 0
                    // The read time comes from the "version" key. The receipt is forwarded only
                    // when sessionId is present and msgId, gid and the read time are all non-zero.
                    val readTime = jsonObject?.getLongValue("version") ?: 0
                    if (otherId != null && msgId != 0L && gid != 0L && readTime != 0L) {
                        monitor.modelManager.getMsgModel().onReceiveReadReceipt(readTime, otherId, msgId, gid)
                    }
                }
                // The list refresh is posted as a separate task instead of running inside this
                // one.
                8 -> TaskManager.getGlobalExecutor()
                    .post(OnlineListRefreshTask(monitor))
                // Sends the content as a JSON string, or null when content is missing, together
                // with 317 to observers of kLoginFailNotification.
                9 -> NotificationCenter.post(
                    "kLoginFailNotification",
                    317,
                    jsonObject?.toJSONString()
                )
                11 -> {
                    // When content is missing, deviceType is -1 and is still compared against this
                    // client's DeviceType(). Any mismatch ends the task.
                    val deviceType = jsonObject?.getIntValue("deviceType") ?: -1
                    if (PlatformApiImpl().GetApiClient().DeviceType() != deviceType) {
                        return
                    }
                    val pwdExpired = jsonObject?.getIntValue("pwdExpired") ?: -1
                    // Values from 0 to 7 inclusive post the notice one second later on the main
                    // executor. For example, 3 posts kLoginPwdDayLineNotification with 3, while 8
                    // or the -1 fallback posts nothing.
                    if (pwdExpired in 0..7) {
                        TaskManager.getMainExecutor().postDelayed(PwdExpireNoticeTask(pwdExpired), 1000)
                    }
                }
            }
        }

        /**
         * Reloads through modelManager.getMonitorModel(), the manager's lazily built monitor. It
         * then notifies listeners even when the fetch returned null and the list did not change.
         */
        class OnlineListRefreshTask(private val monitor: YDMonitorModelImpl): Task() {
            override fun run() {
                monitor.modelManager.getMonitorModel().reloadOnlineList()
                NotificationCenter.post(kUserOnlineListChanged)
            }
        }

        /**
         * Posts the pwdExpired value it was given, unchanged, as the notification payload.
         */
        class PwdExpireNoticeTask(private val pwdExpired: Int): Task() {
            override fun run() {
                NotificationCenter.post("kLoginPwdDayLineNotification", pwdExpired)
            }
        }
    }
}
