/*
 * Manages locally stored message attachments. It maps file IDs to local paths, downloads missing
 * files on demand, deletes attachment files and records, prunes old cache files, and exports files
 * to the system album or for sharing. Lookups go through the attachment database, reached via the
 * ModelManager facade, and downloads go through the data manager's download API. Both are called
 * synchronously, so the path and download getters block their caller. Asynchronous entry points
 * post work to the global executor and deliver results either on the main executor or on that
 * worker thread. Several getters return the string FILE_NOT_IN_SERVER instead of a path when the
 * stored state says the server lacks the file.
 */
package im.xinda.youdu.sdk.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;

import app.data.AttachmentDownloadApi;
import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageAttachmentInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatImageInfo;
import im.xinda.youdu.sdk.item.UIImageInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.segment.AudioSegment;
import im.xinda.youdu.sdk.segment.FileSegment;
import im.xinda.youdu.sdk.segment.ImageSegment;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.segment.VideoSegment;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AttachmentModel extends YDAttachmentModel {

    /**
     * Progress sink for deleteAttachments: receives the running byte total and whether the last
     * list entry has been processed.
     */
    private interface DeleteFileProgress {
        void onProgress(long totalDeletedFileSize, boolean finished);
    }

    /**
     * Entry point to the data manager, upload model and per-account directories; every database
     * and download call in this class goes through it.
     */
    private ModelManager facade;

    protected AttachmentModel(ModelManager manager) {
        this.facade = manager;
    }

    /**
     * Decrypts an encrypted local file into a temporary copy and inserts that copy into MediaStore
     * under Pictures/YouduAlbum. Returns true only if decryption, insertion and the byte copy all
     * succeed. Once decryption has run, every later exit deletes the temporary copy.
     */
    public static boolean saveFileToAlbum(Context context, String path, boolean isVideo, boolean isGif) {
        File file = new File(path);
        if (!file.exists() || !file.isFile()) return false;

        // The decrypted copy lives in app-private storage, named after the source file with a
        // decrypted_ prefix.
        String tempFilePath = context.getFilesDir() + "/decrypted_" + file.getName();
        // Decryption uses the current account key from FileUtils; if it fails, the method stops
        // before any MediaStore row exists.
        if (!CipherHttp.DecryptFile(path, FileUtils.getCurrentKey(), tempFilePath)) {
            return false;
        }

        File tempFileD = new File(tempFilePath);

        // The input stream stays open across the insert and the copy, and try-with-resources
        // closes it on every path.
        try (FileInputStream fis = new FileInputStream(tempFilePath)) {
            String mimeType;
            String fileName;
            Uri fileUri;

            // isVideo takes priority over isGif, and the display name carries a millisecond
            // timestamp. For example, a GIF saved at time 1000 becomes youdu_1000.gif with MIME
            // type image/gif.
            if (isVideo) {
                mimeType = "video/mp4";
                fileName = "youdu_" + System.currentTimeMillis() + ".mp4";
            } else if (isGif) {
                mimeType = "image/gif";
                fileName = "youdu_" + System.currentTimeMillis() + ".gif";
            } else {
                mimeType = "image/jpeg";
                fileName = "youdu_" + System.currentTimeMillis() + ".jpg";
            }

            // 相册目标目录
            String relativeDir = Environment.DIRECTORY_PICTURES + File.separator + "YouduAlbum";

            // 创建插入配置
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir);
            // Videos go to the video collection and everything else goes to the images collection.
            // Both use the same relative directory.
            fileUri = context.getContentResolver().insert(
                    isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI :
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // A null URI means the resolver created no row, so only the temporary file needs
            // removing.
            if (fileUri == null) {
                tempFileD.delete();
                return false;
            }

            // 写入文件到相册
            try (OutputStream os = context.getContentResolver().openOutputStream(fileUri)) {
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }

                // 更新媒体库扫描
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy would leave a partial or empty album entry, so its MediaStore row
                // is deleted along with the temporary file.
                context.getContentResolver().delete(fileUri, null, null);
                tempFileD.delete();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            tempFileD.delete();
            return false;
        } catch (RuntimeException | Error e) {
            tempFileD.delete();
            throw e;
        }

        // Success path: the album now holds its own copy, so the temporary decrypted file is
        // dropped.
        tempFileD.delete();
        return true;
    }

    /**
     * Recursively deletes entries under dir whose lastModified is before delta, or every entry
     * when delta is -1. It returns a Pair of deleted entry count and bytes. An unreadable or
     * non-directory dir yields (0, 0).
     */
    private Pair deleteOldFiles(File dir, long delta, final TaskCallback listener) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new Pair<Integer, Long>(0, 0L);
        }

        int count = 0;
        long delcount = 0;

        for (int i = 0; i < files.length; i++) {
            // Subdirectories are descended first, and their counts and bytes are added to this
            // level's totals.
            if (files[i].isDirectory()) {
                Pair p = deleteOldFiles(files[i], delta, listener);
                count += (int) p.first;
                delcount += (long) p.second;
            }
            // A directory entry is tested too, so an old directory is also counted and deleted
            // after its contents.
            if (delta == -1L || files[i].lastModified() < delta) {
                long fSize = files[i].length();
                files[i].delete();
                delcount += fSize;
                ++count;
                // The listener receives delcount, this level's cumulative bytes, not the size of
                // the single file. For example, after 100- and 300-byte files it reports 100, then
                // 400. Recursive calls report their own level's totals.
                fSize = delcount;

                listener.onFinished(fSize);
            }
        }

        return new Pair<Integer, Long>(count, delcount);
    }

    /**
     * Removes one message's attachment file unless another message still references the same
     * fileId. It returns the byte count credited, taken from the info's recorded length. Both
     * database deletions run later on the other executor.
     */
    private long deleteMessageFile (final MessageAttachmentInfo info ){
        String fileId = info.getFileId();
        Attachment tmpAttachment = null;
        final Attachment removed;
        long delcount = 0L;
        // hasOtherAttachment checks for references from a different session or message. If one
        // exists, the shared file and its Attachment row are kept, and only this message's info
        // row is removed.
        if (facade.getDataManager().getAttachmentDb().hasOtherAttachment(fileId, info.getSessionId(), info.getMsgId())) {
             tmpAttachment = null;
        } else {
            tmpAttachment = facade.getDataManager().getAttachmentDb().loadAttachment(fileId);
            if (tmpAttachment != null) {
                String filePath = tmpAttachment.getFilePath();
                // Only non-empty paths under the Youdu root are deleted, so files outside the
                // app's tree are never touched here.
                if (!StringUtils.isEmptyOrNull(filePath)
                        && FileUtils.isPathUnderYouduRoot(filePath)) {
                    if (FileUtils.deleteFileForMessageDeleted(filePath)) {
                        // Bytes are credited only when the delete succeeds, using the recorded
                        // file length rather than the file's current size.
                        delcount += info.getFileLength();
                    }
                }
            }
        }
        // Copied into a final local so the posted task can capture it.
        removed = tmpAttachment;

        // Runs asynchronously, so the returned size can come back before the rows disappear from
        // the database.
        facade.getDataManager().getOtherExecutor().post(new Task() {
            @Override
            public void run() {
                if (removed != null) {
                    facade.getDataManager().getAttachmentDb().deleteAttachment(removed);
                }
                facade.getDataManager().getAttachmentDb().deleteAttachmentInfo(info);
            }

        });
        return delcount;
    }

    /**
     * Total size of every file and subdirectory under directory, with no age filter.
     */
    private long getDirectorySize(File directory) {
        return getDirectorySizeBefore(directory, -1L);
    }

    /**
     * Mirrors deleteOldFiles' selection rule without deleting: it sums lengths of entries older
     * than delta, or all entries when delta is -1. Directories are counted both through recursion
     * and through their own length.
     */
    private long getDirectorySizeBefore(File directory, long delta) {
        File[] files = directory.listFiles();
        if (files == null) {
            return 0L;
        }

        long size = 0L;

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size += getDirectorySizeBefore(files[i], delta);
            }
            if (delta == -1L || files[i].lastModified() < delta) {
                size += files[i].length();
            }
        }
        return size;
    }

    /**
     * Delegates to the download API with the menu key; getMenuLogo calls it both synchronously and
     * in the background.
     */
    private String getCachedLogo(String value) {
        return this.facade.getDataManager().getAttachmentDownloadApi().getCustomMenuLogo(value);
    }

    /**
     * Deletes each MessageAttachmentInfo in order and sums the bytes credited by
     * deleteMessageFile. Progress, when given, is reported after each item, and the last report
     * has finished=true. A null or empty list reports (0, true) once.
     */
    private long deleteAttachments(List attachmentList, DeleteFileProgress progress) {
        long deleteSize = 0L;
        if (attachmentList != null && !attachmentList.isEmpty()) {
            for (int i = 0; i < attachmentList.size(); i++) {
                MessageAttachmentInfo info = (MessageAttachmentInfo)attachmentList.get(i);
                deleteSize += deleteMessageFile(info);
                if (progress != null) {
                    // finished is true exactly when i is the last index, e.g. i == 2 for a
                    // three-item list.
                    progress.onProgress(deleteSize, i == -1 + attachmentList.size());
                }
            }
        } else if (progress != null) {
            // Still signals completion so a caller waiting on finished is not left hanging.
            progress.onProgress(0L, true);
        }
        return deleteSize;
    }

    /**
     * Prunes old files from four cache directories on the global executor in two passes. The first
     * pass sizes the candidates and the second deletes them while reporting percentages. Callbacks
     * run on that worker thread. Progress arrives as Pair(percent, bytesDoneSoFar), and the final
     * call is Pair(totalEntryCount, totalBytes).
     */
    @Override
    public void clearTemporaryFile(final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // 259200000 ms is 72 hours and 7200000 ms is 2 hours; files modified before these
                // instants are eligible.
                long tempBoundary = currentTime - 259200000L;
                long thumbnailBoundary = currentTime - 7200000L;

                // dirs and boundaries are parallel arrays matched by index, so reordering one
                // requires reordering the other.
                String[] dirs = new String[]{
                        facade.getFileDirectory(FileUtils.PathType.Thumbnail),
                        facade.getFileDirectory(FileUtils.PathType.Tmp),
                        FileUtils.APK_PATH,
                        FileUtils.LOG_ROOT
                };
                // By index, the Thumbnail directory uses the 72-hour cutoff, the Tmp directory the
                // 2-hour cutoff, and the APK and log roots the 72-hour cutoff.
                Long[] boundaries = new Long[]{
                        tempBoundary,
                        thumbnailBoundary,
                        tempBoundary,
                        tempBoundary
                };

                // 第一趟：快速扫描总大小，用于进度计算
                Long total = (Long) 0L;
                // The size pass must use the same boundaries as the delete pass, or the
                // percentages would not reach 100 consistently.
                for (int i = 0; i < dirs.length; i++) {
                    File dir = new File(dirs[i]);
                    if (dir.exists() && dir.isDirectory()) {
                        total += getDirectorySizeBefore(dir, boundaries[i]);
                    } else {
                        // Missing directories are created, so the delete pass later sees them as
                        // empty and counts nothing.
                        dir.mkdirs();
                    }
                }

                // With nothing to delete it reports (100, 0) and returns. This also prevents
                // division by zero in the percentage calculation.
                if (total == 0L) {
                    if (listener != null) {
                        listener.onFinished(new Pair<Integer, Long>(100, 0L));
                    }
                    return;
                }

                // 第二趟：逐目录删除并回调进度
                final Long total1 = total;
                // totalCount accumulates deleted entries and done accumulates bytes from completed
                // directories; the final report uses the count and the pre-scanned total.
                int totalCount = 0;
                Long done = 0L;
                for (int i = 0; i < dirs.length; i++) {
                    File dir = new File(dirs[i]);
                    // Snapshot of bytes already done before this directory, captured for the
                    // callback since done changes between iterations.
                    final long doneSoFar = done;
                    // The inner callback turns deleteOldFiles' per-directory running bytes into an
                    // overall percentage. For example, with total 2000, doneBefore 500 and deleted
                    // 500, current is 1000 and percent is 50.
                    Pair result = deleteOldFiles(dir, boundaries[i], new TaskCallback() {
                        private final long doneBefore = doneSoFar;
                        private final long total = total1;

                        @Override
                        public void onFinished(Object result) {
                            reportProgress((Long) result);
                        }

                        private void reportProgress(Long deleted) {
                            long current = doneBefore + deleted;
                            // Integer math truncates, and current can exceed total if files grew
                            // or appeared between the passes.
                            int percent = (int) (current * 100 / total);
                            if (listener != null) {
                                listener.onFinished(new Pair<Integer, Long>(percent, current));
                            }
                        }
                    });
                    // Pair fields are raw Objects, so the count and bytes are cast back to int and
                    // long here.
                    totalCount += (int) result.first;
                    done += (long) result.second;
                }

                // The final callback's Pair holds the entry count and total bytes, unlike the
                // percent-first progress pairs above.
                if (listener != null) {
                    listener.onFinished(new Pair<Integer, Long>(totalCount, total));
                }
            }
        });
    }

    /**
     * Measures everything under FILE_ROOT on the global executor and hands the byte count to the
     * callback on the main executor.
     */
    @Override
    public void countYouduUsable(final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                long usedSize = getYouduDirectorySize();

                if (callback != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            callback.onFinished(usedSize);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void deleteAttachment(Attachment attachment) {
        this.facade.getDataManager().getAttachmentDb().deleteAttachment(attachment);
    }

    /**
     * Synchronous and recursive, so it can take a while on a large tree; countYouduUsable wraps it
     * off the main thread.
     */
    public long getYouduDirectorySize() {
        return getDirectorySize(new File(FileUtils.FILE_ROOT));
    }

    /**
     * Builds ChatImageInfo items for image and video attachments whose local file exists. Entries
     * are deduplicated by file path, so messages sharing one file appear once. The list reaches
     * the listener on the main executor. If the database returns null, the listener is never
     * called.
     */
    @Override
    public void fetchImageAttachments(final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                List<MessageAttachmentInfo> mInfoList = facade.getDataManager().getAttachmentDb().listMediaAttachments();
                // Each entry needs a database lookup of its Attachment to get the real file path.
                if (mInfoList != null) {
                    Set<String> paths = new HashSet<>();
                    List<ChatImageInfo> imageList = new ArrayList<>();
                    for (MessageAttachmentInfo mInfo : mInfoList) {
                        String fieldId = mInfo.getFileId();
                        if (!StringUtils.isEmptyOrNull(fieldId)) {
                            Attachment attachment = facade.getDataManager().getAttachmentDb().loadAttachment(fieldId);
                            if (attachment != null) {
                                String path = attachment.getFilePath();
                                // The first message seen for a path wins; later messages pointing
                                // to the same file are skipped.
                                if (!StringUtils.isEmptyOrNull(path) && FileUtils.isFileExists(path)
                                        && !paths.contains(path)) {
                                    paths.add(path);
                                    ChatImageInfo imageInfo = new ChatImageInfo();
                                    imageInfo.setSessionId(mInfo.getSessionId());
                                    imageInfo.setMsgId(mInfo.getMsgId());
                                    imageInfo.setTime(mInfo.getMsgTime());
                                    imageInfo.setUiImageInfo(new UIImageInfo());
                                    imageInfo.getUiImageInfo().setId(attachment.getFileId());
                                    imageInfo.getUiImageInfo().setPath(attachment.getFilePath());
                                    imageInfo.getUiImageInfo().setName(attachment.getName());
                                    long datetime = mInfo.getMsgTime();
                                    imageInfo.setTime(datetime);
                                    // UIModel.getType classifies the message time into a UI time
                                    // group used to section the list.
                                    imageInfo.setType(UIModel.getType(datetime));
                                    imageList.add(imageInfo);
                                }
                            }
                        }
                    }
                    // The listener is not null-checked here, so callers must supply one.
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            listener.onFinished(imageList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Lists non-image file attachments matching args, skipping the assistant-10000 session. It
     * wraps each in the SDK's File type and delivers the list on the main executor. Unlike the
     * image fetch, it neither checks that the file exists nor deduplicates paths.
     */
    @Override
    public void fetchNoneImageAttachments(final TaskCallback callback, final String... args) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                List<MessageAttachmentInfo> mInfoList = facade.getDataManager().getAttachmentDb().findFileAttachments(args);
                if (mInfoList != null) {
                    List<im.xinda.youdu.sdk.utils.File> fileList = new ArrayList<>();
                    for (MessageAttachmentInfo mInfo : mInfoList) {
                        String fieldId = mInfo.getFileId();
                        // Entries with no fileId, or from the excluded assistant-10000 session,
                        // are dropped before any database lookup.
                        if (!StringUtils.isEmptyOrNull(fieldId) && !"assistant-10000".equals(mInfo.getSessionId())) {
                            Attachment attachment = facade.getDataManager().getAttachmentDb().loadAttachment(fieldId);
                            if (attachment != null) {
                                String path = attachment.getFilePath();
                                // The size comes from the message info's recorded length, while
                                // the path and state come from the stored Attachment. The path may
                                // be empty for files not yet downloaded.
                                im.xinda.youdu.sdk.utils.File file = new im.xinda.youdu.sdk.utils.File(0L, path,
                                        mInfo.getFileLength(), 0L);
                                file.isFile = true;
                                file.setName(mInfo.getDisplayName());
                                file.setMessageAttachmentId(mInfo.getId());
                                file.setSessionId(mInfo.getSessionId());
                                file.setMsgId(mInfo.getMsgId());
                                file.setFileId(mInfo.getFileId());
                                file.setFileState(attachment.getFileState());
                                long datetime = mInfo.getMsgTime();
                                file.time = datetime;
                                file.setTimeType(UIModel.getType(datetime));
                                file.setSender(UIModel.getUserName(mInfo.getSenderId()));
                                fileList.add(file);
                            }
                        }
                    }
                    // The callback is invoked without a null check.
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            callback.onFinished(fileList);
                        }
                    });
                }
            }
        });
    }

    @Override
    public Attachment findAttachmentByFileId(String fileId) {
        return this.facade.getDataManager().getAttachmentDb().loadAttachment(fileId);
    }

    /**
     * Queries image and video attachment infos in the session up to msgTime. The listener is
     * called on the global executor thread, not the main executor.
     */
    @Override
    public void findImageAndVideoMessageAttachmentInfo(final String sessionId, final long msgTime,
                                                       final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                List contentType = new ArrayList<Integer>();
                contentType.add(MsgSegmentBase.ContentType.IMAGE.getValue());
                contentType.add(MsgSegmentBase.ContentType.VIDEO.getValue());

                List list = facade.getDataManager().getAttachmentDb().findBySessionTypesUpToMsg(sessionId, msgTime, contentType);
                if (listener != null) {
                    listener.onFinished(list);
                }

            }
        });
    }

    /**
     * Image-only variant of the query above; its listener also runs on the worker thread.
     */
    @Override
    public void findImageMessageAttachmentInfo(final String sessionId, final long msgTime,
                                               final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                List list = facade.getDataManager().getAttachmentDb().findBySessionTypeUpToMsg(sessionId, msgTime,
                        MsgSegmentBase.ContentType.IMAGE);
                if (listener != null) {
                    listener.onFinished(list);
                }

            }
        });
    }

    @Override
    public MessageAttachmentInfo findMessageAttachmentInfo(String fileId) {
        return this.facade.getDataManager().getAttachmentDb().findByFileId(fileId);
    }

    @Override
    public List getAllAttachments() {
        return this.facade.getDataManager().getAttachmentDb().findAllAttachments();
    }

    /**
     * Returns a local path for an app logo, downloading it as a plain file when isDownload is true
     * and the path is unusable. It returns null on empty input or a failed download. It returns
     * FILE_NOT_IN_SERVER when the stored or downloaded state says the server lacks the file.
     */
    @Override
    public String getAppLogo(String value, boolean isDownload) {
        if (StringUtils.isEmptyOrNull(value)) {
            return null;
        }

        String filePath = null;
        Attachment attachment = requestFile(value);
        // Without download, the not-in-server marker is reported from the stored state alone.
        if (!isDownload && attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
            return "FILE_NOT_IN_SERVER";
        }
        filePath = attachment.getFilePath();
        // With download, a usable local path skips both the download and the state check.
        if (isDownload && !FileUtils.pathIsOK(filePath)) {
            FileSegment segment = new FileSegment();
            segment.setId(value);
            segment.setName(value);
            attachment = downloadSegment(segment, false);
            // Both a null result and a FAILED state count as failure and yield null.
            if (attachment == null || attachment.getFileState() == Attachment.AttachmentState.FAILED.getValue()) {
                Logger.error("file down fail");
                return null;
            }

            if (attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
                return "FILE_NOT_IN_SERVER";
            }
            filePath = attachment.getFilePath();
        }

        return filePath;
    }

    /**
     * Returns the Attachment record, downloading when requested and the local path is unusable.
     * The fromGroupChat flag selects the URL-and-key download path in downloadSegment. A null
     * download result falls back to re-reading the stored record.
     */
    @Override
    public Attachment getFilePath(String fileId, String name, boolean fromGroupChat, MsgSegmentBase.ContentType type,
                                  boolean isDownload) {
        Attachment attachment = requestFile(fileId);
        String filePath = attachment.getFilePath();
        if (isDownload && !FileUtils.pathIsOK(filePath)) {
            FileSegment segment = new FileSegment();
            segment.setContentType(type);
            segment.setId(fileId);
            segment.setName(name);
            attachment = downloadSegment(segment, fromGroupChat);
            if (attachment == null) {
                attachment = requestFile(fileId);
            }

        }

        return attachment;
    }

    /**
     * Returns Pair(path, sizeType) for an image at the requested size type (0 preview, 1 resize, 2
     * original, per the wrappers below). A download happens when the path is unusable or the
     * stored copy is smaller than requested. For example, a stored type 1 with a request for 2
     * triggers a download.
     */
    @Override
    public Pair getImagePath(String value, int type, boolean isDownload) {
        String filePath = null;
        int retType = -1;
        Attachment attachment = requestFile(value);
        // The marker pair carries -1 as its type.
        if (!isDownload && attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
            return new Pair("FILE_NOT_IN_SERVER", retType);
        }
        retType = attachment.getSizeType();
        filePath = attachment.getFilePath();
        if (isDownload && (!FileUtils.pathIsOK(filePath) || attachment.getSizeType() < type)) {

            ImageSegment segment = new ImageSegment();
            segment.setId(value);
            segment.setName(value);
            attachment = downloadImageSegment(segment, type);
            if (attachment != null) {
                if (attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
                    return new Pair("FILE_NOT_IN_SERVER", -1);
                }
                filePath = attachment.getFilePath();
                // After a successful download the returned type is the requested one, not the one
                // stored earlier.
                retType = type;
            }

        }
        // An unusable path becomes null, while retType may still carry the stored size type.
        if (!FileUtils.pathIsOK(filePath)) {
            filePath = null;
        }
        return new Pair(filePath, retType);
    }

    /**
     * Returns a cached menu logo value from the global FileCache. With isDownload and no cached
     * value, it fetches synchronously. With isDownload and a cached value, it returns the cached
     * value right away and refreshes it in the background.
     */
    @Override
    public String getMenuLogo(final String key, boolean isDownload) {
        if (StringUtils.isEmptyOrNull(key)) {
            return null;
        }

        // FileCache is keyed by the logo key itself.
        String ret = FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).getString(key);
        if (isDownload) {
            if (StringUtils.isEmptyOrNull(ret)) {
                ret = getCachedLogo(key);
            } else {
                // The background refresh result is discarded here; the fresher value is seen only
                // on a later call.
                TaskManager.getGlobalExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        getCachedLogo(key);
                    }

                });
            }
        }

        return ret;
    }

    @Override
    public MessageAttachmentInfo getMessageAttachmentsByFileId(String fileId) {
        return this.facade.getDataManager().getAttachmentDb().findFirstByFileId(fileId);
    }

    @Override
    public int getOldDBVersion() {
        return this.facade.getDataManager().getAttachmentDb().readDbVersion();
    }

    /**
     * Size type 2 requests the original image; only the path half of the pair is returned.
     */
    @Override
    public String getOriginalPath(String fileId, boolean isDownload) {
        return (String)getImagePath(fileId, 2, isDownload).first;
    }

    /**
     * Size type 0 requests the preview, and the full pair is returned so callers also see the
     * actual size type.
     */
    @Override
    public Pair getPreviewPath(String fileId, boolean isDownload) {
        return getImagePath(fileId, 0, isDownload);
    }

    /**
     * Size type 1 requests the resized image.
     */
    @Override
    public String getResizePath(String fileId, boolean isDownload) {
        return (String)getImagePath(fileId, 1, isDownload).first;
    }

    /**
     * Looks up the video's preview under a derived preview file ID. When isDownload is true and
     * the preview is not local, it asks the download API for the preview using the original video
     * ID.
     */
    @Override
    public String getVideoPreviewPath(String value, boolean isDownload) {
        // The preview has its own attachment record, keyed by the derived ID rather than the
        // video's ID.
        String previewId = AttachmentDownloadApi.toPreviewFileId(value);
        Attachment attachment = requestFile(previewId);
        String filePath = attachment.getFilePath();
        if (!isDownload && attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
            return "FILE_NOT_IN_SERVER";
        }
        // If the preview download returns null, the earlier unusable path is returned as is.
        if (isDownload && !FileUtils.pathIsOK(filePath)) {
            attachment = findVideoAttachment(value);
            if (attachment != null) {
                if (attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
                    return "FILE_NOT_IN_SERVER";
                }
                filePath = attachment.getFilePath();
            }

        }
        return filePath;
    }

    /**
     * Dispatches a download. Group-chat files first fetch a URL and key pair from the upload model
     * and use that download route. Everything else goes through the regular attachment download.
     */
    public Attachment downloadSegment(MsgSegmentBase segment, boolean fromGroupChat) {
        if (fromGroupChat) {
            Attachment attachment = new Attachment();
            // The group-chat branch casts to FileSegment, so callers passing fromGroupChat=true
            // must pass a FileSegment.
            FileSegment fileSegment = (FileSegment)segment;

            Pair<String, String> pair = facade.getUploadModel().getDownloadUrlAndKey(fileSegment
                    .getId());
            // Without a URL and key, a fresh Attachment marked FAILED is returned instead of null,
            // so callers can inspect its state.
            if (pair == null) {
                attachment.setFileState(Attachment.AttachmentState.FAILED.getValue());
                return attachment;
            }
            return this.facade.getDataManager().getAttachmentDownloadApi().downloadQiniuFile(segment, pair);
        }
        return this.facade.getDataManager().getAttachmentDownloadApi().downloadAttachment(segment);
    }

    public Attachment downloadImageSegment(ImageSegment segment, int sizeType) {
        return this.facade.getDataManager().getAttachmentDownloadApi().downloadImage(segment, sizeType);
    }

    public Attachment findLocalAttachment(String fileId) {
        return this.facade.getDataManager().getAttachmentDb().loadAttachment(fileId);
    }

    public Attachment findVideoAttachment(String fileId) {
        return this.facade.getDataManager().getAttachmentDownloadApi().downloadVideoPreview(fileId);
    }

    /**
     * Returns a local audio path, downloading through the non-group route when the stored path is
     * unusable. It returns null when the download yields nothing.
     */
    public String getAudioFilePath(String fileId) {
        Attachment attachment = requestFile(fileId);
        String filePath = attachment.getFilePath();
        if (!FileUtils.pathIsOK(filePath)) {
            AudioSegment segment = new AudioSegment();
            segment.setId(fileId);
            // The segment name gets an .amr suffix after the file ID.
            segment.setName(fileId + ".amr");
            attachment = downloadSegment(segment, false);
            if (attachment == null) {
                return null;
            }
            filePath = attachment.getFilePath();
        }

        return filePath;
    }

    /**
     * Like getFilePath with download always on for videos. A null download result falls back to
     * the stored record.
     */
    public Attachment getVideoAttachment(String fileId, String name) {
        Attachment attachment = requestFile(fileId);
        String filePath = attachment.getFilePath();
        if (!FileUtils.pathIsOK(filePath)) {
            VideoSegment segment = new VideoSegment();
            segment.setContentType(MsgSegmentBase.ContentType.VIDEO);
            segment.setId(fileId);
            segment.setName(name);
            attachment = downloadSegment(segment, false);
            if (attachment == null) {
                attachment = requestFile(fileId);
            }
        }
        return attachment;
    }

    /**
     * Checks whether a decrypted working copy under Decryption/file differs from its stored
     * encrypted original. If its hash matches no record for that file, the copy is re-encrypted
     * over the original and saved as a new Attachment. Rejected paths get FALSE right away.
     * Accepted paths get TRUE on the other executor's thread, whether or not anything changed.
     */
    @Override
    public void recoverFileIfModified(final String path, final TaskCallback listener) {
        if (path == null) {
            if (listener != null) {
                listener.onFinished(Boolean.FALSE);
            }
            return;
        }
        // Only files in the current account's decryption file folder are eligible; other paths
        // report FALSE synchronously.
        if (!path.startsWith(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/file")) {
            if (listener != null) {
                listener.onFinished(Boolean.FALSE);
            }
            return;
        }
        this.facade.getDataManager().getOtherExecutor().post(new Task() {
            @Override
            public void run() {
                String fileRootDir = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.File);
                String name = FileUtils.getName(path);
                // The encrypted original is matched by its location in the File directory with the
                // same name as the decrypted copy.
                List<Attachment> attachments = facade.getDataManager().getAttachmentDb().findFilesByPath(fileRootDir + "/" + name);
                if (attachments != null) {
                    // CipherHttp.FileId computes the content ID of the decrypted file; attachments
                    // whose fileId equals it are unchanged.
                    String md5 = CipherHttp.FileId(path);
                    Iterator iterator = attachments.iterator();
                    // The loop breaks on the first matching record, meaning unchanged. Running out
                    // of records means no match, so the file is treated as modified and
                    // re-encrypted.
                    while (true) {
                        if (!iterator.hasNext()) {
                            if (md5 != null) {
                                Logger.info(name + " file is changed");
                                String encryptedFilePath = FileUtils.encryptFile(path, FileUtils.getCurrentAccountDirectory
                                        (FileUtils.PathType.Tmp) + "/file", name);
                                if (encryptedFilePath != null) {
                                    File srcFile = new File(fileRootDir, name);
                                    File encrypteFile = new File(encryptedFilePath);
                                    // The original is replaced by deleting it and then renaming
                                    // the newly encrypted temp file into its place. The new record
                                    // is saved only if both steps succeed.
                                    if (srcFile.delete() && encrypteFile.renameTo(srcFile)) {
                                        Attachment attachment = new Attachment();
                                        attachment.setFilePath(srcFile.getPath());
                                        attachment.setFileId(md5);
                                        attachment.setSizeType(2);
                                        attachment.setAttachmenType(MsgSegmentBase.ContentType.FILE.getValue());
                                        attachment.setFileState(Attachment.AttachmentState.READY.getValue());
                                        facade.getDataManager().getAttachmentDb().saveAttachment(attachment);
                                    }
                                }
                            }
                            break;
                        }
                        Attachment attachment = (Attachment)iterator.next();
                        if (attachment.getFileId().equals(md5)) {
                            break;
                        }
                    }
                }
                // TRUE signals that the check ran, not that the file changed.
                if (listener != null) {
                    listener.onFinished(Boolean.TRUE);
                }
            }
        });
    }

    @Override
    public Attachment requestFile(String fileId) {
        return this.facade.getDataManager().getAttachmentDb().loadAttachment(fileId);
    }

    /**
     * Loads the stored Attachment for each ID on the global executor and delivers the list in
     * input order on the main executor. A null input yields an empty list. The listener must be
     * non-null.
     */
    @Override
    public void requestFiles(final List fileIds, final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                if (fileIds == null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        protected void run() {
                            listener.onFinished(new ArrayList());
                        }
                    });
                    return;
                }
                final List files = new ArrayList();
                for (Object object : fileIds) {
                    String fileId = (String)object;
                    files.add(requestFile(fileId));
                }
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        listener.onFinished(files);
                    }
                });
            }
        });

    }

    /**
     * Expects a list of Pair(fileId, displayName). For each, it returns a new Attachment combining
     * the given name with the stored type, path and state. The stored records themselves are not
     * modified.
     */
    @Override
    public void requestFilesWithName(final ArrayList fileIds, final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                if (fileIds == null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        protected void run() {
                            listener.onFinished(new ArrayList());
                        }
                    });
                    return;
                }
                final ArrayList files = new ArrayList();
                for (Object object : fileIds) {
                    Pair pair = (Pair)object;
                    Attachment attachment = requestFile((String)pair.first);
                    // A fresh object is built so the display name can differ per caller without
                    // touching the cached or stored record.
                    Attachment newAchment = new Attachment();
                    newAchment.setFileId((String)pair.first);
                    newAchment.setName((String)pair.second);
                    newAchment.setAttachmenType(attachment.getAttachmenType());
                    newAchment.setFilePath(attachment.getFilePath());
                    newAchment.setFileState(attachment.getFileState());
                    files.add(newAchment);
                }
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        listener.onFinished(files);
                    }

                });
            }
        });
    }

    /**
     * Deletes attachment files of the session's messages up to datetime and returns the bytes
     * credited. Files still referenced by other messages are kept.
     */
    public long deleteSessionAttachments(String sessionId, long datetime) {
        return deleteAttachments(facade.getDataManager().getAttachmentDb().findBySessionUpToMsg(sessionId, datetime), null);
    }

    /**
     * Saves each listed image to the album on the global executor, deciding per image whether it
     * is a GIF. The listener always receives true on the main executor, whatever each save
     * returned.
     */
    @Override
    public void saveImageToAlbum(final List imageIds, final List choices, final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                for (Object object : imageIds) {
                    boolean isGif = false;
                    final String imageId = (String)object;
                    Attachment attachment = requestFile(imageId);
                    final String path = attachment.getFilePath();
                    // The GIF check starts from FileUtils' inspection of the path.
                    isGif = FileUtils.isGif(path);
                    // A stored GIF flag can only turn the result on, never off.
                    if (attachment.getisGIF()) {
                        isGif = attachment.getisGIF();
                    }
                    // When exactly one image is saved and choices[0] is "1", it is saved as GIF.
                    // The size check comes first, so choices is read only in that case.
                    if (imageIds.size() == 1 && "1".equals(choices.get(0)) && !isGif) {
                        isGif = true;
                    }
                    if (path != null) {
                        boolean res = saveFileToAlbum(YDApiClient.INSTANCE.getContext(), path, false, isGif);
                        if (Logger.DEBUG) {
                            Logger.debug("path:" + path + "," + res);
                        }
                    }
                }

                if (listener != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            listener.onFinished(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves one video to the album on the global executor; the listener gets true on the main
     * executor regardless of the result.
     */
    @Override
    public void saveVideoToAlbum(final String path, final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                boolean res = saveFileToAlbum(YDApiClient.INSTANCE.getContext(), path, true, false);
                if (Logger.DEBUG) {
                    Logger.debug("path:" + path + "," + res);
                }
                if (listener != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            listener.onFinished(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Collects shareable paths for the given file IDs, in HashSet iteration order, and delivers
     * them on the main executor. IDs with no path or a missing file are skipped. Encrypted files
     * are decrypted into the account's Decryption/share folder with a .jpg suffix.
     */
    @Override
    public void shareImageToExternalApp(final HashSet fileIds, final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                ArrayList<String> filePathList = new ArrayList<>();
                for (Object object : fileIds) {
                    String id = (String)object;
                    Attachment attachment = requestFile(id);
                    String filePath = attachment.getFilePath();
                    if (filePath == null) {
                        continue;
                    }
                    File file = new File(filePath);
                    if (!file.exists()) {
                        continue;
                    }
                    if (FileUtils.isEncryptionFile(filePath)) {
                        String saveFilePath = facade.getDataManager().getAccountPath(FileUtils.PathType.Decryption) + "/share";
                        String saveFileName = file.getName() + ".jpg";
                        String retPath = FileUtils.decryptFile(filePath, saveFilePath, saveFileName);
                        // If decryption fails, the encrypted path itself is shared instead of
                        // dropping the entry.
                        if (retPath != null) {
                            filePath = retPath;
                        }
                    }
                    filePathList.add(filePath);
                }
                if (listener != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            listener.onFinished(filePathList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the files of one message's attachments; a file another message shares stays.
     */
    public long deleteMessageAttachments(String sessionId, long msgId) {
        // The returned size is the sum of recorded file lengths actually deleted. Database rows
        // are removed afterwards on the other executor.
        return deleteAttachments(facade.getDataManager().getAttachmentDb().findBySessionAndMsg(sessionId, msgId), null);
    }

    /**
     * Deletes attachment files of the session's messages up to datetime using the same query and
     * rules as deleteSessionAttachments.
     */
    public long deleteAttachmentsBefore(String sessionId, long datetime) {
        return deleteAttachments(facade.getDataManager().getAttachmentDb().findBySessionUpToMsg(sessionId, datetime), null);
    }

    /**
     * Caches the record synchronously so immediate lookups see it, then persists it on the other
     * executor. It always returns true, without waiting for the database save's result.
     */
    public boolean saveAttachment(final Attachment attachment) {
        this.facade.getDataManager().getAttachmentDb().cacheAttachment(attachment);
        OperationTask task = new OperationTask(new YDCallable() {
            @Override
            public Boolean call() {
                return facade.getDataManager().getAttachmentDb().saveAttachment(attachment);
            }

        });
        this.facade.getDataManager().getOtherExecutor().post(task);

        return true;
    }

    /**
     * Persists the attachment synchronously on the caller's thread, unlike saveAttachment's
     * deferred save.
     */
    @Override
    public void updateFilePath(Attachment attachment) {
        this.facade.getDataManager().getAttachmentDb().saveAttachment(attachment);
    }
}
