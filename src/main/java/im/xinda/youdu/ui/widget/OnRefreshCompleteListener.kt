package im.xinda.youdu.ui.widget

/**
 * Told that a pull-to-refresh cycle ended: with a result code, or with a success flag.
 */
interface OnRefreshCompleteListener {
    fun onRefreshCompleteDelayed(reason: Int)

    fun onRefreshCompleteWithResult(success: Boolean)
}
