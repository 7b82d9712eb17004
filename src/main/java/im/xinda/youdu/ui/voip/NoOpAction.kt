/*
 * Shared empty callback for when an action is required but nothing should happen.
 */
package im.xinda.youdu.ui.voip

internal val noOpAction: () -> Unit = {}
