/*
 * Turns pushed notices and watch-list edits into updates of other account models and broadcasts
 * through NotificationCenter. postNotice hands the raw bytes to OnlineNoticeTask on the global
 * executor, which parses the JSON and dispatches on its "type" field to the org, session, state,
 * agora or message model obtained from the ModelManager. Adding and removing watched users also
 * runs on the global executor, so callers return before the list changes. The watched-user list
 * itself is read and written through the data manager's onlineNoticeManager.
 */
package im.xinda.youdu.sdk.model

import com.alibaba.fastjson.JSON
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.item.AgoraInfo
import im.xinda.youdu.sdk.item.ImmediateEventInfo
import im.xinda.youdu.sdk.jgapi_impl.PlatformApiImpl
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.DeviceUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.R.string as StringIds

/**
 * Handles online-related pushes for one account; its state lives in onlineNoticeManager.
 */
class OnlineMonitorModel(val modelManager: ModelManager) : YDMonitorModel() {

    /**
     * The list is edited only when updateWatch returns true, but kUserOnlineListChanged is posted
     * in every case so listeners always re-read the list.
     */
    private fun postOnlineChange(userId: Long, online: Boolean) {
        TaskManager.getGlobalExecutor().post(object : Task() {
            override fun run() {
                if (modelManager.dataManager.onlineNoticeManager.updateWatch(userId, online)) {
                    val userIds = modelManager.dataManager.onlineNoticeManager.getOnlineNoticeUsers().toMutableList()
                    if (online) {
                        // add does not check for an existing entry, so adding a user who is
                        // already present stores a second copy.
                        userIds.add(userId)
                    } else {
                        // On a MutableList<Long> this removes the first matching element, not the
                        // item at that index.
                        userIds.remove(userId)
                    }
                    modelManager.dataManager.onlineNoticeManager.setOnlineNoticeUsers(userIds)
                }
                NotificationCenter.post("kUserOnlineListChanged")
            }
        })
    }

    override fun addMemberForOnline(userId: Long) {
        postOnlineChange(userId, true);
    }

    fun postNotice(content: ByteArray) {
        TaskManager.getGlobalExecutor().post(OnlineNoticeTask(content, this));
    }

    /**
     * Runs on the caller's thread; when fetchUserList returns null, the stored list stays as it
     * was.
     */
    public fun refreshOnlineList() {
        val ids = modelManager.dataManager.onlineNoticeManager.fetchUserList(0L)
        if (ids != null) {
            modelManager.dataManager.onlineNoticeManager.setOnlineNoticeUsers(ids)
        }
    }

    override fun isOnlineNoticeUser(userId: Long): Boolean {
        for (id in modelManager.dataManager.onlineNoticeManager.getOnlineNoticeUsers()) {
            if (id == userId) {
                return true
            }
        }
        return false
    }

    override fun removeMemberForOnline(userId: Long) {
        postOnlineChange(userId, false)
    }

