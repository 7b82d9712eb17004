package im.xinda.youdu.ui.adapter.items

import im.xinda.youdu.ui.adapter.base.Item

/**
 * The group announcement row: its label (tag), the announcement's title, text and date. It always
 * takes a click (the screen opens the announcement, or its editor for one who may write it).
 */
class AnnouncementItem(tag: String, var content: String?, val editable: Boolean) : Item(tag) {
    var title: String? = null
    var date: String? = null

    init {
        type = Type.Announcement
    }

    companion object {
        const val TYPE = "Group announcement"

        fun create(tag: String, content: String?, editable: Boolean) = AnnouncementItem(tag, content, editable)
    }
}
