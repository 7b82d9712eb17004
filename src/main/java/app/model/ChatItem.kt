package app.model

import im.xinda.youdu.sdk.model.YDLoginModel

/**
 * One user row: showDetail makes the row clickable (opens the user's detail), roundCorners gives
 * it the rounded card backgrounds.
 */
class ChatItem(val gid: Long, private val showDetail: Boolean = true, private val roundCorners: Boolean = false) {
    var showArrow = true
        private set

    fun getUserId(): Long = gid

    fun isSelf(): Boolean = gid == YDLoginModel.getGid()

    fun isClickable(): Boolean = showDetail

    fun hasRoundCorners(): Boolean = roundCorners

    fun setShowArrow(show: Boolean) {
        showArrow = show
    }
}
