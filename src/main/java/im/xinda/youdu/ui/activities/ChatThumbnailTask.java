/*
 * Makes a chat thumbnail for imagePath and stores it in the ImageLoader CHAT cache under cacheKey.
 * It then posts ChatThumbnailUiTask so the activity redraws that image, and type is carried along
 * for that step.
 */
package im.xinda.youdu.ui.activities;

import android.graphics.Bitmap;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.presenter.ImagePresenter;

class ChatThumbnailTask extends Task {
    final ChatActivity activity;
    final String imagePath;
    final String cacheKey;
    final int type;

    ChatThumbnailTask(ChatActivity chatActivity, String str, String str2, int i) {
        this.activity = chatActivity;
        this.imagePath = str;
        this.cacheKey = str2;
        this.type = i;
    }

    @Override
    protected void run() {
        Bitmap chatThumbnail = ImagePresenter.getChatThumbnail(this.imagePath);
        // If no thumbnail comes back, nothing is cached and no UI update is posted.
        if (chatThumbnail != null) {
            ImageLoader.getInstance().add(ImageLoader.Flag.CHAT, this.cacheKey, chatThumbnail);
            TaskManager.getMainExecutor().post(new ChatThumbnailUiTask(this));
        }
    }
}
