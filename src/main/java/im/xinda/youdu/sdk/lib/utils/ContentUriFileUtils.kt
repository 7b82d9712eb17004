/*
 * Copies the bytes behind a content Uri into a file under the app cache's tmp directory, so
 * callers get a plain file path. The file name comes from the provider's display name in a query
 * cursor, and okio streams the bytes from openInputStream into the file.
 */
package im.xinda.youdu.sdk.lib.utils

import android.net.Uri
import android.provider.OpenableColumns
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import java.io.File
import okio.buffer
import okio.sink
import okio.source

object ContentUriFileUtils {

    fun createTmpCopy(uri: Uri): String? {
        try {
            val context = YDApiClient.getContext()
            context.contentResolver.query(uri, null, null, null, null)
                ?.use { cursor ->
                    val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    // With an empty cursor or no display-name column, getString throws and the
                    // method returns null.
                    cursor.moveToFirst()
                    val filename = cursor.getString(columnIndex)
                    val inputStream = context.contentResolver.openInputStream(uri)
                    inputStream?.use { input ->
                        val outDir = File(context.cacheDir, "/tmp")
                        outDir.mkdirs()
                        // Only the last path part is kept, so "a/b/report.pdf" becomes
                        // "report.pdf".
                        val outFile = File(outDir, File(filename).name)
                        // Names that still leave tmp are rejected: ".." resolves to the cache
                        // directory itself.
                        if (outFile.canonicalFile.parentFile != outDir.canonicalFile) {
                            return null
                        }
                        // An earlier copy with the same name is replaced.
                        if (outFile.exists()) {
                            outFile.delete()
                        }
                        outFile.createNewFile()
                        outFile.sink().use { sink ->
                            input.source().buffer().readAll(sink)
                        }
                        // Returning inside use still closes the stream and the cursor.
                        return outFile.path
                    }
                }
        } catch (e: Exception) {
            // Any failure is logged and the method returns null.
            Logger.error(e)
        }
        return null
    }
}
