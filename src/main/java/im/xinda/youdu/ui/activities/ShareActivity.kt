/*
 * Lets the user pick a chat session and then delivers content to it. The content comes either from
 * another app's send or view intent or from inside the app as a message repost, text, netdisk
 * file, document or local file request. handleIntent runs first: external intents go through
 * getSharePath, which resolves URIs into readable paths or queues them for background temporary
 * copies, while internal requests fill per-type fields keyed by shareType.
 * loadDataAndBindListeners then mounts ShareFragment, and a session picked there or in the search
 * fragment is passed to shareForNative or sendItemsToSession. The activity then returns a session
 * id as its result and finishes, while a Compose overlay shows a sending indicator whenever
 * loadingState is true.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout

import androidx.appcompat.widget.SearchView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope

import im.xinda.youdu.sdk.datastructure.tables.MessageAttachmentInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.lib.utils.ContentUriFileUtils
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.presenter.ImagePresenter
import im.xinda.youdu.sdk.segment.MsgSegmentBase
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.R
import im.xinda.youdu.ui.fragment.SearchMoreFragment
import im.xinda.youdu.ui.fragment.ShareFragment
import im.xinda.youdu.ui.widget.compose.LoadingDialogUI

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.LinkedList
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Provide the pick up communications UI
 */
class ShareActivity : BaseActivity() {

    /**
     * Source session of the messages reposted for shareType 0, 1 and 4; the result intent of an
     * internal share carries this id back, not the target.
     */
    private var sessionId: String? = null
    /**
     * Parallel to msgIdList for shareType 2: the message at index i is reposted from the session
     * at index i.
     */
    private var sessionIds: ArrayList<String>? = null
    /**
     * Message ids reposted for shareType 0, 1 and 4; handleIntent reads its first element, so a
     * request of these types needs at least one id.
     */
    private var msgIds: ArrayList<Long>? = null
    private var msgIdList: ArrayList<Long>? = null

    private var fragmentContainer: FrameLayout? = null
    private var shareFragment: ShareFragment? = null

    private var searchMoreFragment: SearchMoreFragment? = null
    private var searchMoreContainer: FrameLayout? = null
    private var searchMenuItem: MenuItem? = null

    /**
     * Set only by getSharePath; it switches a selected session between sendItemsToSession (true)
     * and shareForNative (false).
     */
    private var externalShare = false
    /**
     * Passed to ShareFragment.setIncludeFileApps, so it has to be set before
     * loadDataAndBindListeners runs.
     */
    private var pendingShare = false

    /**
     * Chooses the internal share branch: 0/1/4 message reposts, 2 paired reposts, 3 text, 5
     * netdisk file, 6 document handoff, 7 local file.
     */
    private var shareType: Int = 0
    private var shareText: String? = null

    private var requestCode: Int = 0

    private var netdiskFileInfo: HashMap<String, String>? = null

    private var optionsMenu: Menu? = null

    private var docOrigin: String? = null
    private var docName: String? = null

    private var filePath: String? = null
    private var sendType: Int = 0

    /**
     * Background job that makes temporary copies of unreadable URIs; sendItemsToSession joins it
     * before it reads sharedItems.
     */
    private var shareJob: Job? = null
    /**
     * Compose state read by the overlay in initSecondaryIfOvermuch, so changing it through
     * setLoading recomposes the loading dialog.
     */
    private val loadingState = mutableStateOf(false)
    private val loading: Boolean
        get() = loadingState.value

