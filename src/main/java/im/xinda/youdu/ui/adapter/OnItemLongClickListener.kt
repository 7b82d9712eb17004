/*
 * A single-method callback that receives the string tag of a long-pressed item.
 */
package im.xinda.youdu.ui.adapter

interface OnItemLongClickListener {
    fun onItemLongClick(tag: String)
}