    private class OnlineNoticeTask(private val bytes: ByteArray,
                                   private val monitor: OnlineMonitorModel) : Task() {

        /**
         * String(bytes) decodes with the platform default charset; content may be null, so every
         * field read below falls back to a default.
         */
        override fun run() {

            val notice = JSON.parseObject(String(bytes))
            Logger.info("onNotice" + notice.toJSONString())
            var content = notice.getJSONObject("content")

            when (notice.getIntValue("type")) {
                // a user came online
                0 -> {
                    // fastjson's getLongValue yields 0 for a missing key, so both a null content
                    // and an absent gid leave gid at 0 and skip the notice.
                    var gid: Long = 0
                    if (content != null) {
                        gid = content!!.getLongValue("gid")
                    }

                    if (gid > 0) {
                        val user: UserInfo = monitor.modelManager.getOrgModel().findUserInfo(gid, true)
                        val session = monitor.modelManager.getSessionModel()
                                .createSingleSessionIfNotExist(gid, null)
                        val name = UIModel.getOrgDisplayName(user)

                        // The event is raised only for an existing or newly created session and a
                        // non-empty display name, and the safe call skips it when no notification
                        // implementation is registered.
                        if (session != null && name.length > 0) {
                            val info = ImmediateEventInfo()
                            info.gid = user.gid
                            info.content = ResourceUtils.getFormattedString(StringIds.onlineNotice, name)
                            info.type = ImmediateEventInfo.Type.Online
                            info.sessionId = session.sessionId

                            val impl = YDApiClient.getNotificationImpl()
                            impl?.onImmediateEvent(info)
                        }
                    }
                }

                // organization update, only handled for this device
                1 -> {
                    Logger.info("org update")
                    val devId = if (content != null)  content!!.getString("devId") else null
                    val fileId = if (content != null)  content!!.getString("fileId") else null
                    val version = if (content != null)  content!!.getLongValue("version") else -1L
                    // version is -1 only when content is null, since a missing key reads as 0; a
                    // notice addressed to another device, or one with no devId, also returns here.
                    if (version == -1L || DeviceUtils.getDeviceId(YDApiClient.getContext()) != devId) {
                        return;
                    }

                    monitor.modelManager.getOrgModel().syncAndSwitchOrg(fileId, version);
                }

                2 -> {
                    monitor.modelManager.getStateModel().resignRcaUser();
                }

                3 -> {
                    monitor.modelManager.getStateModel().clearRcaState();
                }

                // new Agora credentials
                4 -> {
                    val appId = if (content != null)  content!!.getString("appId") else null
                    val cert = if (content != null)  content!!.getString("cert") else null
                    // Either credential may be null when content or a key is missing; AgoraInfo is
                    // built with whatever was found.
                    monitor.modelManager.getAgoraModel().onNewAgoraInfo(AgoraInfo(appId, cert));
                }

                // own signature changed
                5 -> {
                    val _sign = if (content != null)  content!!.getString("sign") else null
                    val version = if (content != null)  content!!.getLongValue("version") else 0L;
                    monitor.modelManager.getOrgModel().saveMySignature(_sign, version);
                }

                // read receipt
                6 -> {
                    val sessionId = if (content != null)  content!!.getString("sessionId") else null
                    val msgId = if (content != null)  content!!.getLongValue("msgId") else 0L
                    val onlyGid = if (content != null)  content!!.getLongValue("gid") else 0L
                    val version = if (content != null)  content!!.getLongValue("version") else 0L
                    // Any missing field counts as invalid, because getString yields null and
                    // getLongValue yields 0 for absent keys.
                    if (sessionId == null || msgId == 0L || onlyGid == 0L || version == 0L) {
                        return;
                    }

                    monitor.modelManager.getMsgModel().onReceiveReadReceipt(version, sessionId!!, msgId, onlyGid);
                }

                // online list needs to be reloaded
                8 -> {
                    // The refresh is queued as its own task rather than run inline, so this notice
                    // task ends before the list is fetched.
                    TaskManager.getGlobalExecutor().post(OnlineListRefreshTask(monitor));
                }

                9 -> {
                    // Forwards the content's JSON text, or null when there is no content, together
                    // with the code 317.
                    NotificationCenter.post("kLoginFailNotification", 317, if (content != null) content!!.toJSONString() else null);
                }

                // password expiry warning for this device type
                11 -> {
                    // Without content the value is -1, and with content but no key it is 0; in
                    // both cases it must equal this client's device type to continue.
                    var deviceType = if (content != null)  content!!.getIntValue("deviceType") else -1;
                    var sdkapi = PlatformApiImpl();
                    if (sdkapi.GetApiClient().DeviceType() != deviceType) {
                        return;
                    }
                    var daysCount = if (content != null)  content!!.getIntValue("pwdExpired") else -1;
                    // Only counts from 0 to 7 go on; a count of 3, for example, is passed to
                    // NetworkConfig.setTimeoutSeconds and, after 1000 ms on the main executor,
                    // posted as kLoginPwdDayLineNotification with 3. Types not matched above, such
                    // as 7 or 10, do nothing.
                    if (daysCount < 0 || daysCount > 7) {
                        return;
                    }
                    NetworkConfig.setTimeoutSeconds(daysCount);
                    TaskManager.getMainExecutor().postDelayed(PwdDayLineTask(daysCount), 1000L);
                }
            }
        }

        private class OnlineListRefreshTask(private val monitor: OnlineMonitorModel) : Task() {

            override fun run() {
                // Goes through modelManager.getMonitorModel() and not the held monitor, then
                // notifies listeners once the stored list has been replaced.
                monitor.modelManager.getMonitorModel().refreshOnlineList();
                NotificationCenter.post("kUserOnlineListChanged");
            }
        }

        private class PwdDayLineTask(private val days: Int) : Task() {

            override fun run() {
                NotificationCenter.post("kLoginPwdDayLineNotification", days);
            }
        }
    }
}
