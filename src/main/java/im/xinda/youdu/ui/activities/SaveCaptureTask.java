/*
 * Writes the captured photo bytes to a file in the temporary directory on a background executor,
 * then posts ShowCapturedImageTask to the main executor with the file path. If opening or writing
 * the file fails, it prints the stack trace and stops, so nothing is shown.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;

class SaveCaptureTask extends Task {
    final AvatarCameraCaptureActivity activity;
    final byte[] imageBytes;

    SaveCaptureTask(AvatarCameraCaptureActivity activity, byte[] imageBytes) {
        this.activity = activity;
        this.imageBytes = imageBytes;
    }

    @Override
    public void run() {
        // The file name is derived from the image bytes by CipherHttp.FileIdFromBinary.
        String fileId = CipherHttp.FileIdFromBinary(imageBytes);
        String dir = YDApiClient.INSTANCE.getModelManager().getFileDirectory(FileUtils.PathType.Tmp);
        // The directory is created first so that opening the stream does not fail on a missing
        // folder.
        FileUtils.mkdirs(dir);
        String filePath = FileUtils.combineFilePath(dir, fileId);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(imageBytes);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        } finally {
            // The stream is closed whether or not the write succeeded; a failing close is only
            // printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Posting to the main executor is needed because showCapturedImage changes views.
        TaskManager.getMainExecutor().post(new ShowCapturedImageTask(this, filePath));
    }
}
