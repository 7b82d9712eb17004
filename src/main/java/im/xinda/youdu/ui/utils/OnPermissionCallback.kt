package im.xinda.youdu.ui.utils

/**
 * Declares an empty callback interface with no members.
 */
interface OnPermissionCallback {
}
