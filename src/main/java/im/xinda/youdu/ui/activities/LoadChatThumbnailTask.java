/*
 * Produces a chat thumbnail bitmap from a file path and caches it in ImageLoader's CHAT cache
 * under key. On success it posts RefreshImageTask so the activity updates that image; nothing
 * follows when no bitmap comes back.
 */
package im.xinda.youdu.ui.activities;

import android.graphics.Bitmap;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.presenter.ImagePresenter;

class LoadChatThumbnailTask extends Task {

    final String key;
    final String path;
    /**
     * Only passed on: RefreshImageTask turns the value 2 into true for updateResizeImage's last
     * argument.
     */
    final int type;
    final ChatActivity chatActivity;

    LoadChatThumbnailTask(ChatActivity chatActivity, String path, String key, int type) {
        this.chatActivity = chatActivity;
        this.key = key;
        this.path = path;
        this.type = type;
    }

    @Override
    protected void run() {
        Bitmap bitmap = ImagePresenter.getChatThumbnail(path);
        if (bitmap != null) {
            // Cached before RefreshImageTask is posted, so the bitmap is already under key when
            // the refresh runs.
            ImageLoader.getInstance().add(ImageLoader.Flag.CHAT, key, bitmap);
            TaskManager.getMainExecutor().post(new RefreshImageTask(this));
        }
    }
}
