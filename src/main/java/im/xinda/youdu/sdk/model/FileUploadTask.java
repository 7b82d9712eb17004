/*
 * Uploads one local file for a message as a task run through the operation manager. call computes
 * the local file id, name and length, then hands uploadFileToServer an UploadProgressCallback so
 * intermediate progress reaches the same MessageSender and TaskCallback. On success it records the
 * server's file id in the attachment database. A final report at progress 100 is posted whether or
 * not the upload succeeded. That report carries the result code, so the callback learns the
 * outcome from it.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;
import im.xinda.youdu.sdk.utils.TaskCallback;

class FileUploadTask implements YDCallable {

    final MessageSender converter;
    final String filePath;
    final MsgSegmentBase.ContentType contentType;
    final String sessionId;
    final String msgId;
    final TaskCallback callback;

    FileUploadTask(MessageSender converter, String msgId,
                   String filePath, MsgSegmentBase.ContentType contentType,
                   String sessionId, TaskCallback callback) {
        this.converter = converter;
        this.filePath = filePath;
        this.contentType = contentType;
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.callback = callback;
    }

    @Override
    public Void call() {
        final String fileId = CipherHttp.FileId(filePath);
        final String fileName = FileUtils.getFileName(filePath);
        final long fileLength = FileUtils.getFileLength(filePath);
        final Pair<String, Integer> uploadResult = converter.uploadFileToServer(
                sessionId, filePath, contentType, new UploadProgressCallback(this, fileId, fileName, fileLength));
        // 文件上传成功之后，存储fileId与本地文件的映射
        if (uploadResult.second == converter.resultOk) {
            // The attachment returned for the server id is filled with that id, READY state and
            // the local path before saving, so it points at the file just sent.
            final Attachment atta = converter.modelManager.getAttachmentModel().requestFile(uploadResult.first);
            atta.setFileId(uploadResult.first);
            atta.setFileState(Attachment.AttachmentState.READY.getValue());
            atta.setFilePath(filePath);
            converter.modelManager.getDataManager().getAttachmentDb().saveAttachment(atta);
        }
        // The server id from uploadResult.first goes first here, while intermediate reports from
        // UploadProgressCallback pass an empty string and the reserved result code.
        converter.postUploadProgress(uploadResult.first, msgId, filePath,
                fileId, fileName, fileLength, 100, 100, uploadResult.second, callback);
        return null;
    }
}