    /**
     * Reuses a SearchMoreFragment already registered under the tag, for example after the activity
     * is recreated. Otherwise it creates and adds one for a multi-search of contacts. It installs
     * the share callback in both cases, and every call makes the search container visible again
     * after a collapse has hidden it.
     */
    private fun ensureSearchMoreFragment() {
        if (searchMoreFragment == null) {
            val fragment = supportFragmentManager.findFragmentByTag(SEARCH_MORE_FRAGMENT_TAG)
            if (fragment != null && fragment is SearchMoreFragment) {
                searchMoreFragment = fragment
            }
            if (searchMoreFragment == null) {
                searchMoreFragment = SearchMoreFragment()
                supportFragmentManager.beginTransaction()
                    .add(R.id.search_more_container, searchMoreFragment!!, SEARCH_MORE_FRAGMENT_TAG)
                    .commitAllowingStateLoss()
                val bundle = Bundle()
                bundle.putString("searchType", "1.result_contacts")
                searchMoreFragment!!.arguments = bundle
                searchMoreFragment!!.setMultiSearch(true)
            }
            // Same flow as handleSessionSelected, except that the sentinel ids "null" and
            // "isLeave" show a hint and keep the activity open instead of sharing.
            searchMoreFragment!!.setOnShare(object : SearchMoreFragment.OnShare {
                override fun share(id: String?) {
                    lifecycleScope.launch {
                        val data = Intent()
                        if (id === "null") {
                            showHint(getString(R.string.share_to_session_select_error_tip), false)
                            return@launch
                        } else if (id === "isLeave") {
                            showHint(getString(R.string.discussion_member_version_high_exit), false)
                            return@launch
                        } else {

                            // document share: hand the chosen session back to the caller
                            if (shareType == 6) {
                                data.putExtra("sessionId", id)
                                data.putExtra("docName", docName)
                                data.putExtra("docOrigin", docOrigin)
                                setResult(Activity.RESULT_OK, data)
                                finish()
                                return@launch
                            }

                            if (!externalShare) {
                                shareForNative(id)
                                data.putExtra("sessionId", sessionId)
                            } else {
                                sendItemsToSession(id)
                                data.putExtra("sessionId", id)
                                showToast(getString(R.string.share_to_session_success_tip))
                            }
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        }
                    }
                }
            })
        }
        searchMoreContainer!!.visibility = View.VISIBLE
    }

    /**
     * Opens the search action view from the ShareFragment search listener; optionsMenu is only set
     * once onPrepareOptionsMenu has inflated the menu.
     */
    private fun triggerSearchMenuItem(shareActivity: ShareActivity, activated: Boolean) {
        shareActivity.optionsMenu!!.performIdentifierAction(R.id.menu_search, 0)
    }

    /**
     * Runs in a coroutine because sendItemsToSession suspends until the temporary copies exist.
     * For an internal share, the result carries the source sessionId field; for an external share,
     * it carries the chosen target id and a success toast is shown. shareType 6 returns early with
     * the document extras.
     */
    private fun handleSessionSelected(
        shareActivity: ShareActivity,
        sessionId: String?
    ) {
        shareActivity.lifecycleScope.launch {
            val data = Intent()
            // document share: hand the chosen session back to the caller
            if (shareActivity.shareType == 6) {
                data.putExtra("sessionId", sessionId)
                data.putExtra("docName", shareActivity.docName)
                data.putExtra("docOrigin", shareActivity.docOrigin)
                shareActivity.setResult(Activity.RESULT_OK, data)
                shareActivity.finish()
                return@launch
            }
            if (!shareActivity.externalShare) {
                shareActivity.shareForNative(sessionId)
                data.putExtra("sessionId", shareActivity.sessionId)
            } else {
                shareActivity.sendItemsToSession(sessionId)
                data.putExtra("sessionId", sessionId)
                shareActivity.showToast(shareActivity.getString(R.string.share_to_session_success_tip))
            }
            shareActivity.setResult(Activity.RESULT_OK, data)
            shareActivity.finish()
        }
    }

    private fun handleSearchFocusChange(
        shareActivity: ShareActivity,
        view: View,
        hasFocus: Boolean
    ) {
        // Hides the keyboard only when focus is lost; gaining focus leaves it to the system.
        if (!hasFocus) {
            DisplayUtils.hideKeyboard(shareActivity, view)
        }
    }

    /**
     * Paths or http(s) URLs to send for an external share. It is filled by getSharePath, and also
     * on the main thread by the background copy job, in arrival order.
     */
    private var sharedItems = LinkedList<String>()

    /**
     * Relies on ensureSearchMoreFragment having created the fragment, which happens when the
     * search item expands.
     */
    private fun filterSearchResults(filter: String) {
        searchMoreFragment!!.search(filter)
    }

    private fun setLoading(state: Boolean) {
        loadingState.value = state
    }

