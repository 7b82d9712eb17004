/*
 * Background task that saves the video at filePath to the device album through AttachmentModel,
 * logs the result in debug builds, then posts a NotifyFinishedTask to the main executor so the
 * callback runs on that thread.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

class SaveVideoTask extends Task {
    final String filePath;
    final TaskCallback callback;

    SaveVideoTask(AttachmentModel owner, String filePath, TaskCallback callback) {
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean result = AttachmentModel.saveFileToAlbum(YDApiClient.INSTANCE.getContext(), filePath, true, false);
        if (Logger.DEBUG) Logger.debug("path:" + filePath + "," + result);

        // Without a callback, nothing is posted and the save finishes silently.
        if (callback != null) {
            TaskManager.getMainExecutor().post(new NotifyFinishedTask(this));
        }

    }
}
