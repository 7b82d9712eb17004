/*
 * Downloads a URL into a file in the background with OkHttp and reports success and percent
 * progress through callbacks. init must run first, because download uses the lateinit client,
 * which throws until it is assigned. The client trusts certificates through a trust manager loaded
 * from the context and uses a 10-second connect timeout. download builds a request with optional
 * headers and enqueues it. DownloadCallback then streams the body to dir/name in 2048-byte chunks
 * and calls callback with true, or with false on any network or write error.
 */
package app.data

import android.content.Context
import app.auth.createSocketFactory
import app.auth.loadTrustManager
import im.xinda.youdu.sdk.utils.TaskCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import javax.net.ssl.HttpsURLConnection

object FileDownloader {
    private lateinit var client:OkHttpClient

    private fun createClient(context: Context):OkHttpClient{
        val manager = loadTrustManager(context)
        val factory = createSocketFactory(manager)
        return OkHttpClient
                .Builder()
                .sslSocketFactory(factory, manager)
                // Certificates are checked by the loaded trust manager; host names by the platform verifier.
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .connectTimeout(10, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Either callback may be null. Both run on OkHttp's callback thread, not on the caller's
     * thread.
     */
    fun download(url: String, dir: String, name: String, callback: TaskCallback<Boolean>?, progressCallback: TaskCallback<Int>?, headers: Headers?) {
        val builder = Request.Builder().url(url)
        if (headers != null) {
            builder.headers(headers)
        }

        client.newCall(builder.build()).enqueue(DownloadCallback(callback, dir, name, progressCallback))
    }

    /**
     * Holds the target location and both callbacks for a single request; download creates a new
     * instance for each call.
     */
    internal class DownloadCallback(private val callback: TaskCallback<Boolean>?, private val dir: String, private val name: String, private val progressCallback: TaskCallback<Int>?) : Callback {

        /**
         * A failure before any response reports false; progressCallback gets no call.
         */
        override fun onFailure(call: Call, e: IOException) {
            if (callback != null) {
                callback.onFinished(false)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val buf = ByteArray(2048)
            var `is`: InputStream? = null
            var fos: FileOutputStream? = null

            try {
                val file = File(dir, name)
                if (!file.exists() || file.isDirectory) {
                    file.delete()
                }

                // Creates missing parent directories so the FileOutputStream below can open the
                // file.
                file.parentFile?.mkdirs()

                // Opening the stream truncates any existing file, so an interrupted download
                // leaves a partial file behind.
                fos = FileOutputStream(file)
                `is` = response.body!!.byteStream()
                // contentLength is -1 when the server sends no length, which the progress formula
                // below handles.
                val total = response.body!!.contentLength()
                var process: Int
                var sum: Long = 0

                var len = `is`.read(buf)
                while (len != -1) {
                    fos.write(buf, 0, len)

                    sum += len.toLong()

                    // -1 when the content length is unknown
                    process = if (total > 0) ((100 * sum) / total).toInt() else -1

                    // With total 8192, after the second 2048-byte chunk sum is 4096 and progress
                    // is 50. The callback fires once per chunk, so the same percentage can repeat.
                    if (progressCallback != null) {
                        progressCallback.onFinished(process)
                    }

                    len = `is`.read(buf)
                }

                fos.flush()

                if (callback != null) {
                    callback.onFinished(true)
                }
            } catch (e: Exception) {
                if (callback != null) {
                    callback.onFinished(false)
                }
            } finally {
                // Failures while closing are ignored.
                try {
                    response.body?.close()
                    `is`?.close()
                    fos?.close()
                } catch (e: IOException) {
                }
            }

        }
    }

    /**
     * Must be called before download. Calling it again replaces the client for later downloads.
     */
    fun init(context: Context) {
        client = createClient(context)
    }
}
