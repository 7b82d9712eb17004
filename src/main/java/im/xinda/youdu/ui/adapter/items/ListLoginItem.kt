package im.xinda.youdu.ui.adapter.items

import im.xinda.youdu.ui.adapter.base.Item

/**
 * The signed-in user's row: head, name and state (the connection state while isConnected).
 */
class ListLoginItem(val userId: Long, val isConnected: Boolean, enabled: Boolean = true) : Item("", enabled) {
    init {
        type = Type.Login
    }
}
