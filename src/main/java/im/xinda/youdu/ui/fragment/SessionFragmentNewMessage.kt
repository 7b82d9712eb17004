/*
 * Merges a new-message update into the fragment's session list. An unknown session is added, and a
 * known one is replaced only if the new message id is greater. The list, selection state, unread
 * bar and adapter are then refreshed.
 */
package im.xinda.youdu.ui.fragment

import app.chat.helper.ViewUtils
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.item.UISessionInfo
import im.xinda.youdu.sdk.lib.log.Logger

fun  SessionFragment.updateUiForNewMessage(sessionInfo: SessionInfo, uiSessionInfo: UISessionInfo) {
    val sessionId = sessionInfo.sessionId
    val position = findSessionPosition(sessionId)
    if (Logger.DEBUG) {
        Logger.debug("update ui for new msg: position:" + position + "," + sessionInfo.unreadSize)
    }
    // position is -1 when the session is not listed; an update whose msgId is equal or older
    // changes nothing.
    if (position == -1 || getUiSessions()!![position].msgId < uiSessionInfo.msgId) {
        if (position != -1) {
            // Copies the old entry's draft so that replacing the entry keeps the unsent text.
            val draft = getUiSessions()!![position].draft
            if (draft != null) {
                uiSessionInfo.draft = draft;
            }
            getUiSessions()!!.removeAt(position)
        }
        getUiSessions()!!.add(uiSessionInfo)

        refreshSessionsUi()
        setMultiSelectState(this.isMultiSelecting())
        updateUnreadBar()
        refreshAdapter()

    }

    // Runs even when the update was ignored, so any non-empty list hides binding.c.
    if (getUiSessions()!!.size > 0) {
        if (binding != null) {
            binding!!.c?.let { ViewUtils.gone(it) }
        }
    }
}
