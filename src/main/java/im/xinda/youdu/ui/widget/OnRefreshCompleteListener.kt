package im.xinda.youdu.ui.widget

/**
 * Declares no members, so it serves only as a type marker.
 */
interface OnRefreshCompleteListener
