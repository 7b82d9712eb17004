/*
 * Runs on the main executor and hands the saved photo path to the activity held by the
 * SaveCaptureTask that posted it.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

class ShowCapturedImageTask extends Task {
    final String path;
    final SaveCaptureTask task;

    ShowCapturedImageTask(SaveCaptureTask task, String path) {
        this.task = task;
        this.path = path;
    }

    @Override
    public void run() {
        task.activity.showCapturedImage(path);
    }
}
