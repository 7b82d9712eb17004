package im.xinda.youdu.ui.adapter.items

import im.xinda.youdu.ui.adapter.base.Item

class ListSimpleTextItem(tag: String) : Item(tag) {
    init {
        type = Type.SimpleText
    }
}
