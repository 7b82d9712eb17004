package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.item.ChatImageInfo
import im.xinda.youdu.sdk.lib.task.Task
import app.chat.view.AppNavigator

/**
 * Opens the image preview with the found images, starting at index 0.
 */
internal class ImagePreviewTask(private val images: List<ChatImageInfo>,
                                private val activity: ChatDetailActivity) : Task() {

    override fun run() {
        // The list is handed over through a static field read by the preview screen.
        ChatPhotoPreviewActivity.list = images
        AppNavigator.openImagePreview(activity.context, 0, true, 9)
    }
}
