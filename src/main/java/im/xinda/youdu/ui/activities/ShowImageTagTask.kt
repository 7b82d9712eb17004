/*
 * Shows the latest image preview. It tags latestImageView with the image path, records the image
 * time, loads the image and opens the bottom panel, then hides the expanded panel four seconds
 * later.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.utils.Image

internal class ShowImageTagTask(
    private val activity: ChatActivity,
    private val image: Image
) : Task() {

    override fun run() {
        activity.latestImageView!!.tag = image.path
        ChatActivity.lastImageTimeSec = image.time
        ImageLoader.getInstance().loadImage(activity.latestImageView, image.path, ImageLoader.Flag.CHAT)
        activity.showBottomPanel()
        activity.mainHandler.postDelayed({ activity.hideExpandPanel() }, 4000L)
    }
}
