/*
 * Moves attachment files recorded in the database out of the app's folder on shared external
 * storage, or drops their records, and reports progress and the outcome to a MigrationCallback on
 * the main executor. migrateAttachmentsIfNecessary picks one of three paths from the stored
 * database version and the device SDK level: a direct file copy, a MediaStore lookup for media
 * with deletion of other records, or an immediate success. Both migration paths run as one task on
 * the global executor. Each rewrites filePath in place and persists it through the attachment
 * model.
 */
package im.xinda.youdu.sdk.utils

import android.content.ContentUris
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

object AttachmentMigrationUtils {

    private const val TARGET_SDK_VERSION = 30
    private const val CURRENT_DB_VERSION = 7
    /**
     * With a threshold of 1, a progress value is delivered only when it is at least one higher
     * than the last delivered value, so repeated values are dropped.
     */
    private const val PROGRESS_UPDATE_THRESHOLD = 1   // 更新一次进度更新的最小阈值

    /**
     * Set on every call to migrateAttachmentsIfNecessary before any task is posted, because the
     * posting helpers read it later on the main executor.
     */
    private lateinit var callback: MigrationCallback
    private var lastProgress: Int = 0

    /**
     * Both migration branches need oldDBVersion below CURRENT_DB_VERSION and differ only by
     * SDK_INT against TARGET_SDK_VERSION. Otherwise success is posted, so in every branch the
     * callback fires later on the main executor rather than within this call.
     */
    fun migrateAttachmentsIfNecessary(callback: MigrationCallback) {
        this.callback = callback

        // 获取旧版本号
        val oldDBVersion = YDApiClient.modelManager.attachmentModel.oldDBVersion

        // 获取设备的安卓版本号
        val deviceVersion = Build.VERSION.SDK_INT

        // 如果数据库版本小于CURRENT_DB_VERSION且安卓版本不高于TARGET_SDK_VERSION，则直接迁移文件
        if (oldDBVersion < CURRENT_DB_VERSION && deviceVersion <= TARGET_SDK_VERSION) {
            migrateFiles(callback)
        } else if (deviceVersion > TARGET_SDK_VERSION && oldDBVersion < CURRENT_DB_VERSION) {
            // Android 11以上的版本，使用MediaStore迁移或删除旧文件
            migrateWithMediaStoreOrDeleteOldAttachments(callback)
        } else {
            // 无需迁移，直接完成迁移
            postMigrationCompleted(true)
        }
    }

    /**
     * Uses the same version test as the two migration branches and ignores the SDK level.
     */
    fun isOldVersion() : Boolean =
        YDApiClient.modelManager.attachmentModel.oldDBVersion < CURRENT_DB_VERSION

    /**
     * Example with four attachments: a null path is counted but posts nothing; a path under the
     * root is copied and counted, posting 50; a path elsewhere is not counted but still posts 50,
     * which is dropped; a last path under the root posts 75, and success follows.
     */
    private fun migrateFiles(callback: MigrationCallback) {
        TaskManager.getGlobalExecutor().post(object : Task() {
            override fun run() {
                try {
                    val allAttachments = getAllAttachments()  // 从数据库中获取所有附件记录
                    var finished = 0
                    // An empty list skips the loop, so the division by total never runs with zero.
                    val total = allAttachments.size

                    for (attachment in allAttachments) {
                        if (attachment.filePath == null) {
                            finished++
                            continue
                        }

                        Logger.debug("migrateAttachmentsIfNecessary：${attachment.filePath}")
                        if (attachment.filePath.startsWith(Environment.getExternalStorageDirectory().toString() + "/" + FileUtils.ROOT_NAME)) {
                            // An IOException during the copy is caught inside
                            // migrateFileToInternalStorage, which leaves filePath unchanged. This
                            // catch therefore sees only other exceptions, for example ones raised
                            // from updateFilePathInDb.
                            try {
                                // 迁移文件到内部存储
                                migrateFileToInternalStorage(attachment)

                                // 更新数据库中的文件路径
                                updateFilePathInDb(attachment)

                                finished++
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // 出现异常则停止
                                postMigrationCompleted(false)
                                // Returning here skips the success post and leaves later
                                // attachments untouched, while records already processed keep
                                // their new paths.
                                return
                            }

                        }

                        // 更新进度
                        postProgressUpdate(finished * 100 / total)
                    }

                    // 迁移完成
                    postMigrationCompleted(true)

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Reached when reading the attachment list, or any step outside the inner try,
                    // throws.
                    postMigrationCompleted(false)
                }
            }

        })
    }

