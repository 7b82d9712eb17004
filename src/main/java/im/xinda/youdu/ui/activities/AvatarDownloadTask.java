package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;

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
        // A non-null result from removeHead means the old head was dropped. Listeners are then
        // told to reload this avatar id. Otherwise a failure hint is shown.
        if (YDApiClient.INSTANCE.getModelManager().getAvatarModel()
                .removeHead("" + avatarId) != null)
            NotificationCenter.post("NEW_USER_AVATAR_DOWNLAODED", "" + avatarId);
        else
            activity.showHint(activity.getString(R.string.reset_avatar_failed), false);
    }
}
