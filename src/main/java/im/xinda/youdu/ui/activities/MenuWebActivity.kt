/*
 * A web activity that adds nothing of its own to `WebActivity`.
 */
package im.xinda.youdu.ui.activities

class MenuWebActivity: WebActivity() {
}
