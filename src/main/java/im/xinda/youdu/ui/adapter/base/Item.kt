package im.xinda.youdu.ui.adapter.base

/**
 * Starts as a visible, unselected, collapsed Text item at depth 0.
 */
open abstract class Item(tag: String, enabled: Boolean = true, selectable: Boolean = true) {
    var depth: Int = 0
    var selected: Boolean = false
    var expanded: Boolean = false
    var tag: String
    var enabled: Boolean = true
    // Changing selectability also resets the enabled state
    var selectable: Boolean = true
        set(value) {
            field = value
            this.enabled = value
        }
    var visible: Boolean = true
    var type: Type = Type.Text

    init {
        this.tag = tag
        this.selectable = selectable
        // Must come after selectable, whose setter overwrites enabled; this restores the
        // constructor value.
        this.enabled = enabled
    }

    enum class Type {
        MiddleText, Text, Head, Button ,Login ,UserDepartment,Announcement,File,SimpleText
    }
}
