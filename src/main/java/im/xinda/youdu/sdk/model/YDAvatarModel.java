/*
 * Abstract contract for avatars of users and sessions. It reads a head as a Bitmap or a file path,
 * removes it, checks and downloads it, asks for its file id, probes whether the avatar service is
 * available and uploads a new Bitmap. The string constants serve as notification names.
 */
package im.xinda.youdu.sdk.model;

import android.graphics.Bitmap;

import im.xinda.youdu.sdk.datastructure.tables.AvatarInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

public abstract class YDAvatarModel {

    public static final String IS_AVATARSERVICE_AVAILABLE = "ISAVATARSERVICEAVAILABLE";

    public static final String NOTIFICATION_UPLOADAVATAR_RESULT = "NOTIFICATION_UPLOADAVATAR_RESULT";

    public static final String NEW_SESSION_AVATAR_DOWNLAODED = "NEW_SESSION_AVATAR_DOWNLAODED";

    public static final String NEW_USER_AVATAR_DOWNLAODED = "NEW_USER_AVATAR_DOWNLAODED";

    public static final String ORIGINAL_AVATAR_DOWNLOADED = "ORIGINAL_AVATAR_DOWNLOADED";

    public abstract Bitmap getHead(String sessionId, boolean isSession);

    /**
     * The two flags choose between session and user avatars and between original and regular
     * paths; getHead takes only the first.
     */
    public abstract String getHeadPath(String sessionId, boolean isSession, boolean isOriginal);

    public abstract String removeHead(String sessionId);

    public abstract void checkHeadAndDownload(String sessionId, boolean autoDownload, boolean isSession);

    public abstract AvatarInfo requestFileId(String sessionId);

    public abstract void isAvatarServiceAvailable(TaskCallback<Boolean> cb);

    public abstract void uploadAvatar(Bitmap bitmap, String sessionId);
}
