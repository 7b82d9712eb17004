/*
 * Downloads an image into the image cache under a name made from the current milliseconds plus
 * ".jpg", then copies it into the album. It then posts ShowSaveHintTask to the main executor. If
 * the download returns no path or the file is missing, the task ends without any hint.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.utils.DisplayUtils;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.model.AttachmentModel;

class SaveImageTask extends Task {

    final WebActivity activity;

    final String path;

    SaveImageTask(WebActivity webActivity, String path) {
        super();
        activity = webActivity;
        this.path = path;
    }

    @Override
    protected void run() {
        String file = DisplayUtils.downloadFile(this.path, FileUtils.CACHE_IMAGE_PATH, System.currentTimeMillis() + ".jpg", null);
        if (file == null) {
            return;
        }

        // A returned path is checked on disk before saving, so the album only receives a file that
        // exists.
        if (!FileUtils.isFileExists(file)) {
            return;
        }

        AttachmentModel.saveFileToAlbum(YDApiClient.INSTANCE.getContext(), file, false, false);

        // The hint is posted only after saveFileToAlbum returns.
        TaskManager.getMainExecutor().post(new ShowSaveHintTask(this));
    }
}
