/*
 * Downloads the image at url into the cache image folder under a name taken from the current
 * millisecond time. It copies the file to the album and then posts ShowToastTask to the main
 * executor. A null path or a missing file ends the task quietly, with no toast.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.model.AttachmentModel
import im.xinda.youdu.sdk.utils.DisplayUtils

class SaveImageToCacheTask(private val url: String, private val activity: WebActivity) : Task() {
    override fun run() {
        val imgPath =
            DisplayUtils.downloadFile(
                url,
                FileUtils.CACHE_IMAGE_PATH,
                (System.currentTimeMillis()).toString() + ".jpg",
                null)
        if(imgPath == null){
            return
        }
        if(!FileUtils.isFileExists(imgPath)){
            return
        }
        AttachmentModel.saveFileToAlbum(YDApiClient.context, imgPath, false, false)
        // Posted only after the save call returns, so the toast follows the save.
        TaskManager.getMainExecutor().post(ShowToastTask(activity))
    }
}
