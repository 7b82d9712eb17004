/*
 * Declares adding, removing and checking users, by gid, in an online-notice list, plus the
 * list-changed event name.
 */
package im.xinda.youdu.sdk.model

abstract class YDMonitorModel {
    abstract fun addMemberForOnline(gid: Long)
    abstract fun removeMemberForOnline(gid: Long)
    abstract fun isOnlineNoticeUser(gid: Long): Boolean
    companion object {
        const val kUserOnlineListChanged = "kUserOnlineListChanged"
    }
}