    /**
     * Joining shareJob also waits for its child IO coroutines, so every copied temporary path is
     * in sharedItems before the loop starts. Each item is classified by its lowercased text, but
     * the original string is sent; "/sdcard/Photo.JPG" matches ".jpg" and is sent unchanged as an
     * image.
     */
    private suspend fun sendItemsToSession(sessionId: String?) {
        setLoading(true)
        // wait until the pending temporary copies have been added
        shareJob?.join()
        for (itemPathOrUrl in sharedItems) {
            val lowerCase = itemPathOrUrl.lowercase(Locale.getDefault())
            if (isUrl(lowerCase)) {
                YDApiClient.getModelManager().msgModel.sendText(sessionId, itemPathOrUrl)
            } else if (lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(
                    ".jpeg"
                ) || lowerCase.endsWith(".gif") || lowerCase.endsWith(".bmp")
            ) {
                YDApiClient.getModelManager().msgModel.sendImage(
                    sessionId,
                    itemPathOrUrl,
                    false
                )
            } else if (lowerCase.endsWith(".mp4")) {
                YDApiClient.getModelManager().msgModel.sendVideo(sessionId, itemPathOrUrl)
            } else if (FileUtils.isEncryptionFile(lowerCase)) {
                val fileAttachmentInfo: MessageAttachmentInfo?
                // 其他应用打开，分享转发已加密的文件
                val fileName: String? = ImagePresenter.getName(itemPathOrUrl)
                if (fileName != null) {
                    fileAttachmentInfo = YDApiClient.getModelManager().attachmentModel
                        .findMessageAttachmentInfo(fileName)
                    if (fileAttachmentInfo != null && fileAttachmentInfo.fileType != MsgSegmentBase.ContentType.AUDIO.value) {
                        YDApiClient.getModelManager().msgModel.repost(
                            fileAttachmentInfo.sessionId,
                            fileAttachmentInfo.msgId,
                            sessionId,
                            requestCode
                        )
                        continue
                    }
                }
                YDApiClient.getModelManager().msgModel.sendFile(
                    sessionId,
                    itemPathOrUrl,
                    0
                )
            } else {
                YDApiClient.getModelManager().msgModel.sendFile(
                    sessionId,
                    itemPathOrUrl,
                    0
                )
            }
        }
        setLoading(false)
    }

    override fun findViewsId() {
        fragmentContainer = findViewById<View>(R.id.fragment_container) as FrameLayout
        searchMoreContainer = findViewById<View>(R.id.search_more_container) as FrameLayout
    }

