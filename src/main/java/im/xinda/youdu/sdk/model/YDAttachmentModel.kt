/*
 * Declares the attachment operations that callers use. These cover lookups by file id, path
 * resolution for images, previews, videos, logos and files, downloads, saving to the album,
 * sharing, and cleanup. Longer operations report through a TaskCallback. Lookups such as
 * findAttachmentByFileId, findMessageAttachmentInfo and requestFile return their results directly.
 * The companion holds the string keys for a file missing on the server and for progress,
 * completion and cleanup notifications.
 */
package im.xinda.youdu.sdk.model

import android.util.Pair

import im.xinda.youdu.sdk.datastructure.tables.Attachment
import im.xinda.youdu.sdk.datastructure.tables.MessageAttachmentInfo
import im.xinda.youdu.sdk.item.ChatImageInfo
import im.xinda.youdu.sdk.segment.MsgSegmentBase
import im.xinda.youdu.sdk.utils.File
import im.xinda.youdu.sdk.utils.TaskCallback

abstract class YDAttachmentModel {
    abstract val allAttachments: List<Attachment>
    abstract val oldDBVersion: Int
    /**
     * The vararg accepts any number of session ids, including none, and results arrive as File
     * objects through the callback.
     */
    abstract fun fetchNoneImageAttachments(
        callback: TaskCallback<List<File>>,
        vararg sessionIds: String
    )

    abstract fun deleteAttachment(attachment: Attachment)
    abstract fun findAttachmentByFileId(fileId: String?): Attachment?
    abstract fun fetchImageAttachments(callback: TaskCallback<List<ChatImageInfo>>)

    /**
     * The callback is nullable, so a caller may start the lookup without receiving its result.
     */
    abstract fun findImageMessageAttachmentInfo(
        sessionId: String,
        maxMsgId: Long,
        callback: TaskCallback<List<MessageAttachmentInfo>>?
    )

    /**
     * Takes the same inputs as findImageMessageAttachmentInfo, with the same nullable callback.
     */
    abstract fun findImageAndVideoMessageAttachmentInfo(
        sessionId: String,
        maxMsgId: Long,
        callback: TaskCallback<List<MessageAttachmentInfo>>?
    )

    abstract fun findMessageAttachmentInfo(fileId: String?): MessageAttachmentInfo?
    abstract fun getMessageAttachmentsByFileId(fileId: String?): MessageAttachmentInfo?
    abstract fun shareImageToExternalApp(
        fileIds: HashSet<String>,
        callback: TaskCallback<ArrayList<String>>
    )

    abstract fun updateFilePath(attachment: Attachment)

    //download all fileIds
    abstract fun requestFiles(fileIds: List<String>, callback: TaskCallback<List<Attachment>>)
    abstract fun getImagePath(
        fileId: String?,
        sizeType: Int,
        download: Boolean
    ): Pair<String, Int>

    abstract fun getPreviewPath(fileId: String?, download: Boolean): Pair<String, Int>
    abstract fun getVideoPreviewPath(videoFileId: String?, download: Boolean): String?
    abstract fun getResizePath(fileId: String?, download: Boolean): String?
    abstract fun getOriginalPath(fileId: String?, download: Boolean): String?
    abstract fun getFilePath(
        fileId: String?,
        fileName: String,
        isQiniuFile: Boolean,
        contentType: MsgSegmentBase.ContentType,
        download: Boolean
    ): Attachment

    abstract fun saveImageToAlbum(
        fileIds: List<String>,
        isGIFs: List<String>,
        callback: TaskCallback<Boolean>?
    )

    abstract fun clearTemporaryFile(callback: TaskCallback<Pair<Int, Long>>?)
    abstract fun saveVideoToAlbum(videoPath: String, callback: TaskCallback<Boolean>)
    abstract fun getMenuLogo(logoId: String?, download: Boolean): String?
    abstract fun getAppLogo(logoId: String?, download: Boolean): String?
    abstract fun requestFilesWithName(
        fileIds: ArrayList<Pair<String, String>>,
        callback: TaskCallback<List<Attachment>>
    )

    abstract fun requestFile(fileId: String): Attachment

    /**
     * Reports a Boolean through the callback instead of returning it.
     */
    abstract fun recoverFileIfModified(decryptionPath: String, callback: TaskCallback<Boolean>)
    abstract fun countYouduUsable(callback: TaskCallback<Long>)

    companion object {
        // Shared marker string for a file that the server does not have.
        const val NOT_IN_SERVER = "FILE_NOT_IN_SERVER"

        //for callback
        const val DOWNLOAD_ATTACHMENT_PROGRESS = "DOWNLOAD_ATTACHMENT_PROGRESS"
        // The notification values equal their names, so any listener that matches on these strings
        // breaks if a value changes.
        const val DOWNLOAD_ATTACHMENT_FINISHED = "DOWNLOAD_ATTACHMENT_FINISHED"

        //calculate collected files
        const val NOTIFICATION_COLLECTED_FILEIDS = "NOTIFICATION_COLLECTED_FILEIDS"

        //搜索超过一个月前的文件
        const val NOTIFICATION_TOTAL_FILE_LENGTH_OF_ONE_MONTH_EARLIEAR =
            "NOTIFICATION_TOTAL_FILE_LENGTH_OF_ONE_MONTH_EARLIEAR"

        //删除文件后的更新
        const val NOTIFICATION_ONE_MONTH_EARLIEAR_FILE_DELETE_FINISHED =
            "NOTIFICATION_ONE_MONTH_EARLIEAR_FILE_DELETE_FINISHED"
        const val NOTIFICATION_DELETE_FILE__OF_ONE_MONTH_EARLIEAR_PROGRESS =
            "NOTIFICATION_DELETE_FILE__OF_ONE_MONTH_EARLIEAR_PROGRESS"
    }
}
