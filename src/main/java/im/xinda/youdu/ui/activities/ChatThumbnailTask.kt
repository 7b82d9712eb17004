/*
 * Loads a chat thumbnail from its path, caches it in the chat image cache under its key, and then
 * posts an UpdateResizeImageTask to the main executor so the activity redraws the image.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.presenter.ImagePresenter

class ChatThumbnailTask(
    private val path: String,
    private val key: String,
    private val activity: ChatActivity,
    private val type: Int) : Task() {
    protected override fun run() {
        val bitmap = ImagePresenter.getChatThumbnail(path)
        // A null thumbnail ends the task quietly: nothing is cached and the activity gets no
        // update.
        if (bitmap != null) {
            ImageLoader.getInstance().add(ImageLoader.Flag.CHAT, key, bitmap)
            TaskManager.getMainExecutor().post(UpdateResizeImageTask(activity,
                key,
                path,
                type))
        }
    }
}