    /**
     * Pairs with the bottom_to_top entry animation set in initSecondaryIfOvermuch, so the screen
     * slides down when it closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_no, R.anim.top_to_bottom)
    }

    override fun getContentViewId(): Int {
        return R.layout.y_activity_share
    }

    fun getPath(uri: Uri): String? {
        val decodedUri = Uri.decode(uri.toString())
        if (decodedUri.startsWith("file://")) {
            return decodedUri.substring(7)
        } else if (decodedUri.startsWith("content://")) {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            try {
                val cursor: Cursor? = contentResolver.query(uri, proj, null, null, null)
                if (cursor == null) {
                    return copyAndEncryptUri(uri, decodedUri)
                } else {
                    cursor.use {
                        var filePath: String? = null
                        if (cursor.moveToFirst()) {
                            // getColumnIndexOrThrow throws when the provider lacks the column, and
                            // the catch below then falls back to copying.
                            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                            filePath = cursor.getString(columnIndex)
                        }
                        return filePath
                    }
                }
            } catch (e: Exception) {
                Logger.error("unkonwn uri :$decodedUri")
                var filePath: String? = null
                // Only FileNotFoundException from the copy is caught here; the method then returns
                // null, and getSharePath skips that item.
                try {
                    filePath = copyAndEncryptUri(uri, decodedUri)
                } catch (e1: FileNotFoundException) {
                    Logger.error(e1)
                }
                filePath?.let {
                    return it
                }
                return null
            }
        }
        return null
    }

    /**
     * Collects the external items into sharedItems. Paths that exist but cannot be read have their
     * URIs queued for background temporary copies. It returns false only when nothing was
     * collected and nothing was queued, and the caller then finishes the activity.
     */
    fun getSharePath(intent: Intent): Boolean {
        externalShare = true
        val action = intent.action
        val uriItems = ArrayList<Uri>()
        if (action == Intent.ACTION_SEND_MULTIPLE) {
            // When a multi-send carries text, only the text entries are taken and the stream list
            // is not read.
            val text = intent.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT)
            if (text != null) {
                for (i in text.indices) {
                    sharedItems.add(text[i].toString())
                }
            } else {
                // Android 13 (TIRAMISU) added the typed getParcelableArrayListExtra; older
                // versions need the deprecated untyped form.
                val items = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableArrayListExtra(
                        Intent.EXTRA_STREAM,
                        Uri::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                }
                if (items != null) {
                    for (item in items) {
                        val itemPath = getPath(item)
                        if (itemPath != null) {
                            if (!File(itemPath).canRead()) {
                                uriItems.add(item)
                            } else {
                                sharedItems.add(itemPath)
                            }
                        }
                    }
                }
            }
        } else {
            val incomingUri: Uri?
            if (action == Intent.ACTION_SEND) {
                val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)
                if (text != null && isUrl(text.toString())) {// 分享的是链接
                    sharedItems.add(text.toString())
                    incomingUri = null
                } else {
                    incomingUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                }
            } else {
                // A view intent supplies its file in intent.data; any other action yields no URI.
                incomingUri = if (action == Intent.ACTION_VIEW) {
                    intent.data
                } else {
                    null
                }
            }
            if (incomingUri != null) {
                val incomingPath = getPath(incomingUri)
                if (incomingPath != null) {
                    val file = File(incomingPath)
                    if (!file.canRead()) {
                        uriItems.add(incomingUri)
                    } else {
                        sharedItems.add(incomingPath)
                    }
                }
            }
        }
        if (uriItems.isNotEmpty()) {
            // unreadable uris are copied to temporary files in the background
            shareJob = lifecycleScope.launch {
                for (uri in uriItems) {
                    launch(Dispatchers.IO) {
                        val path = ContentUriFileUtils.createTmpCopy(uri)
                        if (path != null) {
                            withContext(Dispatchers.Main) {
                                sharedItems.add(path)
                            }
                        }
                    }
                }
            }
        }
        return !(sharedItems.isEmpty() && uriItems.isEmpty())
    }

    /**
     * An intent with an action is an external share. Without one, the shareType extra picks which
     * request fields to read. It returns false on every path.
     */
    override fun handleIntent(intent: Intent): Boolean {
        if (intent.action != null) {
            try {
                if (!getSharePath(intent)) {
                    finish()
                }
                pendingShare = true
            } catch (e: SecurityException) {
                ToastHelper.showToast(this.getString(R.string.share_security_error))
                Logger.error(e)
                finish()
            }
        } else {
            shareType = this.intent.getIntExtra("type", 0)
            if (shareType == 0 || shareType == 1 || shareType == 4) {
                sessionId = intent.getStringExtra("sessionId")
                msgIds = intent.getSerializableExtra("msgId") as ArrayList<Long>?
                pendingShare = UIModel.canRepostToFileApp(sessionId, msgIds!![0])
            } else if (shareType == 2) {
                sessionIds = intent.getSerializableExtra("sessionIds") as ArrayList<String>?
                msgIdList = intent.getSerializableExtra("msgIds") as ArrayList<Long>?
                pendingShare = true
            } else if (shareType == 3) {
                shareText = this.intent.getStringExtra("text")
                pendingShare = true
            } else if (shareType == 5) {
                netdiskFileInfo = intent.getSerializableExtra("netdiskFileInfo") as HashMap<String, String>?
                pendingShare = true
            } else if (shareType == 6) {
                docOrigin = this.intent.getStringExtra("docOrigin")
                docName = this.intent.getStringExtra("docName")
                pendingShare = true
            } else if (shareType == 7) {
                filePath = this.intent.getStringExtra("filePath")
                sendType = this.intent.getIntExtra("sendType", 0)
                pendingShare = true
            }
            // Read for every internal request and later passed to the repost calls in
            // shareForNative and sendItemsToSession.
            requestCode = this.intent.getIntExtra("requestCode", 0)
        }
        return false
    }

    override fun initSecondaryIfOvermuch() {
        overridePendingTransition(R.anim.bottom_to_top, R.anim.anim_no)
        val loadingComposeView = findViewById<ComposeView>(R.id.loading_compose_view)
        // Recomposes when loadingState changes and draws the centered sending dialog only while it
        // is true.
        loadingComposeView.setContent {
            if (loading) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    LoadingDialogUI(
                        text = stringResource(id = R.string.sending_please_wait_tip)
                    )
                }
            }
        }
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(R.string.share_to_title)
        setting.navigationIcon = BaseActivity.NavigationIcon.CLOSE
    }

    /**
     * A plain prefix test that is case-sensitive; null gives false.
     */
    fun isUrl(url: String?): Boolean {
        return if (url == null) {
            false
        } else
            (url.startsWith("http://") || url.startsWith("https://"))
    }

    /**
     * The share listener covers the normal session list, and the search listener opens the search
     * action view.
     */
    override fun loadDataAndBindListeners() {
        ChatActivity.setShowChatIcon(true)
        shareFragment = ShareFragment()
        shareFragment!!.setIncludeFileApps(pendingShare)
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, shareFragment!!)
            .commitAllowingStateLoss()

        val activity = this@ShareActivity
        shareFragment!!.setOnSearchShareListener { state ->
            triggerSearchMenuItem(
                activity,
                state
            )
        }
        shareFragment!!.setOnShareListener { id ->
            handleSessionSelected(
                activity,
                id
            )
        }

    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request 1 returns a chosen session that is then selected in ShareFragment; an empty
            // id is only logged.
            1 -> if (resultCode == Activity.RESULT_OK) {
                val sessionId = data!!.getStringExtra("sessionId")
                if (!StringUtils.isEmptyOrNull(sessionId)) {
                    shareFragment!!.selectSession(sessionId)
                } else {
                    Logger.error("share activity received an empty sessionId ")
                }
            }

            // Request 2 only logs the manageType it gets back; the returned sessionId is not used.
            2 -> if (resultCode == Activity.RESULT_OK) {
                data!!.getStringExtra("sessionId")
                val manageType = data.getIntExtra("manageType", 0)
                Logger.info("share activity received DOCUMENT_MANAGE manageType: $manageType")
            }

            else -> {}
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called before each menu display, so the inflation is guarded by the presence of menu_search
     * and runs once. The search view starts expanded (not iconified). Expanding the item shows the
     * search fragment, collapsing hides its container, and each text change reruns the search.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (menu.findItem(R.id.menu_search) != null) {
            return super.onPrepareOptionsMenu(menu)
        }
        menuInflater.inflate(R.menu.y_search, menu)
        searchMenuItem = menu.findItem(R.id.menu_search)
        searchMenuItem?.setIcon(null)
        searchMenuItem?.setTitle(null)
        optionsMenu = menu
        val searchView = searchMenuItem?.actionView as SearchView
        searchView.isIconified = false
        ChatViewUtils.styleSearchView(this, searchView)

        val searchEditText =
            searchView.findViewById<View>(R.id.search_src_text) as AutoCompleteTextView
        val activity = this
        searchEditText.onFocusChangeListener =
            View.OnFocusChangeListener { v: View, hasFocus: Boolean ->
                handleSearchFocusChange(
                    activity,
                    v,
                    hasFocus
                )
            }

        if (searchMenuItem != null) {
            searchMenuItem!!.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    ensureSearchMoreFragment()
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    searchMoreContainer!!.visibility = View.GONE
                    return true
                }
            })
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                filterSearchResults(newText)
                return true
            }
        })
        // Clears the focus that setting isIconified to false gave the view, so the keyboard does
        // not open until the user taps the field.
        searchView.clearFocus()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs the internal request against the chosen target session. shareType 6 never reaches here,
     * because both selection paths return earlier for it, and unknown types do nothing.
     */
    fun shareForNative(sessionId: String?) {
        when (shareType) {
            0 -> {
                // Each message is reposted with its own call, and requestCode is passed through;
                // type 1 hands the whole list to a single repost call instead.
                for (index in msgIds!!.indices) {
                    YDApiClient.getModelManager().msgModel
                        .repost(this.sessionId, msgIds!![index], sessionId, requestCode)
                }
            }
            1 -> {
                YDApiClient.getModelManager().msgModel.repost(this.sessionId, msgIds, sessionId)
            }
            2 -> {
                // Runs only when both lists exist and have the same length; otherwise nothing is
                // reposted and no hint is shown.
                if (sessionIds != null && msgIdList != null && sessionIds!!.size == msgIdList!!.size) {
                    for (index in sessionIds!!.indices) {
                        YDApiClient.getModelManager().msgModel.repost(
                            sessionIds!![index],
                            msgIdList!![index],
                            sessionId,
                            requestCode
                        )
                    }
                }
            }
            3 -> {
                // The pair holds a state and the filtered text; state 2 means the text is over the
                // size limit, so the hint is shown and nothing is sent.
                val textMap = UIModel.getFilterText(shareText)
                val state = textMap.first as Int?
                if (state == 2) {
                    showHintNoIcon(getString(R.string.send_size_limit_tip))
                } else {
                    val text = textMap.second as String?
                    YDApiClient.getModelManager().msgModel.sendText(sessionId, text)
                    NotificationCenter.post(
                        "NOTIFICATION_REPOST_FINISH"
                    )
                }
            }

            4 -> {
                // Type 4 sends nothing directly; it posts the source session, message ids and
                // target to whoever observes NOTIFICATION_REPOST_BY_ONE.
                NotificationCenter.post(
                    "NOTIFICATION_REPOST_BY_ONE",
                    this.sessionId,
                    msgIds,
                    sessionId,
                )
            }

            5 -> {
                YDApiClient.getModelManager().msgModel.sendNetDiskFile(sessionId, netdiskFileInfo)
                NotificationCenter.post(
                    "NOTIFICATION_REPOST_NETDISK_FINISH"
                )
            }
            7 -> {
                YDApiClient.getModelManager().msgModel.sendFile(
                    sessionId,
                    filePath,
                    0
                )
                NotificationCenter.post(
                    "NOTIFICATION_REPOST_FINISH"
                )
            }
            else -> {
            }
        }
    }

    // copies the content uri to a temporary file and stores it encrypted in the account directory
    @Throws(FileNotFoundException::class)
    private fun copyAndEncryptUri(uri: Uri, decodePath: String): String? {
        // Opens the URI read-only and copies its bytes into the temporary directory under a name
        // taken from the decoded URI. The copy is then encrypted into the current account's file
        // directory, and that destination path is returned. It returns null when no descriptor is
        // given or the name is rejected.
        val fileDescriptor: ParcelFileDescriptor? = contentResolver.openFileDescriptor(uri, "r")
        if (fileDescriptor != null) {
            val fd = fileDescriptor.fileDescriptor
            Logger.error(fd.toString())
            val fis = FileInputStream(fd)
            val resourceName = decodePath.substring(decodePath.indexOf("/", 0), decodePath.length)
            val tempfile = FileUtils.combineFilePath(FileUtils.getTmpPath(), resourceName)
            val accountDirectory = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.File)
            // Both the temporary path and the encrypted destination must resolve inside their base
            // directories, so a name containing ".." that climbs out of either one is refused
            // before anything is written.
            if (!isWithinDirectory(FileUtils.getTmpPath(), tempfile) ||
                !isWithinDirectory(
                    accountDirectory,
                    FileUtils.combineFilePath(accountDirectory, resourceName)
                )
            ) {
                Logger.error("rejected uri name :$resourceName")
                fis.close()
                fileDescriptor.close()
                return null
            }
            // Deletes any earlier copy with the same name first, so the copy never builds on stale
            // bytes.
            FileUtils.deleteFile(tempfile)
            FileUtils.copy(fis, tempfile)
            fis.close()
            fileDescriptor.close()
            FileUtils.encryptFile(
                tempfile,
                FileUtils.getCurrentAccountDirectory(FileUtils.PathType.File),
                resourceName
            )
            return FileUtils.combineFilePath(
                FileUtils.getCurrentAccountDirectory(FileUtils.PathType.File),
                resourceName
            )
        }
        return null
    }

    /**
     * Compares canonical paths, which resolves "..", and appends a separator to the base so that a
     * sibling directory does not match. With base "/data/tmp", "/data/tmp/a" passes, but
     * "/data/tmp2/a" and "/data/tmp/../x" fail. A null base or path gives false.
     */
    private fun isWithinDirectory(base: String?, path: String?): Boolean {
        if (base == null || path == null) {
            return false
        }
        val basePath = File(base).canonicalPath
        val targetPath = File(path).canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath.startsWith(prefix)
    }

    companion object {
        /**
         * Tag used to find the search fragment again in the fragment manager, so a recreated
         * activity does not add a second copy.
         */
        private const val SEARCH_MORE_FRAGMENT_TAG = "ShareActivity-SearchMoreFragment"
    }
}
