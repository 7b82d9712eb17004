/*
 * A single-method callback that receives a boolean end flag when a float state changes.
 */
package im.xinda.youdu.ui.adapter

interface OnItemFloatListener {
    fun onFloatChanged(end: Boolean)
}
