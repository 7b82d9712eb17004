/*
 * Downloads an image from a URL into the image cache, copies it into the device album, and then
 * posts ImageSaveHintTask to the main executor to tell the user.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.model.AttachmentModel;
import im.xinda.youdu.sdk.utils.Utils;

class ImageSaveTask extends Task {

    final WebActivity webActivity;
    final String url;

    ImageSaveTask(WebActivity webActivity, String url) {
        this.webActivity = webActivity;
        this.url = url;
    }

    @Override
    protected void run() {
        // A millisecond timestamp name, such as 1700000000000.jpg, keeps successive saves from
        // overwriting each other in the cache folder.
        String fileName = System.currentTimeMillis() + ".jpg";
        String filePath = Utils.downloadFile(
                this.url,
                FileUtils.CACHE_IMAGE_PATH,
                fileName,
                null);
        // A failed download or a missing file ends the task before the album save, so no hint is
        // shown.
        if (filePath == null) {
            return;
        }

        if (!FileUtils.isFileExists(filePath)) {
            return;
        }
        AttachmentModel.saveFileToAlbum(YDApiClient.INSTANCE.getContext(), filePath, false, false);

        TaskManager.getMainExecutor().post(new ImageSaveHintTask(this));
    }
}
