/*
 * Collects a feedback text, optional attachments and optionally one log file, then posts them as a
 * multipart request on a background executor and reports the outcome in a dialog.
 * loadDataAndBindListeners builds two list groups. Group 0 holds the add-attachment row followed
 * by one row per attached file. Group 1 holds the log toggle button and a footer with the send
 * button. Attachments come back through onActivityResult and are appended to fileList and to group
 * 0 together, so row n of group 0 matches fileList[n-1]. Sending runs from submitFeedback through
 * attachLogFiles and startUpload to uploadFeedback, which calls back to the UI thread to show
 * success or a retry dialog.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.SdkBootstrap
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import im.xinda.youdu.jgapi.HttpResp
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.ApiWrapper
import im.xinda.youdu.sdk.model.YDURL
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.FileIconHelper
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.utils.ZipUtils
import java.io.File
import java.text.Format
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicReference
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import im.xinda.youdu.ui.adapter.items.ListButtonItem

class FeedBackActivity : BaseActivity() {
    /**
     * Set in findViewsId. Whether it is empty decides if back navigation asks for confirmation and
     * if submitFeedback rejects the form.
     */
    lateinit var editText : EditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var hintTextView: TextView
    private lateinit var adapter: ListGroupAdapter
    /**
     * Index 0 is the attachment group and index 1 is the log group. It is assigned only in
     * loadDataAndBindListeners, so the click handlers, addSelectPath and onActivityResult rely on
     * that having run first.
     */
    private lateinit var groups : List<ListBuilder>
    /**
     * Kept parallel to the file rows of group 0. The same path may appear twice here; duplicates
     * are dropped only by uniqueFiles when an upload starts.
     */
    private lateinit var fileList : MutableList<File>
    /**
     * Flipped by taps on the group 1 button. When true, submitFeedback routes through
     * attachLogFiles instead of uploading directly.
     */
    private var attachLogs:Boolean = true
    /**
     * Written only by the log selection dialog, just before the chosen log is appended to the
     * upload copy.
     */
    private var pendingFile: File? = null
    /**
     * Prefill text from the launching intent; handleIntent turns a missing extra into an empty
     * string.
     */
    private lateinit var feedText :String
    /**
     * False only when the activity was opened with non-empty feedText. uploadFeedback sends it as
     * the "type" part, "0" when true and "1" when false.
     */
    private var isFeedback : Boolean = true //区分反馈问题和意见反馈

    /**
     * Request codes for onActivityResult. An AT_CAMERA result does not attach anything itself; it
     * opens a preview whose AT_READ result adds the photo.
     */
    val AT_FILE = 1
    val AT_ALBUM = 2
    val AT_SHARE = 3
    val AT_CAMERA = 4
    val AT_VIDEO = 5
    val AT_READ = 6

    /**
     * Both limits use a strict greater-than test in submitFeedback, so exactly 10 files or exactly
     * 52,428,800 bytes still pass. That product fits in an Int before it is widened to Long.
     */
    companion object {
        //附件数量上限
        const val MAXFILECOUNT: Int = 10
        //附件总大小上限50M
        const val MAXFILEUPLOADSIZE: Long = (50 * 1024 * 1024).toLong()
    }

    /**
     * Points at this activity and serves as the Context for dialogs and navigator calls, including
     * from the nested classes.
     */
    var context :FeedBackActivity = this

    /**
     * Receives the outcome of the permission requests made from the attachment menu. Scenes 3 and
     * 7 are the codes passed to PermissionHelper.request for photo and video.
     */
    private class AttachSourceCallback(private val activity: FeedBackActivity) : PermissionHelper.PermissionCallback() {
        override fun getHostActivity(): BaseActivity? = SdkBootstrap.getCurrentActivity() as BaseActivity

        override fun onPermissionResult(scene: Int, hasPermission: Boolean) {
            when (scene) {
                3 -> {
                    // The name is stored in a shared static so that the AT_CAMERA branch of
                    // onActivityResult can rebuild the full path under APP_ALBUM_PATH.
                    ChatActivity.albumFileName =
                            "IMG_" + System.currentTimeMillis() + ".jpg"
                    AppNavigator.takePhoto(activity.context, ChatActivity.albumFileName, activity.AT_CAMERA)
                }
                7 -> AppNavigator.openVideoCapture(activity.context, activity.AT_VIDEO)
                else -> Unit
            }
        }
    }

    override fun findViewsId() {
        editText = findViewById(IdRes.feedback_edit_text)
        recyclerView = findViewById(IdRes.feedback_file_list)
        hintTextView = findViewById(IdRes.feedback_hint_text)
    }

    override fun getContentViewId() : Int {
        return LayoutRes.activity_feedback
    }

    override fun handleIntent(intent: Intent?): Boolean {
        feedText = intent?.getStringExtra("feedText") ?: ""
        return false
    }

    override fun initSetting(config: BaseActivity.ToolbarConfig) {
        config.title = this.getString(StringRes.feedback_title)
        config.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun initSecondaryIfOvermuch() {

    }

    override fun loadDataAndBindListeners() {
        fileList = ArrayList<File>()
        // A leading asterisk is added to the hint, and the span over range 0..1 colors only that
        // asterisk red.
        var needString = "*" + this.getString(StringRes.feedback_required_hint)
        val spannedString = SpannableString(needString)
        val color = Color.parseColor("#FF0000")
        spannedString.setSpan(ForegroundColorSpan(color),0,1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        hintTextView.setText(spannedString)

        val group1 = ListBuilder()
                .addTextItemAt(this.getString(StringRes.add_attachment))
                .setTips(getString(StringRes.attachment_tips))

        val group2 = ListBuilder()
                .addButton(this.getString(StringRes.upload_logs), true).setGroupHelper(object : ChildAdapterHolder {
            // Inflated as the footer of group 1. Its button is the only entry point to
            // submitFeedback.
            override fun createView(): View {
                val view = LayoutInflater.from(context).inflate(LayoutRes.feedback_send_footer, null)
                val btnSend = view.findViewById<Button>(IdRes.feedback_send_button) as android.widget.Button
                btnSend.setOnClickListener {
                    this@FeedBackActivity.submitFeedback()
                }
                return view
            }
        })

        groups = listOf(group1, group2)
        adapter = ListGroupAdapter(this,groups)
        adapter.setOnGroupItemClickListener(object: OnGroupItemClickListener{
            override fun onGroupItemClick(view: View, groupPosition: Int, childPosition: Int) {
                // Child 0 of group 0 opens the source menu. Any other child of group 0 is an
                // attached file and is removed on tap.
                if (groupPosition == 0) {
                    if (childPosition == 0) {
                        val menus = ArrayList<String>()
                        menus.add(this@FeedBackActivity.getString(StringRes.take_photo))
                        menus.add(this@FeedBackActivity.getString(StringRes.record_video))
                        menus.add(this@FeedBackActivity.getString(StringRes.album))
                        menus.add(this@FeedBackActivity.getString(StringRes.choose_file))

                        val menuDialog = ListDialog(this@FeedBackActivity.context,menus)
                        menuDialog.setTitleText(this@FeedBackActivity.getString(StringRes.attachment_dialog_title))
                                .setPositiveText(this@FeedBackActivity.getString(StringRes.cancel))
                                .setCancelable(false)
                        // Items are matched by their localized label text, so each label compared
                        // here must come from the same string resource used to build the menu.
                        menuDialog.setItemClickListener { data ->
                            if (data == this@FeedBackActivity.getString(StringRes.cancel)) return@setItemClickListener
                            // An item whose text is "/out_side" is ignored, and the dialog stays
                            // open.
                            if (data == "/out_side") return@setItemClickListener
                            menuDialog.dismiss()

                            if (this@FeedBackActivity.getString(StringRes.album) == data) {
                                AppNavigator.openAlbum(this@FeedBackActivity.context, false, 9, true,AT_ALBUM)
                            } else if (this@FeedBackActivity.getString(StringRes.choose_file) == data) {
                                AppNavigator.openSdCard(this@FeedBackActivity.context, 9, AT_FILE)
                            } else if (this@FeedBackActivity.getString(StringRes.take_photo) == data
                                    || this@FeedBackActivity.getString(StringRes.record_video) == data) {
                                // Camera and video capture go through a permission request first.
                                // Navigation happens later in
                                // AttachSourceCallback.onPermissionResult.
                                val callback = AttachSourceCallback(this@FeedBackActivity)
                                if (this@FeedBackActivity.getString(StringRes.take_photo) == data) {
                                    PermissionHelper.request(callback, PermissionHelper.PHOTO_PERMISSIONS, 3)
                                } else if (this@FeedBackActivity.getString(StringRes.record_video) == data) {
                                    PermissionHelper.request(callback, PermissionHelper.VIDEO_PERMISSIONS, 7)
                                }
                            }
                        }
                        menuDialog.show()
                    } else {
                        // The offset of 1 skips the add row. For example, tapping child 2 removes
                        // fileList[1] and the second file row, which keeps both lists aligned.
                        fileList.removeAt(childPosition - 1)
                        val group = groups[0]
                        group.removeItem(childPosition)
                        adapter.notifyDataSetChanged()
                    }
                } else if (groupPosition == 1) {
                    // Group 1 has a single button item. Its checked state is toggled and mirrored
                    // into attachLogs.
                    val item = groups[1].items[0] as ListButtonItem
                    item.setChecked(!item.isChecked())
                    attachLogs = item.isChecked()
                }
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.adapter = adapter
        // A non-empty prefill text switches the request type to 1 and puts the text into the
        // editor.
        if (!feedText.equals("")){
            editText.setText(feedText)
            isFeedback = false
        }else{
            isFeedback = true
        }
    }

    /**
     * Checks run in this order: empty text shows a hint, then too many files, then too large a
     * total, and each failure stops the send. Both checks run before deduplication and before any
     * log file is added, so the log is not counted.
     */
    private fun submitFeedback() {
        val address = YDURL.Assistant.FeedBack.url
        if (editText.getText().length <= 0) {
            this@FeedBackActivity.showHint(getString(StringRes.feedback_content_empty), false)
            return
        }
        val content = editText.getText().toString()
        if (fileList.size > MAXFILECOUNT){
            this@FeedBackActivity.showToast("附件最多选择9个")
            return
        }
        if (totalSize(fileList) > MAXFILEUPLOADSIZE){
            this@FeedBackActivity.showToast("附件总大小超过50MB")
            return
        }
        if (attachLogs) {
            attachLogFiles(address!!,content,fileList)
        } else {
            startUpload(address!!, content, fileList)
        }
    }

    /**
     * Adds up File.length() for each entry. That call returns 0 for a missing file, and a file
     * listed twice is counted twice.
     */
    private fun totalSize(fileList: List<File>) : Long{
        var totalSize : Long = 0
        for (file in fileList){
            totalSize+= file.length()
        }
        return totalSize
    }

    /**
     * Keeps the first occurrence of each path, because File equality compares pathnames. For
     * example, [a, b, a] becomes [a, b].
     */
    private fun uniqueFiles(fileList : List<File>): java.util.ArrayList<File> {
        var listNew = java.util.ArrayList<File>()
        for (file in fileList){
            if (!listNew.contains(file)){
                Logger.debug("file name:"+file.name)
                listNew.add(file)
            }
        }
        return listNew
    }

    /**
     * Looks in LOG_ROOT for regular files ending in ".log" whose path does not contain
     * "agora-rtc". With none found, it shows a toast and uploads without a log. With one found,
     * that log is appended. With more, the user picks one of the two last in sort order.
     */
    private fun attachLogFiles(address: String, content: String, fileList:MutableList<File>) {
        val logFiles = java.util.ArrayList<File>()
        val logPath = FileUtils.LOG_ROOT
        val files = File(logPath).listFiles()
        if (files != null) {
            for (tmp in files) {
                if (tmp.isFile) {
                    if (tmp.path.endsWith(".log") && !tmp.path.contains("agora-rtc")) {
                        logFiles.add(tmp)
                    }
                }
            }
        }
        if (logFiles.size > 0) {
            // File.compareTo orders by pathname. With yyyy-MM-dd names, which the date labels
            // below assume, the oldest logs come first.
            logFiles.sortWith(Comparator { left, right -> left.compareTo(right) })
            val dates = java.util.ArrayList<String>()
            val size = logFiles.size
            for (index in 0 until size) {
                val name = logFiles[index].name
                // Drops the 4-character ".log" suffix, so "a.log" becomes the label "a". Labels
                // and logFiles share indices from here on.
                dates.add(name.substring(0, name.length - 4))
            }
            if (dates.size == 1) {
                val copy = ArrayList(fileList)
                copy.add(logFiles[0])
                Logger.debug("only single log")
                this@FeedBackActivity.startUpload(address,content,copy)
            } else {
                // 只保留最近的两份日志供选择
                while (dates.size > 2) {
                    dates.removeAt(0)
                    logFiles.removeAt(0)
                }

                val currentMillis = System.currentTimeMillis()
                val format: Format = SimpleDateFormat("yyyy-MM-dd")
                val todayDate = format.format(currentMillis)
                // Yesterday is taken as now minus 86,400,000 ms, formatted in the default time
                // zone like today's date.
                val yesterdayDate = format.format(currentMillis - 24 * 60 * 60 * 1000)
                for (i in 0 until dates.size) {
                    // Only labels equal to today's or yesterday's date are replaced with localized
                    // words. Other labels keep their raw file-name form.
                    if (dates[i] == todayDate) {
                        dates[i] = getString(StringRes.today)
                    } else if (dates[i] == yesterdayDate) {
                        dates[i] = getString(StringRes.yesterday)
                    }
                }
                val listDialog = ListDialog(context, dates)
                // The chosen label is mapped back to its log by position. The log is added to a
                // copy, so the attachment list on screen never gains the log file.
                listDialog.setItemClickListener { text ->
                    for (index in 0 until dates.size) {
                        if (dates[index] == text) {
                            val copy = ArrayList(fileList)
                            pendingFile = logFiles[index]
                            if (pendingFile != null) {
                                copy.add(pendingFile!!)
                            }
                            startUpload(address, content, copy)
                            break
                        }
                    }
                }.setPositiveText(getString(StringRes.cancel))
                        .setTitleText(getString(StringRes.select_log)).show()
            }
        } else {
            this.showToast(this@FeedBackActivity.getString(StringRes.no_log_files))
            this.startUpload(address,content,fileList)
        }
    }


    /**
     * Runs on the global executor posted by startUpload and blocks on PostFile. Success and
     * failure dialogs are moved to the UI thread through runOnUiThread.
     */
    private fun uploadFeedback(address: String, content: String, fileList: List<File>) {
        val token = ApiWrapper.getInstance().httpToken
        val fullUrl = ApiWrapper.getInstance().getFullUrl(address, false)
        if (StringUtils.isEmptyOrNull(fullUrl)) {
            Logger.debug("address fetch failed")
            this.dismissLoadingDialog()
            return
        }

        Logger.debug("suggestion url $fullUrl")
        Logger.debug("token: " + if (StringUtils.isEmptyOrNull(token)) "empty" else "***")
        Logger.debug("content: $content")
        Logger.debug("isFeedback: $isFeedback")

        // The multipart body always carries content, token and type. A "files" part is added only
        // when there are files to send.
        val request= ApiWrapper.getInstance().createRedirectHttpWithFullUrl(fullUrl)
        request.AddMultiTextPart("content",content)
        request.AddMultiTextPart("token",token)
        if (isFeedback) {
            request.AddMultiTextPart("type", "0")
        } else {
            request.AddMultiTextPart("type", "1")
        }

        // Starts as an empty path so that the delete at the end has a target even when nothing was
        // zipped.
        var zipFile = File("")
        if (fileList.isNotEmpty()){
            val path = FileUtils.LOG_ROOT
            // All files are packed into a single archive under LOG_ROOT, which is then expected at
            // ydsg.zip in that directory and sent as the "files" part.
            val isZipSuccess = ZipUtils.zipFiles(fileList, path, "ydsg")
            if (!isZipSuccess) {
                Logger.debug("zip failed")
                this.dismissLoadingDialog()
                return
            }
            val zipPath = path + "/ydsg.zip"
            zipFile = File(zipPath)
            if (!zipFile.exists()) {
                Logger.debug("zip file lost")
                this.dismissLoadingDialog()
                return
            }
            request.AddMultiFilePart("files", zipFile.absolutePath)
        }

        val response = request.PostFile("")
        // Any of a null response, a non-OK HTTP status, a nonzero curl code or a nonzero error
        // code leads to the retry dialog, with the same file list carried along.
        if (response == null || !response.IsHttpOk() || response.CUrlCode() != 0 || response.ErrorCode() != 0) {
            Logger.debug("failed here")
            this.showUploadFailed(response,address,content,fileList)
        } else {
            val json = response.Body().toString()
            Logger.debug("json:$json")
            // Even a transport-level success counts only when the JSON field "code" equals 0. Any
            // other value also shows the retry dialog.
            val jsonObject: JSONObject = JSON.parseObject(json)
            //返回code为0时为成功
            if (jsonObject["code"] == 0) {
                this.showSubmitSuccessDialog()
            } else {
                this.showUploadFailed(response,address,content,fileList)
            }
        }
        // Reached after both success and failure, but not after the early returns above, so the
        // archive is removed once the request has finished.
        zipFile.delete()
        Logger.debug("zip file has been deleted")
    }

    /**
     * Closes the loading dialog on the UI thread, then shows a confirmation whose button closes
     * the activity.
     */
    private fun showSubmitSuccessDialog() {
            this@FeedBackActivity.runOnUiThread {
                this@FeedBackActivity.dismissLoadingDialog()
                this@FeedBackActivity.showConfirmDialog(getString(StringRes.submit_success),
                        ExitOnConfirm(this@FeedBackActivity), getString(StringRes.ok))
            }
    }

    /**
     * Finishes the activity whichever button is reported.
     */
    private class ExitOnConfirm(private val activity: FeedBackActivity) : DialogButtonClick {
        override fun onButtonClick(buttonName: String) {
            activity.finish()
        }
    }


    /**
     * Shows the loading dialog on the calling thread, then deduplicates before posting, so the
     * background task only sees the reduced list.
     */
    private fun startUpload(address: String, content: String, fileList:List<File>) {
        this@FeedBackActivity.showLoadingDialog(getString(StringRes.uploading))
        val files = uniqueFiles(fileList)
        val task = object : Task() {
            override fun run() {
                this@FeedBackActivity.uploadFeedback(address,content,files)
            }
        }
        TaskManager.getGlobalExecutor().post(task)
    }

    /**
     * The response may be null, in which case the logged status is null. The retry dialog keeps
     * the original arguments for a later attempt.
     */
    private fun showUploadFailed(response: HttpResp?, address: String, content: String, fileList:List<File>) {
        this@FeedBackActivity.runOnUiThread {
            this@FeedBackActivity.dismissLoadingDialog()
            this@FeedBackActivity.showConfirmDialog(getString(StringRes.upload_failed),
                    UploadRetryListener(this@FeedBackActivity,address,content,fileList),
                    getString(StringRes.retry), getString(StringRes.cancel))
            Logger.debug("upload failed, code:" + response?.StatusCode())
        }
    }

    /**
     * Only the retry button restarts the upload. The stored list already contains any chosen log,
     * so the log dialog is not shown again.
     */
    private class UploadRetryListener(private val activity: FeedBackActivity,private val address: String, private val content: String,private val fileList: List<File>) : DialogButtonClick {
        override fun onButtonClick(buttonName: String) {
            if (buttonName == activity.getString(StringRes.retry)) {
                activity.startUpload(address,content,fileList)
            }
        }
    }

    /**
     * Appends to fileList and group 0 together to keep them aligned. It does not refresh the
     * adapter; onActivityResult does that at its end.
     */
    fun addSelectPath(path: String?) {
        val oriFile = File(path)
        val tmpFile = im.xinda.youdu.sdk.utils.File(oriFile, true)
        fileList.add(oriFile)
        val fileName = tmpFile.name
        // The byte length is narrowed to Int before formatting for display.
        val size = DisplayUtils.formatSizeShort(tmpFile.len.toInt())
        groups[0].addTextItem(fileName, size, FileIconHelper.getIconId(tmpFile.suffix))
    }

    /**
     * With any text entered, the back key asks for confirmation instead of leaving.
     */
    @Deprecated("")
    override fun onBackPressed() {
        if (editText.getText().length > 0) {
            confirmExit()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Returns true for every other menu item as well, so those items are treated as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (editText.getText().length <= 0) {
                return super.onOptionsItemSelected(item)
            }
            confirmExit()
        }
        return true
    }

    /**
     * Only the exit button finishes the activity. Choosing to keep editing just closes the dialog.
     */
    private fun confirmExit() {
        this@FeedBackActivity.showConfirmDialog(this@FeedBackActivity.getString(StringRes.exit_confirm_message),
                object : DialogButtonClick {
                    override fun onButtonClick(buttonName: String) {
                        if (buttonName == this@FeedBackActivity.getString(StringRes.exit)) {
                            this@FeedBackActivity.finish()
                        }
                    }
                }, this@FeedBackActivity.getString(StringRes.exit), this@FeedBackActivity.getString(StringRes.keep_editing))
    }

    /**
     * Only RESULT_OK results are processed, but the adapter is refreshed at the end in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AT_FILE) {
                // The file picker reports pathSize and the paths as extras path0 to
                // path(pathSize-1).
                val pathSize = data!!.getIntExtra("pathSize", 0)
                for (loop in 0 until pathSize) {
                    val path = data.getStringExtra("path$loop")
                    // The reference passes the path between the background decryption task and the
                    // main-thread task that follows it.
                    val pathRef = AtomicReference<String?>()
                    pathRef.set(path)
                    // An encrypted file is decrypted on the global executor into the account's
                    // decryption directory. The result is applied on the main executor, and a null
                    // result shows a hint and attaches nothing. This step finishes after the final
                    // adapter refresh, so it refreshes the adapter itself. A decrypted file can
                    // land after files picked later in the same batch, and both lists still stay
                    // aligned.
                    if (FileUtils.isEncryptionFile(path)) {
                        val task = object : Task() {
                            override fun run() {
                                val sourceName = FileUtils.getName(path)
                                val outName = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/file"
                                val originalPath = pathRef.get()
                                pathRef.set(FileUtils.decryptFile(path, outName, sourceName))
                                val mainTask = object : Task() {
                                    override fun run() {
                                        if (pathRef.get() == null) {
                                            pathRef.set(originalPath)
                                            this@FeedBackActivity.showHint(this@FeedBackActivity.getString(StringRes.decrypt_failed), false)
                                        } else {
                                            val oriFile = File(pathRef.get())
                                            val tmpFile = im.xinda.youdu.sdk.utils.File(oriFile, true)
                                            fileList.add(oriFile)
                                            val fileName = tmpFile.name
                                            val size = DisplayUtils.formatSizeShort(tmpFile.len.toInt())
                                            groups[0].addTextItem(fileName, size, FileIconHelper.getIconId(tmpFile.suffix))
                                            adapter.notifyDataSetChanged()
                                        }
                                    }
                                }
                                TaskManager.getMainExecutor().post(mainTask)
                            }
                        }
                        TaskManager.getGlobalExecutor().post(task)
                    } else {
                        val oriFile = File(pathRef.get())
                        val tmpFile = im.xinda.youdu.sdk.utils.File(oriFile, true)
                        fileList.add(oriFile)
                        val fileName = tmpFile.name
                        val size = DisplayUtils.formatSizeShort(tmpFile.len.toInt())
                        groups[0].addTextItem(fileName, size, FileIconHelper.getIconId(tmpFile.suffix))
                    }
                }
            } else if (requestCode == AT_ALBUM) {
                val fileSize = data!!.getIntExtra("size", 0)
                for (loop in 0 until fileSize) {
                    addSelectPath(data.getStringExtra("path$loop"))
                }
            } else if (requestCode == AT_CAMERA) {
                // Opens a preview of the captured photo. Its AT_READ result carries the path that
                // is finally attached.
                AppNavigator.openSinglePhoto(context,FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.albumFileName,
                        getString(StringRes.confirm), AT_READ)
            } else if (requestCode == AT_VIDEO) {
                // The capture screen returns the recorded file under the extra "videoPath".
                val videoPath = data!!.getStringExtra("videoPath")
                addSelectPath(videoPath)
            } else if (requestCode == AT_READ) {
                val path = data!!.getStringExtra("path")
                addSelectPath(path)
            }
        }
        adapter.notifyDataSetChanged()
    }

}
