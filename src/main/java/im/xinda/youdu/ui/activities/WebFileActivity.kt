/*
 * Shows a file inside the app, either one already on disk or one downloaded from a web address.
 * handleIntent picks the source, loadDataAndBindListeners binds the container and progress bar,
 * and initSecondaryIfOvermuch opens the path or starts a download. Downloads run as a DownloadTask
 * on the global executor; its callbacks post progress and the result back to the main executor,
 * where a successful result sets filePath and calls openFileReader. openFileReader then routes by
 * MIME type and suffix to the video player, photo viewer, APK installer, embedded TBS reader or
 * the QbSdk reader plugin.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsVideo
import com.tencent.tbs.reader.ITbsReaderCallback
import com.tencent.tbs.reader.TbsFileInterfaceImpl

import app.chat.view.AppNavigator

import im.xinda.youdu.sdk.item.MenuInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.DownloadManager
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.ui.widget.YDPopupOptionMenu

import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.menu as MenuIds
import im.xinda.youdu.R.string as StringRes

import okhttp3.Headers
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

class WebFileActivity : BaseActivity() {

    private var filePath: String? = null
    private var url: String? = null
    private var userAgent: String? = null
    private var fileName: String? = null
    /**
     * Holds the value returned by QbSdk.openFileReader; it starts at -1, and onPause closes the
     * activity only while it equals 1.
     */
    private var readerStatus = -1

    private var optionMenu: YDPopupOptionMenu? = null
    /**
     * Frame that hosts the embedded TBS reader; it is assigned in loadDataAndBindListeners and
     * dereferenced with !! when a file is opened, so it must be bound before openFileReader runs.
     */
    private var fileContainer: FrameLayout? = null
    override fun findViewsId() {}
    override fun getContentViewId(): Int = LayoutRes.activity_web_file

    /**
     * A "path" extra takes priority: when present, fileName comes from the path and the url,
     * userAgent and fileName extras are not read; otherwise all three come from the intent and
     * filePath stays null until a download succeeds.
     */
    override fun handleIntent(intent: Intent): Boolean {
        filePath = intent.getStringExtra("path")
        if (filePath == null) {
            url = intent.getStringExtra("url")
            userAgent = intent.getStringExtra("userAgent")
            fileName = intent.getStringExtra("fileName")
        } else {
            fileName = FileUtils.getFileName(filePath)
        }
        return false
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.navigationIcon = NavigationIcon.BACK
        setting.title = fileName
    }

    override fun loadDataAndBindListeners() {
        fileContainer = findViewById(IdRes.web_file_container)
        progressbar.progressDrawable = drawableOf(ColorRes.web_progress)
        progressbar.secondaryProgress = 0
        // Alpha 0 makes the bar's background fully transparent, leaving only the progress drawable
        // visible.
        progressbar.setBackgroundColor(Color.argb(0, 0, 0, 0))
    }

    /**
     * A local path is opened at once; without one the file is fetched first and opened when the
     * download result arrives.
     */
    override fun initSecondaryIfOvermuch() {
        if (filePath != null) {
            openFileReader(filePath!!)
        } else {
            downloadFile()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.menu_web_file, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Redownload is always option 0; open-with-other-app is added as option 1 only while a
            // local file path is known, so position 1 can occur only then.
            IdRes.action_more -> {
                val options =
                    mutableListOf<MenuInfo>(MenuInfo(0, getString(StringRes.redownload)))
                if (filePath != null) {
                    options.add(MenuInfo(0, getString(StringRes.open_with_other_app)))
                }
                // A new popup is built on each tap, and its click handler dismisses it before
                // running the chosen action.
                optionMenu = YDPopupOptionMenu(this, null, options) { position ->
                    optionMenu?.dismiss()
                    when (position) {
                        0 -> downloadFile()
                        1 -> openWithExternalApp()
                    }
                }
                if (!optionMenu!!.isShowing) {
                    optionMenu!!.showAsDropDown(toolbar)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // While the QbSdk reader reported status 1, leaving the foreground also finishes this
        // activity.
        if (readerStatus == 1) {
            finish()
        }
    }

    private fun downloadFile() {
        // Requires url and fileName from the intent. Without a url there is nothing to download.
        val downloadUrl = url ?: return
        startDownload(downloadUrl, userAgent, fileName!!)
    }

    /**
     * Clearing filePath hides the open-with-other-app option until DownloadResultTask sets the new
     * path; the bar restarts at zero width before the task is posted to the global executor.
     */
    private fun startDownload(url: String, userAgent: String?, fileName: String) {
        filePath = null
        showProgressbar()
        val task = DownloadTask(url, userAgent, fileName, this)
        TaskManager.getGlobalExecutor().post(task)
    }

    /**
     * Does nothing when no file exists at filePath.
     */
    private fun openWithExternalApp() {
        if (!FileUtils.isFileExists(filePath)) {
            return
        }
        AppNavigator.openFile(this, filePath)
    }


    /**
     * Checks run in order and the first match wins: a missing file returns silently, video goes to
     * the TBS player only when it can be used and otherwise falls through, images open in the
     * photo viewer and finish this activity, an empty suffix stops, and .apk starts installation.
     * The suffix is compared with its leading dot, as in ".apk".
     */
    fun openFileReader(path: String) {
        Logger.debug("openFileReader path:$path")
        if (!FileUtils.isFileExists(path)) {
            return
        }
        val mime: String = FileUtils.getFileMime(path)!!
        if (mime.contains("video") && TbsVideo.canUseTbsPlayer(this)) {
            TbsVideo.openVideo(this, path)
            return
        }
        if (mime.contains("image")) {
            AppNavigator.openSinglePhotoWithSession(this, path, "", 1, null, 0)
            finish()
            return
        }
        val suffix = FileUtils.getSuffix(path)!!
        if (suffix.isEmpty()) {
            return
        }
        if (".apk" == suffix) {
            AppNavigator.installApk(this, path)
            return
        }
        // Text after the first dot. For ".pdf", extension and suffix2 are both "pdf". With no dot,
        // suffix2 stays "".
        val index = suffix.indexOf(".", 0, false)
        var suffix2 = ""
        if (index != -1) {
            suffix2 = suffix.substring(index + 1)
        }

        // Drops the leading dot, so ".docx" gives "docx"; the suffix is non-empty here, so
        // starting the substring at 1 stays in range.
        val extension = suffix.substring(1, suffix.length)
        // The container is shown only when the embedded reader accepts the extension; otherwise it
        // is hidden and the QbSdk plugin is tried instead.
        if (TbsFileInterfaceImpl.canOpenFileExt(extension) || TbsFileInterfaceImpl.canOpenFileExt(
                suffix2
            )
        ) {
            fileContainer!!.visibility = View.VISIBLE
            openFileInReaderView()
        } else {
            fileContainer!!.visibility = View.GONE
            tryOpenWithPlugin(suffix)
        }
    }


    /**
     * Opens filePath inside fileContainer through the embedded TBS reader. The callback closes the
     * reader when it receives typeId 7000 together with a bundle whose typeId is 1.
     */
    private fun openFileInReaderView() {
        val callback = ITbsReaderCallback { typeId: Int?, param0: Any?, param1: Any? ->
            if (typeId != null && 7000 == typeId && param0 is Bundle && 1 == param0.getInt("typeId")) {
                TbsFileInterfaceImpl.getInstance().closeFileReader()
            }
        }
        val bundle = Bundle()
        bundle.putString("filePath", filePath)
        val suffix = FileUtils.getSuffix(filePath)
        // fileExt is the text after the first dot of the suffix, so ".xlsx" yields "xlsx"; a null
        // suffix or one without a dot leaves it empty.
        val index = suffix?.indexOf(".", 0, false)
        var ext = ""
        if (index != null && index != -1) {
            ext = suffix!!.substring(index + 1)
        }
        bundle.putString("fileExt", ext)
        // The reader gets a scratch directory named temp under the app-specific external files
        // directory.
        bundle.putString("tempPath", getExternalFilesDir("temp")!!.absolutePath)
        bundle.putString("file_reader_top_bar_bg_color", "#F9F9F9")
        val openResult = TbsFileInterfaceImpl.getInstance().openFileReader(this, bundle, callback, fileContainer)
        // Fall back to the QB file reader when the embedded reader fails to open
        if (openResult != 0) {
            tryOpenWithPlugin(suffix!!)
        }
    }


    /**
     * Support is checked first with mode 1 and then with mode 2 for the same extension; the
     * failure hint is shown only when both reject it.
     */
    private fun tryOpenWithPlugin(suffix: String) {
        val extension = suffix.substring(1, suffix.length)
        if (!QbSdk.isSuportOpenFile(extension, 1)) {
            val ext = suffix.substring(1, suffix.length)
            if (!QbSdk.isSuportOpenFile(ext, 2)) {
                showHint("打开文件失败，不支持文件格式", false)
                return
            }
        }
        // If the X5 core is not yet initialised, initialisation runs first and the reader opens
        // only when the view-init callback reports true; otherwise a plugin-init failure hint is
        // shown.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
                override fun onViewInitFinished(arg0: Boolean) {
                    if (arg0) {
                        openWithFileReader()
                    } else {
                        showHint("打开文件失败，阅读插件初始化失败", false)
                    }
                    Logger.info("QB is X5 core:$arg0")
                }

                override fun onCoreInitFinished() {}
            })
        } else {
            openWithFileReader()
        }
    }

    /**
     * Opens filePath in the QbSdk reader with the local-file, style and top-bar options; its
     * return code is kept in readerStatus for onPause, and the reader's "fileReaderClosed" event
     * finishes this activity.
     */
    private fun openWithFileReader() {
        val map = HashMap<String, String>()
        map["style"] = "1"
        map["local"] = "true"
        map["topBarBgColor"] = "#F9F9F9"
        readerStatus = QbSdk.openFileReader(
            this,
            filePath,
            map
        ) { s: String ->
            if ("fileReaderClosed" == s) {
                finish()
            }
        }

    }

    /**
     * Width is the screen width scaled by the progress percent, multiplied before dividing to keep
     * integer precision: on a 1080 px screen, 37 gives 1080 * 37 / 100 = 399. Negative values are
     * ignored, and the cast requires the bar to sit in a RelativeLayout.
     */
    fun setProgressbar(progress: Int) {
        if (progress < 0) return
        val params = progressbar.layoutParams as RelativeLayout.LayoutParams
        params.width = DisplayUtils.getScreenWidth(this) * progress / 100
        progressbar.layoutParams = params
    }

    override fun showProgressbar() {
        this.setProgressbar(0)
        progressbar.visibility = View.VISIBLE
    }

    /**
     * Hides the bar through the main executor, so callers on other threads may use it.
     */
    override fun stopProgressbar() {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                progressbar.visibility = View.GONE
            }
        })
    }


    /**
     * Runs on the global executor, downloads url into a fixed directory, and reports progress and
     * the result through callbacks that re-post work to the main executor.
     */
    class DownloadTask(
        private val url: String,
        private val userAgent: String?,
        private val fileName: String,
        private val activity: WebFileActivity
    ) : Task() {

        companion object {
            /**
             * Runs on the main executor once the download ends; on success it joins the directory
             * from the shared ref with fileName into filePath and opens it, otherwise it shows the
             * download-failed hint.
             */
            class DownloadResultTask(
                private val activity: WebFileActivity,
                private val success: Boolean,
                private val ref: Ref.ObjectRef<String>,
                private val fileName: String
            ) : Task() {
                override fun run() {
                    activity.stopProgressbar()
                    if (success) {
                        activity.filePath = "${ref.element}/$fileName"
                        activity.openFileReader(activity.filePath!!)
                    } else {
                        activity.showHint(activity.getString(StringRes.download_failed), false)
                    }
                }

            }

            /**
             * Turns DownloadManager's boolean result into a DownloadResultTask on the main
             * executor.
             */
            class DownloadResultCallback(
                private val activity: WebFileActivity,
                private val ref: Ref.ObjectRef<String>,
                private val fileName: String
            ) :
                TaskCallback<Boolean> {
                private fun postResult(success: Boolean) {
                    TaskManager.getMainExecutor()
                        .post(DownloadResultTask(activity, success, ref, fileName))
                }

                override fun onFinished(`object`: Boolean) {
                    postResult(`object`)
                }
            }

            /**
             * Forwards each progress value to setProgressbar on the main executor.
             */
            class ProgressCallback(private val activity: WebFileActivity) : TaskCallback<Int> {

                private fun postProgress(progress: Int) {
                    TaskManager.getMainExecutor()
                        .post(ProgressUpdateTask(activity, progress))
                }

                override fun onFinished(`object`: Int) {
                    postProgress(`object`)
                }

                private class ProgressUpdateTask(
                    private val activity: WebFileActivity,
                    private val progress: Int
                ) : Task() {
                    override fun run() {
                        activity.setProgressbar(progress)
                    }


                }
            }

        }


        /**
         * Referer is always the url; Cookie is added only when the TBS cookie store has one for
         * the url, and User-Agent only when the intent supplied it.
         */
        override fun run() {
            val cookie =
                CookieManager.getInstance().getCookie(url)
            val builder = Headers.Builder()
            builder.add("Referer", url)
            if (cookie != null) {
                builder.add("Cookie", cookie)
            }
            if (userAgent != null) {
                builder.add("User-Agent", userAgent)
            }
            // Names ending in .apk go to APK_PATH, all others to WEB_FILE_ROOT; the directory sits
            // in a Ref shared with DownloadResultCallback, so the success path opens the file from
            // the same directory it was saved to.
            val ref: Ref.ObjectRef<String> = Ref.ObjectRef()
            ref.element = FileUtils.WEB_FILE_ROOT
            if (fileName.endsWith(".apk")) {
                ref.element = FileUtils.APK_PATH
            }
            val resultCallback = DownloadResultCallback(activity, ref, fileName)
            // A name that would resolve outside the target directory is reported as a failure
            // through the same callback, so the user sees the download-failed hint and nothing is
            // fetched.
            if (!isInsideDirectory(ref.element, fileName)) {
                resultCallback.onFinished(false)
                return
            }
            DownloadManager.download(
                url, ref.element, fileName,
                resultCallback,
                ProgressCallback(activity),
                builder.build()
            )
        }

        /**
         * Both paths are canonicalised, resolving .. and symbolic links, and the target must then
         * start with the base plus a separator. With dir /data/web, "a.pdf" passes, "../x"
         * resolves to /data/x and fails, and the separator keeps /data/webx from matching. A name
         * resolving to the base itself, or any IOException, yields false.
         */
        private fun isInsideDirectory(dir: String, name: String): Boolean {
            return try {
                val base = File(dir).canonicalFile
                val target = File(base, name).canonicalFile
                target.path.startsWith(base.path.trimEnd(File.separatorChar) + File.separator)
            } catch (e: IOException) {
                false
            }
        }
    }

}
