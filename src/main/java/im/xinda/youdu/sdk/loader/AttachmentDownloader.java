/*
 * Queues attachment downloads (voice, images, logos, app icons, files, videos and video previews)
 * and runs them one at a time on a single background thread. Each public static method wraps its
 * work in an OperationTask, records a string key in a shared set and passes both to addTask. That
 * call queues the task and starts the thread on first use. Each task asks the AttachmentModel for
 * a local copy without downloading, downloads only when none is usable, then posts a
 * NotificationCenter event. It removes its own key in a finally block, so isAlreadyInLine reports
 * only keys that are queued or running.
 */
package im.xinda.youdu.sdk.loader;

import android.util.Pair;

import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.AttachmentModel;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.utils.File;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AttachmentDownloader extends Thread {
    public final static String ON_FILE_DOWNLOADED = "ON_FILE_DOWNLOADED";
    public final static String ON_IMAGE_DOWNLOADED = "ON_IMAGE_DOWNLOADED";
    public final static String ON_VIDEO_DOWNLOADED = "ON_VIDEO_DOWNLOADED";
    public final static String ON_VIDEO_PREVIEW_DOWNLOADED = "ON_VIDEO_PREVIEW_DOWNLOADED";
    public final static String ON_BANNER_DOWNLOADED = "ON_BANNER_DOWNLOADED";
    public final static String ON_APP_ICON_DOWNLOADED = "ON_APP_ICON_DOWNLOADED";



    /**
     * FIFO queue consumed by run(); tasks execute strictly in the order addTask offered them.
     */
    private BlockingQueue<OperationTask> queue = new LinkedBlockingQueue<>();
    /**
     * Keys of queued or running tasks, shared between callers and the worker thread, hence the
     * synchronized wrapper. Different download kinds can collide here: voice, file and video tasks
     * all use the bare file id.
     */
    private Set<String> taskKey = Collections.synchronizedSet(new HashSet<String>());

    private static AttachmentDownloader instance = new AttachmentDownloader();

    private AttachmentDownloader() {
        setName("AttachmentDownloader");
    }

    public static AttachmentDownloader getInstance() {
        return instance;
    }


    /**
     * Lets callers skip scheduling a second download for a key; addTask itself queues duplicates
     * without checking.
     */
    public boolean isAlreadyInLine(String key) {
        return taskKey.contains(key);
    }

    public void removeKey(String key) {
        taskKey.remove(key);
    }


    public static void downloadVoice(final String voiceFileId) {
        final OperationTask task = new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                // The result is discarded; the call is made only so that the audio file is fetched
                // to local storage.
                AppSessionManager.getAccountModel().getAttachmentModel().getAudioFilePath(voiceFileId);
                } finally {
                    getInstance().removeKey(voiceFileId);
                }
                return null;
            }
        });
        getInstance().addTask(voiceFileId, task);
    }

    public static void downloadImage(String imageFileId, int sizeType) {
        _downloadImage(imageFileId, sizeType, false);
    }

    public static Pair<String, Integer> downloadImagebacl(String imageFileId, int sizeType) {
        return _downloadImage(imageFileId, sizeType, true);
    }

    /**
     * needBackValue true blocks the caller on task.get() until the worker thread has run this task
     * and returns the path with its size type; false returns null at once.
     */
    private static Pair<String, Integer> _downloadImage(final String imageFileId, final int sizeType, boolean needBackValue) {
        // The size type is appended to the id, so each size gets its own key, e.g. "abc" with size
        // 1 gives "abc1".
        final String key = imageFileId + sizeType;
        final OperationTask task = new OperationTask(new YDCallable<Pair<String, Integer>>() {
            @Override
            public Pair<String, Integer> call() throws Exception {
                try {
                if (sizeType < 0 || sizeType > 2) {
                    throw new IllegalStateException("unknown size type:" + sizeType);
                }

                AttachmentModel attachmentModel = AppSessionManager.getAccountModel().getAttachmentModel();
                Pair<String, Integer> imagePathWithSizeType = attachmentModel.getImagePath(imageFileId, sizeType, false);

                // A cached image that is smaller than requested also triggers a download:
                // requesting size 2 when only size 1 is stored gives second 1 < 2.
                if (imagePathWithSizeType.first == null || imagePathWithSizeType.second < sizeType) {
                    //不存在	 则去下载
                    imagePathWithSizeType = attachmentModel.getImagePath(imageFileId, sizeType, true);
                    // The event is posted only after an actual download, carrying id, requested
                    // size and the new path (which may still be null).
                    NotificationCenter.post(ON_IMAGE_DOWNLOADED, new Object[]{imageFileId, sizeType, imagePathWithSizeType.first});
                }
                //需要回调imagePathWithSizeType, 同步图片下载
                return imagePathWithSizeType;
                } finally {
                    getInstance().removeKey(key);
                }
            }
        });

        getInstance().addTask(key, task);
        if (needBackValue) {
            return (Pair<String, Integer>) task.get();
        }
        return null;
    }

    public static Pair<String, Integer> synDownloadImage(String imageFileId, int sizeType) {
        return _downloadImage(imageFileId, sizeType, true);
    }

    public static void downloadLogoImage(final String imageFileId) {
        // The "logo-" prefix keeps logo keys apart from image and file keys that share the same
        // id.
        final String key = "logo-" + imageFileId;
        final OperationTask task = new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                AttachmentModel attachmentModel = AppSessionManager.getAccountModel().getAttachmentModel();
                String path = attachmentModel.getAppLogo(imageFileId, false);
                if (!FileUtils.pathIsOK(path)) {
                    path = attachmentModel.getAppLogo(imageFileId, true);
                    NotificationCenter.post(ON_BANNER_DOWNLOADED, new Object[]{imageFileId, path});
                }
                } finally {
                    getInstance().removeKey(key);
                }
                return null;
            }
        });

        getInstance().addTask(key, task);
    }

    public static void downloadAppIcon(final String appId) {
        final OperationTask task = new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                // Nothing is fetched when the app is unknown or has no logo id; the key is still
                // released in finally.
                AppInfo appInfo = AppSessionManager.getAccountModel().getCollectionModel().findAppInfo(appId, false);
                if (appInfo != null && !StringUtils.isEmptyOrNull(appInfo.getLogoId())) {
                    AttachmentModel attachmentModel = AppSessionManager.getAccountModel().getAttachmentModel();
                    String path = attachmentModel.getAppLogo(appInfo.getLogoId(), false);
                    if (!FileUtils.pathIsOK(path)) {
                        path = attachmentModel.getAppLogo(appInfo.getLogoId(), true);
                        // The event carries the logo id, not the app id, so listeners match on the
                        // logo.
                        NotificationCenter.post(ON_APP_ICON_DOWNLOADED, new Object[]{appInfo.getLogoId(), path});
                    }
                }
                } finally {
                    getInstance().removeKey(appId);
                }
                return null;
            }
        });

        getInstance().addTask(appId, task);
    }

    public static void downloadFile(final String fileId, final String fileName, final boolean isQiniuFile, final MsgSegmentBase.ContentType type, final String sessionId, final long msgId) {

        final OperationTask task = new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                String newFileName = fileName;
                // Double quotes in the name become single quotes before the name is used for the
                // stored file.
                if (fileName.contains("\"")) {
                    newFileName = fileName.replace("\"", "'");
                }
                AttachmentModel attachmentModel = AppSessionManager.getAccountModel().getAttachmentModel();
                Attachment attachment = attachmentModel.getFilePath(fileId, newFileName, isQiniuFile, type, false);

                if (!FileUtils.pathIsOK(attachment.getFilePath())) {
                    attachment = attachmentModel.getFilePath(fileId, newFileName, isQiniuFile, type, true);

                    // The receive-done message is sent only for a download tied to a session, for
                    // a message from another user, and when the attachment ended in the READY
                    // state.
                    if (!StringUtils.isEmptyOrNull(sessionId)) {
                        // 下载完成修改状态为已接收
                        if (AppSessionManager.getAccountModel().getMsgModel().findMessageInfo(sessionId, msgId).getSender() != AppSessionManager.getAccountModel().getAccountInfo().getGid()
                                && attachment.getFileState() == Attachment.AttachmentState.READY.getValue()) {
                            AppSessionManager.getAccountModel().getMsgModel().sendFileRecvDoneMsg(sessionId, attachment);
                        }
                    }
                    NotificationCenter.post(ON_FILE_DOWNLOADED, new Object[]{fileId, attachment});
                }
                } finally {
                    getInstance().removeKey(fileId);
                }
                return null;
            }
        });
        getInstance().addTask(fileId, task);
    }

    public static void downloadVideo(final String fileId, final String fileName) {

        final OperationTask task = new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() throws Exception {
                // The key is released before posting, so a listener that reacts to
                // ON_VIDEO_DOWNLOADED can queue the same video again.
                Attachment attachment;
                try {
                    attachment = AppSessionManager.getAccountModel().getAttachmentModel().getVideoAttachment(fileId, fileName);
                } finally {
                    getInstance().removeKey(fileId);
                }
                NotificationCenter.post(ON_VIDEO_DOWNLOADED, new Object[]{fileId, attachment});
                return null;
            }
        });
        getInstance().addTask(fileId, task);
    }

    public static void downloadVideoPreview(final String imageFileId) {
        downloadVideoPreview(imageFileId, true);
    }


    /**
     * With download false, a preview already marked "FILE_NOT_IN_SERVER" is not requested again;
     * with download true, any unusable path triggers a download.
     */
    public static void downloadVideoPreview(final String imageFileId, final boolean download) {
        // The "preview" suffix keeps preview keys apart from the same id's image keys.
        String key = imageFileId + "preview";
        final OperationTask task = new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                AttachmentModel attachmentModel = AppSessionManager.getAccountModel().getAttachmentModel();

                String path = attachmentModel.getVideoPreviewPath(imageFileId, false);
                if (!FileUtils.pathIsOK(path) && (download || !"FILE_NOT_IN_SERVER".equals(path))) {
                    path = attachmentModel.getVideoPreviewPath(imageFileId, true);
                    NotificationCenter.post(ON_VIDEO_PREVIEW_DOWNLOADED, new Object[]{imageFileId, path});
                }
                } finally {
                    getInstance().removeKey(key);
                }
                return null;
            }
        });

        getInstance().addTask(key, task);
    }

    /**
     * Synchronized so that two concurrent first calls cannot both see State.NEW and call start()
     * twice, which Thread rejects with an exception.
     */
    private synchronized void addTask(String key, OperationTask task) {
        taskKey.add(key);
        queue.offer(task);

        if (this.getState() == State.NEW) {
            start();
        }
    }

    /**
     * Resolves the message on the global executor, not the caller's thread, then hands off to the
     * queued downloadFile with the file's server type.
     */
    public static void downloadFile(final File file) {
        Task task = new Task() {
            @Override
            protected void run() throws Exception {
                UIFileInfo fileInfo = UIModel.toChatMsgInfo(AppSessionManager.getAccountModel().getMsgModel()
                        .findMessageInfo(file.getSessionId(), file.getMsgId())).getUIFileInfo();
                MsgSegmentBase.ContentType type = MsgSegmentBase.ContentType.FILE;
                // svrType 1 maps to session-space files and 2 to net-disk files; any other value
                // is treated as a plain chat file.
                int svrType = fileInfo.getSvrType();
                if (svrType == 1) {
                    type = MsgSegmentBase.ContentType.SESSION_SPACE_FILE;
                } else if (svrType == 2) {
                    type = MsgSegmentBase.ContentType.NET_DISK_FILE;
                }
                AttachmentDownloader.downloadFile(fileInfo.getId(), file.getName(), fileInfo.isQiniuFile(), type, file.getSessionId(), file.getMsgId());
            }
        };
        TaskManager.getGlobalExecutor().post(task);
    }

    /**
     * Loops forever; exceptions from a task are logged and the loop moves on to the next task, so
     * one failed download does not stop the queue.
     */
    @Override
    public void run() {
        OperationTask task;
        while (true) {
            try {
                task = queue.take();
                if (task != null) {
                    task.run();
                }
            } catch (InterruptedException e) {
                Logger.error(e);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
