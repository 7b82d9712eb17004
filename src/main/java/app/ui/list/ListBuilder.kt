/*
 * Collects list rows in a mutable list through chained calls, each returning the same builder, and
 * holds side settings (title, tips, tips position, selected index, group helper) for callers. Rows
 * are appended or inserted by index, then read back by position or by tag. The row count comes
 * from a group helper's adapter when one is present, and from the list itself otherwise.
 */
package app.ui.list

import im.xinda.youdu.R.string as StringRes
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.adapter.base.Item
import im.xinda.youdu.ui.adapter.items.AvatarItem
import im.xinda.youdu.ui.adapter.items.DividerItem
import im.xinda.youdu.ui.adapter.items.ListButtonItem
import im.xinda.youdu.ui.adapter.items.ListFileItem
import im.xinda.youdu.ui.adapter.items.ListTextItem

class ListBuilder(
    val items: MutableList<Item> = mutableListOf()
) {

    /**
     * The JvmName names keep these property accessors from clashing on the JVM with the explicit
     * getGroupHelper and setGroupHelper methods below.
     */
    @get:JvmName("groupHelperOrNull") @set:JvmName("assignGroupHelper")
    var groupHelper: ChildAdapterHolder? = null
        private set

    var title: String = ""
        private set

    private var tips = ""
    private var tipsPosition: Int = -1

    private var selectedIndex = -1

    fun addButton(tag: String, selected: Boolean = false): ListBuilder =
        addItem(ListButtonItem.Builder(tag).setSelected(selected).build())

    fun addButton(tag: String, position: Int, selected: Boolean): ListBuilder =
        addItem(ListButtonItem.Builder(tag).setSelected(selected).setPosition(position).build())

    fun addTextItem(tag: String, size: String, position: Int): ListBuilder =
        addItem(ListFileItem.Builder(tag, size).setPosition(position).build())

    fun addGroupAvatar(groupId: Long, sessionId: String): ListBuilder {
        // Only the low 32 bits of the id are compared, so -1 picks the fixed literal title and any
        // other id picks the formatted avatarTitle resource.
        val value = if (groupId.toInt() == -1) {
            AvatarItem("群头像设置", groupId, sessionId)
        } else {
            AvatarItem(ResourceUtils.getFormattedString(StringRes.avatarTitle), groupId, sessionId)
        }
        items.add(value)
        return this
    }

    fun addItem(item: Item): ListBuilder = addItemAt(item, -1)

    fun addItemAt(item: Item, position: Int): ListBuilder {
        // A position of -1 appends the item, and any other value inserts it there and shifts later
        // rows; a value outside 0..size throws IndexOutOfBoundsException.
        if (position != -1) {
            items.add(position, item)
        } else {
            items.add(item)
        }
        return this
    }

    /**
     * Prefers the adapter's itemCount once a helper with an adapter is set, so the result can
     * differ from items.size.
     */
    val count: Int
        get() = groupHelper?.getAdapter()?.itemCount ?: items.size

    fun addDivider(tag: String) = addItem(DividerItem(tag))

    fun addTextItemAt(tag: String, position: Int = -1): ListBuilder {
        val textItem = ListTextItem.Builder(tag).build()
        return this.addItemAt(textItem, position)
    }

    fun findItemByTag(tag: String): Item? = items.find { it.tag == tag }

    fun getItem(position: Int): Item = items[position]

    fun getSelectedIndex() = selectedIndex

    /**
     * Throws ClassCastException when the row at that position is not a ListButtonItem; getTextItem
     * does the same for ListTextItem.
     */
    fun getButtonItem(position: Int): ListButtonItem = items[position] as ListButtonItem

    fun getTextItem(position: Int): ListTextItem = items[position] as ListTextItem

    fun getGroupHelper(): ChildAdapterHolder? = groupHelper

    fun getTips(): String = tips

    fun getTipsPosition(): Int = tipsPosition

    fun hasGroupHelper(): Boolean = groupHelper?.getAdapter() != null

    fun removeItem(position: Int) {
        items.removeAt(position)
    }

    fun setSelectedIndex(index: Int): ListBuilder {
        selectedIndex = index
        return this
    }

    fun setGroupHelper(groupHelper: ChildAdapterHolder): ListBuilder {
        this.groupHelper = groupHelper
        return this
    }

    fun setTips(tips: String): ListBuilder {
        this.tips = tips
        return this
    }

    fun setTipsPosition(position: Int): ListBuilder {
        this.tipsPosition = position
        return this
    }

}
