package im.xinda.youdu.ui.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import app.chat.view.AppNavigator
import com.garsadex.sdk.utils.EMMUtils
import im.xinda.youdu.R
import im.xinda.youdu.sdk.utils.ToastHelper
import java.io.File
import java.io.FileOutputStream

/**
 * Hands a link, a picture or a file on: to another app through the system's share sheet, into a
 * session of this app (forward), or to the device's Downloads folder.
 */
class FileHelper(private val context: Context) {

    fun shareLink(title: String, url: String, scene: Int, thumb: Bitmap?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, "$title\n$url")
        AppNavigator.startActivityOrToast(context, Intent.createChooser(intent, title), null)
    }

    fun shareWithThumb(title: String, url: String, scene: Int, thumb: Bitmap) {
        shareImage(title, url, thumb)
    }

    fun shareQrCode(title: String, url: String, scene: Int, qr: Bitmap) {
        shareImage(title, url, qr)
    }

    private fun shareImage(title: String, url: String, bitmap: Bitmap) {
        val file = File(context.cacheDir, "share_" + System.currentTimeMillis() + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, EMMUtils.getUriForFile(context, file))
            .putExtra(Intent.EXTRA_TEXT, "$title\n$url")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        AppNavigator.startActivityOrToast(context, Intent.createChooser(intent, title), null)
    }

    /** Sends the file to another app. */
    fun shareFile(path: String) {
        val file = File(path)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_SEND).setType(type)
            .putExtra(Intent.EXTRA_STREAM, EMMUtils.getUriForFile(context, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        AppNavigator.startActivityOrToast(context, Intent.createChooser(intent, file.name), null)
    }

    fun exportFile(path: String) {
        shareFile(path)
    }

    /** Forwards the file into a session of this app. */
    fun forwardFile(path: String) {
        AppNavigator.openShare(context, Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path))), 0)
    }

    /** Copies the file into the device's Downloads folder. */
    fun saveToDisk(path: String) {
        val source = File(path)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        dir.mkdirs()
        var target = File(dir, source.name)
        var n = 1
        while (target.exists()) {
            val ext = if (source.extension.isEmpty()) "" else "." + source.extension
            target = File(dir, "${source.nameWithoutExtension} ($n)$ext")
            n++
        }
        try {
            source.copyTo(target, true)
            ToastHelper.showToast(context.getString(R.string.file_saved_to, target.absolutePath))
        } catch (e: Exception) {
            ToastHelper.showResourceToast(R.string.file_save_failed)
        }
    }

    companion object {
        const val SCENE_DEFAULT = 0
    }
}
