package im.xinda.youdu.ui.adapter.items

import im.xinda.youdu.ui.adapter.base.Item

/**
 * A file row: name (tag), size (secondary) and its file icon (depth).
 */
class ListFileItem(tag: String, val secondary: String) : Item(tag) {
    init {
        type = Type.File
    }

    class Builder(tag: String, size: String) {
        private val item = ListFileItem(tag, size)

        fun setPosition(icon: Int): Builder {
            item.depth = icon
            return this
        }

        fun build() = item
    }
}
