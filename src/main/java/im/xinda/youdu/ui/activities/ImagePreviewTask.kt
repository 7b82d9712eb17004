package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.item.ChatImageInfo
import im.xinda.youdu.sdk.lib.task.Task
import app.chat.view.AppNavigator

/**
 * Opens the image preview with the found images, starting at index 0. From the session search it
 * opens the chat photo preview instead.
 */
internal class ImagePreviewTask(private val images: List<ChatImageInfo>,
                                private val activity: ChatDetailActivity?) : Task() {

    private var searchActivity: SessionSearchActivity? = null

    @Suppress("UNCHECKED_CAST")
    constructor(activity: SessionSearchActivity, list: List<*>) : this(list as List<ChatImageInfo>, null) {
        searchActivity = activity
    }

    override fun run() {
        // The list is handed over through a static field read by the preview screen.
        ChatPhotoPreviewActivity.list = images
        val search = searchActivity
        if (search != null) {
            AppNavigator.openChatPhotoPreview(search, 0, true, 9)
        } else {
            AppNavigator.openImagePreview(activity!!.context, 0, true, 9)
        }
    }
}
