/*
 * Ranks two items by whichever runtime class appears first in a given class list, with null ahead
 * of any item.
 */
package app.sort

import app.model.SortableItem

/**
 * Orders items by the position of their runtime class in [order]; nulls come first.
 */
class ItemClassComparator(private val order: List<Class<*>>) : Comparator<SortableItem?> {

    override fun compare(o1: SortableItem?, o2: SortableItem?): Int {
        return compareItems(o1, o2)
    }

    fun compareItems(o1: SortableItem?, o2: SortableItem?): Int {
        if (o1 == null && o2 == null) {
            return 0
        }
        if (o1 == null) {
            return -1
        }
        if (o2 == null) {
            return 1
        }
        val item1 = o1.javaClass
        val item2 = o2.javaClass
        if (item1 == item2) {
            return 0
        }
        // Classes are matched by exact equality, so an unlisted subclass counts as absent. For
        // example, order [B, A] with item1 an A and item2 a B returns 1, and two unlisted classes
        // tie at 0.
        val first = order.firstOrNull { it == item1 || it == item2 }
        return if (first == null) {
            0
        } else if (first == item1) {
            -1
        } else {
            1
        }
    }

}
