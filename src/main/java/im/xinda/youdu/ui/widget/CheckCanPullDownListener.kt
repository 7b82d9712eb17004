/*
 * A callback that answers whether a pull-down may start right now.
 */
package im.xinda.youdu.ui.widget

interface CheckCanPullDownListener {
    fun canPullDown(): Boolean
}
