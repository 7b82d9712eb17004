/*
 * Moves attachment files from the old shared-storage folder into the app's private files
 * directory, choosing between two background jobs based on the attachment database's old version
 * and the Android release. migrate stores the callback and posts one task to the global executor;
 * that task reads every attachment record, copies or deletes each one, then updates the database.
 * Progress and the final result are posted back to the main executor as small tasks. Those tasks
 * read the shared callback and lastProgress fields, so migrate must run before any of them.
 */
package im.xinda.youdu.sdk.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import im.xinda.youdu.sdk.datastructure.tables.Attachment
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.segment.MsgSegmentBase.ContentType
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 附件迁移类，用于将 MediaStore 中的旧版附件迁移到应用内部存储，
 * 并清理不再需要的老旧附件记录。
 */
object AttachmentMigrator {

    /**
     * Last percentage sent to the callback, used to drop repeats; it starts at 0, so a progress of
     * 0 is never reported.
     */
    private var lastProgress: Int = 0
    /**
     * Set by migrate and read only on the main executor by the callback tasks; using it before
     * migrate throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: MigrationCallback


    //-------------------------- 公共方法区 ---------------------------------
    /**
     * 判断当前版本是否需要执行迁移（仅针对旧版数据版本）
     * @return true 表示需要迁移，false 无需迁移
     */
    fun needsMigration(): Boolean {
        // Uses the same threshold as migrate, so true here means migrate will start one of the two
        // background tasks instead of reporting success at once.
        return YDApiClient.modelManager.attachmentModel.oldDBVersion < 7
    }

    /**
     * On API 31 and above (above R) with old version below 7, old attachments are salvaged through
     * MediaStore or dropped. On older releases they are copied directly. Otherwise success is
     * posted immediately, still asynchronously on the main executor.
     */
    fun migrate(callback: MigrationCallback) {
        this.callback = callback

        val oldVersion = YDApiClient.modelManager.attachmentModel.oldDBVersion
        val androidVersion = Build.VERSION.SDK_INT

        when {
            // 1. Android 12+ 且旧版本低于7 → 处理旧附件映射
            androidVersion > Build.VERSION_CODES.R && oldVersion < 7 -> runOldAttachmentTask(
                callback
            )
            // 2. 旧数据版本过低 (低于7) → 执行完全迁移
            oldVersion < 7 -> runMigrationTask(callback)

            // 3. 其他情况 → 无需操作，标记完成
            else -> postCompletionCallback(true)
        }
    }

    /**
     * 判断附件是否为媒体类型（图片、视频等）
     * @param attachment 待判断的附件对象
     * @return true 表示媒体附件，false 表示文件类型
     */
    fun isMediaAttachment(attachment: Attachment): Boolean {
        // 根据ContentType判断是否为媒体附件
        val type = attachment.attachmenType
        // Compares against enum ordinals because attachmenType holds an Int; the same five types
        // are routed to image or video collections in copyFromMediaStore.
        return type == ContentType.IMAGE.ordinal ||
                type == ContentType.HEAD.ordinal ||
                type == ContentType.LOGO.ordinal ||
                type == ContentType.VIDEO_PREVIEW.ordinal ||
                type == ContentType.VIDEO.ordinal
    }

    //-------------------------- 私有功能方法区 ---------------------------------

    private fun deleteAttachmentRecord(attachment: Attachment) {
        YDApiClient.modelManager.attachmentModel.deleteAttachment(attachment)
    }

    private fun queryAllAttachments(): List<Attachment> {
        return YDApiClient.modelManager.attachmentModel.allAttachments
    }

