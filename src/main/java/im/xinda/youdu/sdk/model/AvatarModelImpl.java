package im.xinda.youdu.sdk.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LongSparseArray;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.UUID;

import app.data.AvatarDb;
import app.data.AvatarFileApi;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.AvatarInfo;
import im.xinda.youdu.sdk.impl.EventImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.utils.AvatarHelper;
import im.xinda.youdu.sdk.utils.TaskCallback;

/**
 * Avatars of users (keyed by gid) and sessions (keyed by session id): their file ids on the
 * server (AvatarFileApi), the ids last downloaded (AvatarDb), and the files in the account's
 * avatar folder. Each download, upload and switch query posts its YDAvatarModel notification.
 */
public final class AvatarModelImpl extends YDAvatarModel {

    private final ModelManager modelManager;

    AvatarModelImpl(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    private AvatarFileApi fileApi() {
        return modelManager.getDataManager().getAvatarFileApi();
    }

    private AvatarDb avatarDb() {
        return modelManager.getDataManager().getAvatarDb();
    }

    @Override
    public Bitmap getHead(String sessionId, boolean isSession) {
        String path = getHeadPath(sessionId, isSession, false);
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    /** The head loader (HeadLoaderHelper) passes false for sessions too, so the id tells which it is. */
    @Override
    public String getHeadPath(String sessionId, boolean unused, boolean isOriginal) {
        String name = (AvatarInfo.isSession(sessionId) ? "s_" : "u_") + sessionId + (isOriginal ? "_large" : "");
        return modelManager.getFileDirectory(FileUtils.PathType.Avatar) + File.separator + name;
    }

    @Override
    public String removeHead(String sessionId) {
        boolean isSession = AvatarInfo.isSession(sessionId);
        String path = getHeadPath(sessionId, isSession, false);
        new File(path).delete();
        // A large avatar that was there comes again in its place, where its file id's attachment
        // names it, as the head's large preview reads it (HeadPreviewFragment) and asks for it no more.
        String large = getHeadPath(sessionId, isSession, true);
        AvatarInfo info = avatarDb().getAvatarInfo(sessionId);
        if (new File(large).delete() && info != null && info.getFileId() != null) {
            download(info.getFileId(), large, true);
        }
        avatarDb().setAvatarFileId(sessionId, null);
        return path;
    }

    /**
     * Asks the server for the avatar's file id; a new id is downloaded at once when autoDownload
     * is set or no file is there yet, else staged for the next check; with autoDownload the large
     * avatar comes too, for the head's large preview. A user without a picture gets
     * the default head in the file, so the head loader hands every user a bitmap. The callers pass
     * true as the last argument for users and sessions alike (HeadLoaderHelper, UserActivity), so
     * the id tells which it is, as removeHead reads it.
     */
    @Override
    public void checkHeadAndDownload(final String sessionId, final boolean autoDownload, boolean unused) {
        final boolean isSession = AvatarInfo.isSession(sessionId);
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                String fileId = fetchFileId(sessionId, isSession);
                if (fileId == null) {
                    return;
                }
                AvatarInfo info = avatarDb().getAvatarInfo(sessionId);
                String path = getHeadPath(sessionId, isSession, false);
                boolean changed = info == null || !fileId.equals(info.getFileId());
                if (!changed && new File(path).exists()) {
                    if (autoDownload && downloadLarge(sessionId, isSession, fileId)) {
                        NotificationCenter.post(isSession ? NEW_SESSION_AVATAR_DOWNLAODED : NEW_USER_AVATAR_DOWNLAODED, new Object[]{sessionId});
                    }
                    return;
                }
                if (!autoDownload && new File(path).exists()) {
                    avatarDb().setNewAvatarFileId(sessionId, fileId);
                    return;
                }
                if (fileId.isEmpty() || download(fileId, path, false)) {
                    avatarDb().setAvatarFileIdWithTime(sessionId, fileId);
                    if (fileId.isEmpty()) {
                        new File(path).delete();
                        if (!isSession) {
                            saveDefaultHead(AvatarInfo.avatarKeyToGid(sessionId), path);
                        }
                    } else if (autoDownload) {
                        downloadLarge(sessionId, isSession, fileId);
                    }
                    avatarChanged(sessionId, isSession);
                }
            }
        });
    }

    /**
     * The head's thumbnail kept from the old file is dropped, the app drops the head it shows under
     * the key (EventImpl.onNewAvatarDownloaded), then the avatar's listeners load it anew.
     */
    private void avatarChanged(String key, boolean isSession) {
        ImagePresenter.deleteThumbnailFor(getHeadPath(key, isSession, false), 0);
        EventImpl event = YDApiClient.INSTANCE.getEventImpl();
        if (event != null) {
            event.onNewAvatarDownloaded(key);
        }
        NotificationCenter.post(isSession ? NEW_SESSION_AVATAR_DOWNLAODED : NEW_USER_AVATAR_DOWNLAODED, new Object[]{key});
    }

    /**
     * Downloads the large avatar of the file id, unless it is there, as the attachment of the file
     * id, which the head's large preview reads (HeadPreviewFragment); true when it was downloaded.
     */
    private boolean downloadLarge(String key, boolean isSession, String fileId) {
        String path = getHeadPath(key, isSession, true);
        Attachment attachment = fileId.isEmpty() ? null : modelManager.getAttachmentModel().requestFile(fileId);
        if (attachment == null || attachment.getSizeType() >= Attachment.SIZE_RESIZE || !download(fileId, path, true)) {
            return false;
        }
        attachment.setFilePath(path);
        attachment.setSizeType(Attachment.SIZE_ORIGINAL);
        attachment.setAttachmenType(MsgSegmentBase.ContentType.HEAD.getValue());
        attachment.setFileState(Attachment.AttachmentState.READY.getValue());
        return modelManager.getAttachmentModel().saveAttachment(attachment);
    }

    private void saveDefaultHead(long gid, String path) {
        Bitmap head = ((BitmapDrawable) AvatarHelper.getUserAvatar(gid)).getBitmap();
        FileUtils.mkdirs(new File(path).getParent());
        try (FileOutputStream out = new FileOutputStream(path)) {
            head.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private String fetchFileId(String sessionId, boolean isSession) {
        if (isSession) {
            return fileApi().getSessionFileId(sessionId);
        }
        long gid = AvatarInfo.avatarKeyToGid(sessionId);
        LongSparseArray fileIds = fileApi().getUserFileIds(Collections.singletonList(gid));
        if (fileIds == null || fileIds.get(-11) != null) {
            return null;
        }
        Object fileId = fileIds.get(gid);
        return fileId == null ? "" : fileId.toString();
    }

    private boolean download(String fileId, String path, boolean original) {
        JSONObject param = new JSONObject();
        param.put("fileId", fileId);
        Boolean ok = HttpRequester.downloadFileWithParam(original ? YDURL.Avatar.DownloadLarge : YDURL.Avatar.DownloadSmall,
                UUID.randomUUID().toString(), param.toJSONString(), path, new YDHttpCallback<Boolean>() {
                    @Override
                    public Boolean onSuccess(YDHttpResponse response) {
                        return true;
                    }

                    @Override
                    public Boolean onFailure(YDHttpResponse response) {
                        return false;
                    }
                }, null);
        return ok != null && ok;
    }

    @Override
    public AvatarInfo requestFileId(String sessionId) {
        return avatarDb().getAvatarInfo(sessionId);
    }

    @Override
    public void isAvatarServiceAvailable(final TaskCallback<Boolean> cb) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                final boolean available = fileApi().isAvatarSwitchOn();
                NotificationCenter.post(IS_AVATARSERVICE_AVAILABLE, new Object[]{available});
                if (cb != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            cb.onFinished(available);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads the bitmap as the user's own avatar, or as a session's when sessionId names one; the
     * large avatar of the new file id comes too, for the head's large preview.
     */
    @Override
    public void uploadAvatar(final Bitmap bitmap, final String sessionId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                // The own avatar's preview hands an empty session id.
                boolean isSession = sessionId != null && !sessionId.isEmpty() && AvatarInfo.isSession(sessionId);
                String key = isSession ? sessionId : String.valueOf(modelManager.getYdAccountInfo().getGid());
                String path = getHeadPath(key, isSession, false);
                // The picture is uploaded under its head's name from a folder of its own, and
                // takes the head's place only once the upload has given it a file id.
                String upload = new File(path).getParent() + File.separator + "upload" + File.separator + new File(path).getName();
                FileUtils.mkdirs(new File(upload).getParent());
                String fileId = null;
                try (FileOutputStream out = new FileOutputStream(upload)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    fileId = isSession ? fileApi().uploadGroupAvatar(upload, sessionId) : fileApi().uploadAvatar(upload);
                } catch (Exception e) {
                    Logger.error(e);
                }
                if (fileId != null) {
                    new File(upload).renameTo(new File(path));
                    avatarDb().setAvatarFileIdWithTime(key, fileId);
                    downloadLarge(key, isSession, fileId);
                    avatarChanged(key, isSession);
                }
                new File(upload).delete();
                NotificationCenter.post(NOTIFICATION_UPLOADAVATAR_RESULT, new Object[]{fileId != null});
            }
        });
    }
}
