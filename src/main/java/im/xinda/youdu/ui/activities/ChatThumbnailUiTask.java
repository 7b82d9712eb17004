/*
 * Tells the chat activity to refresh the image for the cached key and path, passing true only when
 * type is 2.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

class ChatThumbnailUiTask extends Task {
    final ChatThumbnailTask thumbnailTask;

    ChatThumbnailUiTask(ChatThumbnailTask v1) {
        this.thumbnailTask = v1;
    }

    @Override
    protected void run() {
        this.thumbnailTask.activity.updateResizeImage(this.thumbnailTask.cacheKey, this.thumbnailTask.imagePath, this.thumbnailTask.type == 2);
    }
}
