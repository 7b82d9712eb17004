package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.loader.ImageLoader;

import im.xinda.youdu.R;

final class AvatarDownloadTask extends Task {
    final BaseActivity activity;

    final long avatarId;

    AvatarDownloadTask(BaseActivity activity, long avatarId) {
        this.activity = activity;
        this.avatarId = avatarId;
    }

    @Override
    public void run() {
        // A non-null result from removeHead means the old head was dropped. The shown head leaves
        // the loader's cache too, so the listeners, told to reload this avatar id, download it
        // again. Otherwise a failure hint is shown.
        if (YDApiClient.INSTANCE.getModelManager().getAvatarModel()
                .removeHead("" + avatarId) != null) {
            ImageLoader.getInstance().removeHead("" + avatarId);
            NotificationCenter.post("NEW_USER_AVATAR_DOWNLAODED", "" + avatarId);
        } else
            activity.showHint(activity.getString(R.string.reset_avatar_failed), false);
    }
}