    /**
     * 使用MediaStore查找并迁移图片/视频
     */
    private fun migrateWithMediaStoreOrDeleteOldAttachments(callback: MigrationCallback) {
        // Attachments outside the external root, including those with null paths, are skipped
        // without counting, but progress still divides by the full list size. With ten attachments
        // of which four qualify, the last update is 40. Success is posted even when records were
        // deleted.
        TaskManager.getGlobalExecutor().post(object : Task() {
            override fun run() {
                try {
                    val allAttachments = getAllAttachments()
                    var finished = 0
                    val total = allAttachments.size

                    for (attachment in allAttachments) {
                        val filePath = attachment.filePath
                        if (filePath == null || !filePath.startsWith(
                                Environment.getExternalStorageDirectory()
                                    .toString() + "/" + FileUtils.ROOT_NAME
                            )
                        ) continue

                        Logger.debug("processOldAttachments：$filePath")

                        if (isMediaAttachment(attachment)) {
                            // 尝试媒体库迁移
                            if (!migrateUsingMediaStore(attachment)) {
                                // Reached when MediaStore has no row for the path, when the stream
                                // cannot be opened, or when the copy raises IOException.
                                deleteAttachmentRecord(attachment)
                            } else {
                                updateFilePathInDb(attachment)
                            }
                        } else {
                            // 对于非媒体文件，直接删除旧的数据库记录
                            deleteAttachmentRecord(attachment)
                        }

                        finished++
                        postProgressUpdate(finished * 100 / total)
                    }

                    postMigrationCompleted(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    postMigrationCompleted(false)
                }
            }
        })



    }

    private fun getAllAttachments(): List<Attachment> {
        return YDApiClient.modelManager.attachmentModel.allAttachments
    }

    /**
     * Example: <external>/<ROOT_NAME>/img/a.jpg keeps its relative part /img/a.jpg and becomes
     * <filesDir>/<ROOT_NAME>/img/a.jpg. The original file is copied and left in place.
     */
    private fun migrateFileToInternalStorage(attachment: Attachment) {
        // 1、获取当前filePath
        val originalFilePath = attachment.filePath ?: return

        // 2、判断filePath是否为外部存储目录下的路径
        val externalRootPath = Environment.getExternalStorageDirectory().toString() + "/" + FileUtils.ROOT_NAME
        if (originalFilePath.startsWith(externalRootPath)) {
            // 3、构建新的filePath
            val relativeFilePath = originalFilePath.substring(externalRootPath.length)
            val newFilePath = YDApiClient.context.filesDir.absolutePath + "/" + FileUtils.ROOT_NAME + relativeFilePath

            val oldFile = File(originalFilePath)
            val newFile = File(newFilePath)

            // 如果目标文件夹不存在，则创建
            val parentDir = newFile.parentFile
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs()
            }

            // 4、复制文件内容到新的位置
            try {
                FileInputStream(oldFile).use { fis -> FileOutputStream(newFile).use { fos -> fis.copyTo(fos) } }
                // 5、更新filePath为新的路径
                attachment.filePath = newFile.absolutePath
            } catch (e: IOException) {
                e.printStackTrace()
                // 处理文件复制异常
            }
        }
    }

    /**
     * Finds the row whose DATA column equals the stored path, opens its content URI and copies the
     * bytes into the root of filesDir under the original file name. Returns true only when that
     * copy completes and filePath has been updated.
     */
    private fun migrateUsingMediaStore(attachment: Attachment): Boolean {
        val contentResolver = YDApiClient.context.contentResolver
        val attachmentType = attachment.attachmenType

        // attachmenType holds an enum ordinal, so this mapping depends on the declaration order of
        // ContentType.
        val mediaStoreUri = when (attachmentType) {
            ContentType.IMAGE.ordinal, ContentType.HEAD.ordinal, ContentType.LOGO.ordinal -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ContentType.VIDEO.ordinal, ContentType.VIDEO_PREVIEW.ordinal -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> return false // 非媒体类型返回false
        }

        val selection = MediaStore.MediaColumns.DATA + "=?"
        val selectionArgs = arrayOf(attachment.filePath)

        contentResolver.query(
            mediaStoreUri,
            arrayOf(MediaStore.MediaColumns._ID),
            selection,
            selectionArgs,
            null
        ).use { cursor ->
            cursor?.let {
                if (it.moveToFirst()) {
                    val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                    val galleryUri = ContentUris.withAppendedId(mediaStoreUri, id)
                    try {
                        // A null stream skips the block and falls through to the final false.
                        contentResolver.openInputStream(galleryUri)?.use { inputStream ->
                            val targetFile =
                                File(YDApiClient.context.filesDir, File(attachment.filePath).name)
                            FileOutputStream(targetFile).use { outputStream ->
                                inputStream.copyTo(outputStream)
                            }
                            attachment.filePath = targetFile.absolutePath
                            return true  // 成功迁移
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return false
                    }
                }
            }
        }
        return false // 文件未找到
    }

    /**
     * Matches exactly the five types that the when in migrateUsingMediaStore maps to a URI, so
     * that method's non-media false branch is not reached from the migration loop.
     */
    fun isMediaAttachment(attachment: Attachment): Boolean {
        val attachmentType = attachment.attachmenType
        return attachmentType == ContentType.IMAGE.ordinal || attachmentType == ContentType.HEAD.ordinal || attachmentType == ContentType.LOGO.ordinal || attachmentType == ContentType.VIDEO_PREVIEW.ordinal || attachmentType == ContentType.VIDEO.ordinal
    }

    private fun deleteAttachmentRecord(attachment: Attachment) {
        YDApiClient.modelManager.attachmentModel.deleteAttachment(attachment)
    }

    private fun updateFilePathInDb(attachment: Attachment) {
        YDApiClient.modelManager.attachmentModel.updateFilePath(attachment)
    }

    /**
     * The threshold check runs on the main executor, where lastProgress is both read and written.
     * With lastProgress at 40, a post of 40 is dropped and a post of 41 is delivered.
     */
    private fun postProgressUpdate(progress: Int) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                if (progress - lastProgress < PROGRESS_UPDATE_THRESHOLD) {
                    return
                } else {
                    callback.onProgressUpdate(progress)
                    lastProgress = progress
                }
            }
        })
    }

    /**
     * Posted to the main executor so that onMigrationCompleted runs there and not on the worker
     * thread.
     */
    private fun postMigrationCompleted(isSuccess: Boolean) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                callback.onMigrationCompleted(isSuccess)
            }
        })
    }
}
