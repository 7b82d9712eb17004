/*
 * A callback with no arguments that is told when a refresh begins.
 */
package im.xinda.youdu.ui.widget

interface OnRefreshBeginListener {
    fun onRefreshBegin()
}
