/*
 * Defines an abstract list entry that holds display state (depth, selection, expansion,
 * visibility, a tag and a Type) for subclasses to build on. Setting isSelectable also overwrites
 * isEnabled.
 */
package im.xinda.youdu.ui.adapter.base

open abstract class Item(tag: String, enabled: Boolean = true, selectable: Boolean = true) {
    var depth: Int = 0
    var isSelected: Boolean = false
    var isExpanded: Boolean = false
    var tag: String
    var isEnabled: Boolean = true
    // Changing selectability also resets the enabled state
    var isSelectable: Boolean = true
        set(value) {
            field = value
            this.isEnabled = value
        }
    var isVisible: Boolean = true
    var type: Type = Type.Text

    init {
        this.tag = tag
        this.isSelectable = selectable
        // Assigned after isSelectable so the enabled argument wins over the value that setter just
        // copied into isEnabled.
        this.isEnabled = enabled
    }

    enum class Type {
        MiddleText, Text, Head, Button ,Login ,UserDepartment,Announcement,File,SimpleText
    }
}
