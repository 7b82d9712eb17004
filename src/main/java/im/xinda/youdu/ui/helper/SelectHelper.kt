/*
 * Selection callbacks for items of type T; contain maps a possibly null item to a Type.
 */
package im.xinda.youdu.ui.helper

interface SelectHelper<T> {

    fun onSelect(obj: T): Boolean

    fun onRemove(obj: T): Boolean

    fun contain(obj: T?): Type

    enum class Type {
        No,
        Selected,
        Fix
    }
}
