package im.xinda.youdu.ui.adapter.items

import im.xinda.youdu.ui.adapter.base.Item

/**
 * A row on its own between groups, its text centred (exit, logout).
 */
class DividerItem(tag: String) : Item(tag) {
    init {
        type = Type.MiddleText
    }
}