    /**
     * 将外部存储中的附件文件复制到应用内部存储并更新附件路径
     */
    private fun copyFileToAppStorage(attachment: Attachment) {
        // Records without a path are left untouched.
        val oldPath = attachment.filePath ?: return
        val externalRoot = Environment.getExternalStorageDirectory().toString() +
                "/" + FileUtils.ROOT_NAME
        // Only paths under the old shared-storage root are rewritten, because the relative part
        // below that root is reused under filesDir.
        if (!oldPath.startsWith(externalRoot)) {
            // 不在外部存储根目录下，无需迁移
            return
        }

        // Example: if the root is R and the old path is R + "/img/a.jpg", the relative path
        // "/img/a.jpg" is appended to filesDir/ROOT_NAME, which keeps the sub-folder layout.
        val relativePath = oldPath.substring(externalRoot.length)
        val appRoot = YDApiClient.getContext().filesDir.absolutePath +
                "/" + FileUtils.ROOT_NAME
        val newPath = appRoot + relativePath

        val srcFile = File(oldPath)
        val destFile = File(newPath)
        val parentDir = destFile.parentFile
        // The destination folders must exist before FileOutputStream opens the file.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs()
        }

        try {
            FileInputStream(srcFile).use { inStream ->
                FileOutputStream(destFile).use { outStream ->
                    inStream.copyTo(outStream)
                }
            }
            // The path changes only after a full copy; on IOException the record keeps its old
            // path. The source file is never deleted here.
            attachment.filePath = destFile.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 从 MediaStore 中复制媒体文件到应用内部存储
     * @return true 复制成功，false 文件不存在或复制失败
     */
    private fun copyFromMediaStore(attachment: Attachment): Boolean {
        val contentResolver: ContentResolver = YDApiClient.getContext().contentResolver

        // 根据附件类型选择对应的 MediaStore 集合基础 URI
        val collectionBaseUri: Uri = when (attachment.attachmenType) {
            // The type decides which MediaStore collection is searched; non-media types return
            // false at once.
            ContentType.IMAGE.ordinal,
            ContentType.HEAD.ordinal,
            ContentType.LOGO.ordinal ->
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ContentType.VIDEO.ordinal,
            ContentType.VIDEO_PREVIEW.ordinal ->
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> return false
        }

        // 查询文件记录
        val selection = "_data=?"
        // Looks the row up by matching the stored absolute path against the MediaStore data
        // column.
        val selectionArgs = arrayOf(attachment.filePath)
        val projection = arrayOf(MediaStore.MediaColumns._ID)

        // A null cursor, no matching row, a null stream or an IOException all return false.
        // Returning from inside use still closes the cursor and the stream.
        contentResolver.query(collectionBaseUri, projection, selection, selectionArgs, null)
            ?.use { cursor ->
                if (!cursor.moveToFirst()) {
                    // 没有对应的记录，返回 false
                    return false
                }

                // 获取文件对应的内容 URI
                val idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val id = cursor.getLong(idColumnIndex)
                // Builds the content URI from the row id so the file is read through the resolver
                // instead of its raw path.
                val fileUri = ContentUris.withAppendedId(collectionBaseUri, id)

                try {
                    val inputStream: InputStream =
                        contentResolver.openInputStream(fileUri) ?: return false

                    inputStream.use { input ->
                        val newFile = File(YDApiClient.getContext().filesDir, File(attachment.filePath).name)
                        // The copy is written straight into filesDir under the original file name
                        // only, so sub-folders are flattened and same-named files overwrite each
                        // other.
                        FileOutputStream(newFile).use { output ->
                            input.copyTo(output)
                            // 更新附件路径为新的内部存储路径
                            attachment.filePath = newFile.absolutePath
                        }
                    }
                    // True tells OldAttachmentTask to save the new path; false makes it delete the
                    // record.
                    return true
                } catch (e: IOException) {
                    e.printStackTrace()
                    return false
                }
            }

        // 查询失败
        return false
    }

    private fun runMigrationTask(callback: MigrationCallback) {
        // The callback argument is not used; the task reports through the field that migrate set.
        TaskManager.getGlobalExecutor().post(AttachmentMigrationTask())
    }

    private fun runOldAttachmentTask(callback: MigrationCallback) {
        TaskManager.getGlobalExecutor().post(OldAttachmentTask())
    }

    private fun postCompletionCallback(success: Boolean) {
        TaskManager.getMainExecutor().post(CompletionCallbackTask(success))
    }

    //-------------------------- 内部任务类区 ---------------------------------


    class AttachmentMigrationTask : Task() {
        /**
         * Runs on the global executor. It copies each old-root file, saves the new path and
         * reports the percentage of records handled so far.
         */
        override fun run() {
            try {
                val attachments = queryAllAttachments()
                val totalCount = attachments.size
                var sequence = 0

                for (attachment in attachments) {
                    // Null-path records still count toward progress, so the percentage can reach
                    // 100.
                    if (attachment.filePath == null) {
                        // 路径为空，依然计数
                        sequence++
                        continue
                    }
                    Logger.debug("migrateAttachmentsIfNecessary：" + attachment.filePath)
                    // 仅迁移旧外部存储根目录下的文件
                    val externalRoot = Environment.getExternalStorageDirectory()
                        .toString() + "/" + FileUtils.ROOT_NAME
                    // Records outside the old root are not counted, but progress is still posted
                    // for them.
                    if (attachment.filePath.startsWith(externalRoot) == true) {
                        try {
                            copyFileToAppStorage(attachment)
                            // Saves the path, which stays unchanged if the copy inside
                            // copyFileToAppStorage failed.
                            updateAttachmentFilePath(attachment)
                            sequence++
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Stops at the first failing record; earlier records stay migrated.
                            postCompletionCallback(false)
                            return
                        }
                    }
                    // Integer division: 3 of 8 records gives 37. An empty list never enters the
                    // loop, so there is no division by zero.
                    val progress = (sequence * 100 / totalCount)
                    postProgressCallback(progress)
                }
                postCompletionCallback(true)
            } catch (e: Exception) {
                e.printStackTrace()
                postCompletionCallback(false)
            }
        }
    }

    class OldAttachmentTask : Task() {
        override fun run() {
            try {
                val attachments = queryAllAttachments()
                val totalCount = attachments.size
                var sequence = 0

                for (attachment in attachments) {
                    // Null-path records are skipped without counting, so the reported percentage
                    // may stay below 100.
                    val filePath = attachment.filePath ?: continue
                    val externalRoot = Environment.getExternalStorageDirectory()
                        .toString() + "/" + FileUtils.ROOT_NAME

                    if (filePath.startsWith(externalRoot)) {
                        Logger.debug("processOldAttachments：" + filePath)
                        // Only media types can be recovered through MediaStore. Every other
                        // old-root file record is deleted.
                        if (isMediaAttachment(attachment)) {
                            // 媒体文件尝试从 MediaStore 迁移
                            val migrated = copyFromMediaStore(attachment)
                            // A record whose media could not be copied is removed rather than left
                            // pointing at an unreadable path.
                            if (!migrated) {
                                // 迁移失败的删除记录
                                deleteAttachmentRecord(attachment)
                            } else {
                                updateAttachmentFilePath(attachment)
                            }
                        } else {
                            // 非媒体文件直接删除记录
                            deleteAttachmentRecord(attachment)
                        }
                        // Counts only old-root records, so the percentage is relative to all
                        // records, including skipped ones.
                        sequence++
                        val progress = (sequence * 100 / totalCount)
                        postProgressCallback(progress)
                    }
                }
                postCompletionCallback(true)
            } catch (e: Exception) {
                e.printStackTrace()
                postCompletionCallback(false)
            }
        }
    }

    class CompletionCallbackTask(private val success: Boolean) : Task() {
        override fun run() {
            // Runs on the main executor and relies on callback having been set by migrate.
            callback.onFinished(success)
        }
    }

    class ProgressCallbackTask(private val progress: Int) : Task() {
        override fun run() {
            // Drops updates that do not rise by at least one point, such as repeats of the same
            // percentage. Only reported values update lastProgress.
            if (progress - lastProgress < 1) {
                return
            }
            callback.onProgress(progress)
            lastProgress = progress
        }
    }

    private fun postProgressCallback(progress: Int) {
        TaskManager.getMainExecutor().post(ProgressCallbackTask(progress))
    }

    private fun updateAttachmentFilePath(attachment: Attachment) {
        // Writes the attachment's current filePath back to the database.
        YDApiClient.modelManager.attachmentModel.updateFilePath(attachment)
    }

}
