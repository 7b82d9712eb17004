package im.xinda.youdu.ui.adapter.items

import im.xinda.youdu.ui.adapter.base.Item

/**
 * The head row of a list: a title and an avatar, the session's icon, or the user's head (gid) when
 * sessionId is "-1".
 */
class AvatarItem(tag: String, val groupId: Long, val sessionId: String) : Item(tag) {
    init {
        type = Type.Head
    }
}
