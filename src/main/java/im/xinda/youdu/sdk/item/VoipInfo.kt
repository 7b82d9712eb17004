/*
 * Tracks a call session's members, who has joined, and whether it is active.
 */
package im.xinda.youdu.sdk.item

open class VoipInfo @JvmOverloads constructor(var active: Boolean = false) {
    lateinit var sessionId: String
    var type: Int = 0
    var members: List<GID>? = null
    var joined: MutableList<GID>? = null
    var deviceId: String? = null

    fun contain(gid: GID): Boolean {
        if (members?.contains(gid) == true) return true
        return false
    }

    fun isJoin(gid: GID): Boolean {
        if (joined?.contains(gid) == true) return true
        return false
    }

    fun canLeave(): Boolean {
        if (members != null) {
            // Leaving is refused only with two or more members and a non-empty joined list.
            // `joined` must be non-null whenever `members` has two or more entries.
            if (members!!.size >= 2 && joined!!.size != 0) {
                return false
            }
        }
        return true
    }



    fun isActive(): Boolean {
        return active
    }
}
