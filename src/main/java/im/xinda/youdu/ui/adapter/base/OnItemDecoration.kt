package im.xinda.youdu.ui.adapter.base

/**
 * A row that tells the list's divider decoration where, in pixels from the left, its divider starts.
 */
interface OnItemDecoration {
    fun getLeft(): Int
}
