/*
 * Runs after LoadChatThumbnailTask has cached a bitmap, asking the activity to update the image
 * for that key and path.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

class RefreshImageTask extends Task {

    private final LoadChatThumbnailTask loadTask;

    RefreshImageTask(LoadChatThumbnailTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    protected void run() {
        loadTask.chatActivity.updateResizeImage(loadTask.key, loadTask.path, loadTask.type == 2);
    }
}
