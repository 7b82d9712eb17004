/*
 * Shows the image-saved hint on the web page's activity once ImageSaveTask has stored the image
 * and posted this task to the main executor.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;

import im.xinda.youdu.sdk.lib.task.Task;

import im.xinda.youdu.R;

class ImageSaveHintTask extends Task {

    final ImageSaveTask task;

    ImageSaveHintTask(ImageSaveTask task) {
        this.task = task;
    }

    @Override
    protected void run() {
        Activity activity = (Activity) this.task.webActivity.getContext();
        // With no context there is no screen to show the hint on, so the task quietly ends.
        if (activity == null) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) activity;

        baseActivity.showHint(this.task.webActivity.getString(R.string.image_saved), true);
    }
}
