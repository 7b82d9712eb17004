/*
 * Passes download requests unchanged to FileDownloader. The Boolean callback is for success and
 * the Int callback is for failure.
 */
package im.xinda.youdu.sdk.utils

import app.data.FileDownloader
import okhttp3.Headers

object DownloadManager {

    fun download(
        url: String,
        dir: String,
        name: String,
        onSuccess: TaskCallback<Boolean>?,
        onFailure: TaskCallback<Int>?,
        headers: Headers?
    ) {
        FileDownloader.download(url, dir, name, onSuccess, onFailure, headers)
    }
}
