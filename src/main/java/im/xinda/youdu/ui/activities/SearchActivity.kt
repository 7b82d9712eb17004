/*
 * Runs keyword searches through the SDK search model and shows the results as grouped, headed
 * lists. Typing or a preset keyword calls doSearch, which asks for one more result than the page
 * size. Results come back through the "kSearchAllCompleted" notification, or through a callback
 * for link messages, and land in onResultBack. That method stores each result type's list in
 * resultsByType, and buildItems flattens them into the adapter's items. With no searchType the
 * screen searches every group, three items each, with a footer per group; with a searchType it
 * shows one type, 30 at a time, and loads more by pageOffset. Session creation and repost
 * confirmation also arrive as notifications and end in navigation or a send dialog.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import im.xinda.youdu.sdk.datastructure.searchresult.SearchFooterItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchHeaderItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchMessageItem
import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.SearchAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.widget.SearchHeaderView

import res.R

import app.chat.view.AppNavigator
import app.dialog.AlertDialogBuilder

/**
 * Implements OnLoadMoreListener for paging in typed searches and View.OnClickListener for the
 * shortcut icons shown in the empty view.
 */
class SearchActivity : BaseActivity(), View.OnClickListener, OnLoadMoreListener {

    private var searchView: SearchView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var footer: ClassicsFooter? = null
    /**
     * Start offset of the next request; 0 means a fresh search that rebuilds items and headers,
     * any other value appends a page.
     */
    private var pageOffset = 0
    var adapter: SearchAdapter? = null
    lateinit var emptyView: View
    lateinit var floatHeaderView: SearchHeaderView
    private var searchType: String? = null
    private var sessionId: String? = null
    lateinit var recyclerView: RecyclerView
    private lateinit var searchTextView: AutoCompleteTextView
    private lateinit var emptyViewTipTv: TextView
    private lateinit var emptyViewIconsLl: LinearLayout
    private lateinit var userRl: RelativeLayout
    private lateinit var sessionRl: RelativeLayout
    private lateinit var appRl: RelativeLayout
    private lateinit var departmentRl: RelativeLayout
    private lateinit var messageRl: RelativeLayout
    private lateinit var collectionRl: RelativeLayout
    var keyWord: String = ""
    /**
     * Latest result list per result-type key; keys are sorted in buildItems, so their numeric
     * prefixes set the group order.
     */
    private val resultsByType = HashMap<String, List<SearchItem>>()
    /**
     * Flattened header, result and footer items handed to the adapter; they are cleared only when
     * pageOffset is 0.
     */
    private val items = mutableListOf<SearchItem>()
    /**
     * Index in items of each group header, paired with its type key, filled by addHeaderItem and
     * read by updateFloatHeader.
     */
    var headerPositions: ArrayList<Pair<Int, String>> = ArrayList(6)
    /**
     * Last header index shown in floatHeaderView; -1 forces the next updateFloatHeader call to
     * redraw.
     */
    private var floatHeaderIndex = -1
    /**
     * Items shown per group or per page; each request asks for pageSize + 1 so an extra result
     * shows that more exist.
     */
    private var pageSize = 3
    private var isRepost: Boolean = false
    private var isSearchMore: Boolean = false
    private var isGotoUser = false

    override fun getContentViewId(): Int = R.layout.activity_search

    override fun findViewsId() {
        refreshLayout = findViewById(R.id.refresh_layout)
        footer = findViewById(R.id.layoutSearchFooter)
        recyclerView = findViewById(R.id.rvSearchResult)
        floatHeaderView = findViewById(R.id.search_header_layout)
        emptyView = findViewById(R.id.empty_view_layout)
        emptyViewTipTv = emptyView.findViewById(R.id.tv_search_empty_tip)
        emptyViewIconsLl = emptyView.findViewById(R.id.search_empty_view_icon_layout)
        userRl = emptyView.findViewById(R.id.user_search_layout)
        sessionRl = emptyView.findViewById(R.id.session_search_layout)
        appRl = emptyView.findViewById(R.id.app_search_layout)
        departmentRl = emptyView.findViewById(R.id.department_search_layout)
        messageRl = emptyView.findViewById(R.id.message_search_layout)
        collectionRl = emptyView.findViewById(R.id.collection_search_layout)
    }

    /**
     * Reads the keyword, search type, session and flags from the launching intent; a missing
     * searchType selects the three-per-group global mode, any other value selects 30 per page.
     */
    override fun handleIntent(intent: Intent?): Boolean {
        keyWord = intent?.getStringExtra("key") ?: ""
        searchType = intent?.getStringExtra("searchType")
        pageSize = if (searchType == null) 3 else 30
        sessionId = intent?.getStringExtra("sessionId")
        isRepost = intent!!.getBooleanExtra("isRepost", false)
        // The extra key is read exactly as spelled here, so senders must use the same string.
        isSearchMore = intent.getBooleanExtra("isSeachMore", false)
        return false
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(R.string.title_activity_search)
        setting.navigationIcon = if (searchType == null) BaseActivity.NavigationIcon.CLOSE else BaseActivity.NavigationIcon.BACK
    }

    /**
     * Load-more is enabled only for typed searches, because in global mode each group links to a
     * typed search instead of paging.
     */
    override fun loadDataAndBindListeners() {
        val ctx = this
        if (!StringUtils.isEmptyOrNull(searchType)) {
            refreshLayout?.setOnLoadMoreListener(this)
        } else {
            refreshLayout?.setEnableLoadMore(false)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val decoration = ListGroupDecoration(DisplayUtils.dpToPx(this, 15f))
        recyclerView.addItemDecoration(decoration)
        recyclerView.setHasFixedSize(true)
        adapter = SearchAdapter(this, null)
        adapter!!.isRepost = isRepost
        adapter!!.isReportFlow = isSearchMore
        recyclerView.adapter = adapter

        // Touching the result list hides the soft keyboard.
        recyclerView.setOnTouchListener { view, motionEvent -> ctx.onRecyclerTouch(ctx, view, motionEvent) }

        userRl.setOnClickListener(this)
        sessionRl.setOnClickListener(this)
        appRl.setOnClickListener(this)
        departmentRl.setOnClickListener(this)
        messageRl.setOnClickListener(this)
        collectionRl.setOnClickListener(this)
    }

    /**
     * Returns false only for the five in-session search types, which get no header row; onLoadMore
     * uses this to skip the header when counting items.
     */
    fun hasHead(searchType: String?): Boolean {
        return ("1.session_search_result_member" != searchType
                && "2.session_search_result_date" != searchType
                && "3.session_search_result_pics_videos" != searchType
                && "4.session_search_result_files" != searchType
                && "5.session_search_result_links" != searchType)
    }

    /**
     * Shows the initial empty view first, then plays a side animation for typed searches or a
     * bottom animation for global search.
     */
    override fun initSecondaryIfOvermuch() {
        updateEmptyView(true)
        if (searchType != null) {
            overridePendingTransition(R.anim.right_push_into, R.anim.right_push_out)
        } else
            overridePendingTransition(R.anim.bottom_push_into, R.anim.bottom_push_out)

        // Member and link searches run at once with an empty keyword, so the list fills before the
        // user types.
        if ("1.session_search_result_member" == searchType ||
            "5.session_search_result_links" == searchType
        ) {
            doSearch("")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        if (Activity.RESULT_OK == resultCode) {
            // A successful return for this request code restarts the current search from the first
            // page.
            if (4098 == requestCode) {
                pageOffset = 0
                doSearch(keyWord)
            }
        }
    }

    /**
     * Each icon in the empty view opens a new search of one type with an empty keyword, passing on
     * the session and repost flag.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.user_search_layout -> AppNavigator.gotoSearch(this, resultContact, "", sessionId, isRepost, true)
            R.id.collection_search_layout -> AppNavigator.gotoSearch(this, resultCollection, "", sessionId, isRepost, true)
            R.id.department_search_layout -> AppNavigator.gotoSearch(this, resultDept, "", sessionId, isRepost, true)
            R.id.message_search_layout -> AppNavigator.gotoSearch(this, resultChatRecord, "", sessionId, isRepost, true)
            R.id.app_search_layout -> AppNavigator.gotoSearch(this, resultApp, "", sessionId, isRepost, true)
            R.id.session_search_layout -> AppNavigator.gotoSearch(this, resultSession, "", sessionId, isRepost, true)
        }
    }

    /**
     * Builds the search box, wires focus, submit, text and clear handling, and prefills any
     * keyword from the intent.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val ctx = this
        menuInflater.inflate(R.menu.search, menu)
        val sv = menu.findItem(R.id.search).actionView as SearchView
        sv.isIconified = false
        ChatViewUtils.styleSearchView(this, sv)
        searchTextView = sv.findViewById(R.id.search_src_text)
        val searchTextCloseImage = sv.findViewById<ImageView>(R.id.search_close_btn)
        searchTextView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> ctx.onSearchFocusChanged(ctx, v, hasFocus) }
        sv.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting only drops focus, which hides the keyboard via onSearchFocusChanged;
            // searching already happened on each text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                sv.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchTextCloseImage.visibility = if (newText.isNotEmpty()) View.VISIBLE else View.GONE
                return true
            }
        }
        )
        searchTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            // Every edit runs a new search from offset 0. Empty text clears the results only
            // outside a session; inside a session, empty text still searches, so the session's
            // full list appears.
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty() && sessionId.isNullOrEmpty()) {
                    keyWord = ""
                    adapter?.items = null
                    adapter?.notifyDataSetChanged()
                    updateEmptyView()
                } else {
                    pageOffset = 0
                    doSearch(s.toString())
                }
            }
        })
        searchTextCloseImage.visibility = View.GONE
        searchTextCloseImage.setOnClickListener { v -> ctx.onClearClick(ctx, v) }
        searchView = sv
        // Setting the prefilled text fires afterTextChanged, which starts the search; the
        // selection puts the cursor after the keyword.
        if (keyWord.isNotEmpty()) {
            sv.clearFocus()
            searchTextView.setText(keyWord)
            Selection.setSelection(
                searchTextView.text,
                keyWord.length
            )
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The toolbar home button goes through goBack so the search cache is cleared and the exit
     * animation runs.
     */
    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == android.R.id.home) {
        goBack()
        true
    } else {
        super.onOptionsItemSelected(item)
    }


    /**
     * Back is handled the same way as the toolbar home button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds the "no results" tip for a keyword, or an empty string when there is none.
     */
    private fun getSearchTipText(searchKey: String?): String {
        return if (!StringUtils.isEmptyOrNull(searchKey)) getString(R.string.search_tip_item, searchKey ?: "") else ""
    }

    /**
     * The next page starts after the rows already shown; when a header row exists it is not
     * counted. Example: one header plus 30 results gives offset 30.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageOffset = if (hasHead(searchType)) adapter!!.getItemCount() - 1 else adapter!!.getItemCount()
        doSearch(keyWord)
    }

    /**
     * Dropping focus on start keeps the keyboard hidden when the screen returns.
     */
    override fun onStart() {
        super.onStart()
        searchView?.clearFocus()
    }

    /**
     * Handles search results. Results for an older keyword, or for another type in a typed search,
     * are dropped. Only replies whose count equals pageSize + 1, the amount doSearch asked for,
     * are applied.
     */
    @NotificationHandler(name = "kSearchAllCompleted")
    private fun onResultBack(
        keyWord: String,
        resultType: String,
        result: List<SearchItem>,
        offset: Int,
        count: Int
    ) {
        if (this.keyWord == keyWord) {
            if (searchType == null || searchType == resultType) {
                if (count == pageSize + 1) {
                    // A contact or member result replaces the no-index group, so both never appear
                    // together.
                    if (resultType == resultContact ||
                        resultType == "1.session_search_result_member"
                    ) {
                        resultsByType.remove(resultWithNoIndex)
                    }
                    resultsByType[resultType] = result
                    buildItems()
                    adapter?.items = items
                    adapter?.notifyDataSetChanged()
                    updateFloatHeader(0)
                    updateEmptyView()
                    // After a rebuild, header 0 may belong to another group; resetting the index
                    // lets the second call redraw it even if the first was skipped because 0 was
                    // already shown.
                    floatHeaderIndex = -1
                    updateFloatHeader(0)
                }
            }
        }
    }

    /**
     * Walks result types in sorted key order and adds a header, up to pageSize results and, in
     * global mode, a "more" footer. Example: pageSize 3 with 4 contacts gives header, 3 contacts,
     * footer. On later pages no header is added and rows are appended.
     */
    private fun buildItems() {
        if (pageOffset == 0) {
            items.clear()
            headerPositions.clear()
        }
        val keys = resultsByType.keys.sorted()
        for (key in keys) {
            val result = resultsByType[key]
            if (result == null || result.isEmpty()) {
                continue
            }
            if (pageOffset == 0) {
                val headerInfo = getHeaderInfo(key)
                if (null != headerInfo) {
                    addHeaderItem(result, headerInfo.first, headerInfo.second, key)
                }
            }

            // A group that fits in one page is shown whole, and no footer is
            // added.
            if (result.size <= pageSize) {
                items.addAll(result.subList(0, result.size))
            } else {
                val end =
                    if (result.size > pageSize) pageSize else result.size
                items.addAll(result.subList(0, end))
                if (searchType == null) { // 全搜索才有每组的查看更多
                    val footer = SearchFooterItem()
                    footer.type = key
                    items.add(footer)
                }
            }

            // In typed mode a result longer than pageSize means another page exists, so the
            // refresh layout either stays open for loading or shows that no more data exists.
            if (searchType != null) {
                if (result.size > pageSize) {
                    // 还有更多数据，允许继续加载
                    refreshLayout?.finishLoadMore()
                    refreshLayout?.setEnableLoadMore(true)
                } else {
                    // 没有更多数据
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                    refreshLayout?.setEnableLoadMore(false)
                }
            }
        }
    }

    /**
     * Maps a result-type key to its header title and icon; member results and unknown keys get no
     * header.
     */
    private fun getHeaderInfo(key: String): Pair<String, Int>? {
        return when (key) {
            "1.session_search_result_member" -> null

            resultSession -> Pair(
                getString(R.string.search_header_chat),
                R.mipmap.search_icon_chat
            )

            resultDept -> Pair(
                getString(R.string.activity_title_search_department),
                R.mipmap.search_icon_org
            )

            resultContact -> Pair(
                getString(R.string.contacts_text),
                R.mipmap.search_icon_people
            )

            resultCollection -> Pair(
                getString(R.string.collection_search_header),
                R.mipmap.search_icon_collection
            )

            resultApp -> Pair(getString(R.string.app_chat_title), R.mipmap.search_icon_app)
            resultChatRecord -> Pair(
                getString(R.string.chat_record_layer),
                R.mipmap.search_icon_record
            )

            else -> null
        }
    }

    /**
     * Records where the header lands in items before adding it, so headerPositions indexes match
     * the flattened list.
     */
    private fun addHeaderItem(
        result: List<SearchItem>,
        header: String,
        iconResId: Int,
        key: String
    ) {
        headerPositions.add(Pair(items.size, key))
        val headerItem = SearchHeaderItem()
        headerItem.title = header
        headerItem.drawableId = iconResId
        items.add(headerItem)
    }

    /**
     * Opens a chat with a user picked from the results. Choosing one's own gid recovers the file
     * app session instead of creating a single session; searches opened from a "more" link ignore
     * this.
     */
    @NotificationHandler(name = "kSearchUserscreateSingleSession")
    private fun onCreateSingleSessionBack(gid: Long) {
        if (isSearchMore)
            return

        if (gid != YDLoginModel.getGid()) {
            YDApiClient.getModelManager().getSessionModel().createSingleSession(gid)
        } else {
            YDApiClient.getModelManager().getSessionModel()
                .recoverAppSession(SessionInfo.FILE_APP_ID) { info -> onSingleSessionRecovered(this, info) }
        }
    }

    /**
     * Non-repost flow: it does nothing in search-more screens or when a chat or user screen is on
     * top. On success it closes chat, detail, department and user screens by tag, opens the
     * session, and finishes with RESULT_OK.
     */
    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    fun onCreateSingleSessionSuccess(
        result: Boolean,
        sessionInfo: SessionInfo?,
        errorCode: Int
    ) {
        // When reposting, a dialog confirms the target; a null session shows the creation
        // error.
        if (isRepost) {
            when (sessionInfo) {
                null -> this.showHint(
                    getString(R.string.app_create_session_error_title) + "," + getString(R.string.app_create_session_error, errorCode.toString()),
                    false
                )
                else -> showRepostDialog(sessionInfo.sessionId, UIModel.getTitleName(sessionInfo))
            }
        } else {
            if (this.isSearchMore)
                return

            if (isChatOrUserActivityTop())
                return

            if (!result || sessionInfo == null) {
                this.showHint(
                    getString(R.string.app_create_session_error_title) + "," + getString(R.string.app_create_session_error, errorCode.toString()),
                    false
                )
            } else {
                val chatTag = UIModel.getTagByActivityClass(ChatActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", chatTag)
                val detailTag = UIModel.getTagByActivityClass(ChatDetailActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", detailTag)
                val deptTag = UIModel.getTagByActivityClass(DeptActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", deptTag)
                val deptPreTag = UIModel.getTagByActivityClass(DeptPreviewActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", deptPreTag)
                val userTag = UIModel.getTagByActivityClass(UserActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", userTag)
                AppNavigator.gotoSession(
                    this,
                    sessionInfo.sessionId
                )
                setResult(Activity.RESULT_OK)
                finish()
                overridePendingTransition(0, R.anim.bottom_push_out)
            }
        }
    }

    /**
     * Checks the top activity of the first running task by class-name substring, so any class
     * whose name contains these words matches.
     */
    private fun isChatOrUserActivityTop(): Boolean {
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val cn = am.getRunningTasks(1)[0].topActivity!!
        return cn.className.contains("UserActivity") || cn.className.contains("ChatActivity")
    }

    /**
     * A repost target picked elsewhere is confirmed with the same dialog as a newly created
     * session.
     */
    @NotificationHandler(name = "kRepostMessageClickTwo")
    private fun onRepostBack(sid: String, title: String) {
        showRepostDialog(sid, title)
    }

    private fun onSearchFocusChanged(
        ctx: SearchActivity,
        view: View,
        hasFocus: Boolean
    ) {
        if (!hasFocus)
            DisplayUtils.hideKeyboard(ctx, view)
    }

    private fun onRecyclerTouch(
        ctx: SearchActivity,
        view: View,
        event: MotionEvent
    ): Boolean {
        // The returned value becomes the touch listener's result, so it decides whether the touch
        // is consumed.
        return DisplayUtils.hideKeyboard(ctx, ctx.recyclerView)
    }

    private fun onClearClick(
        ctx: SearchActivity,
        v: View
    ) {
        // Clearing the text fires afterTextChanged, which resets or reruns the search.
        if (ctx.searchTextView.text.isNotEmpty())
            ctx.searchTextView.setText("")
    }

    /**
     * Wraps each link message in its own SearchMessageItem tied to this session and feeds it
     * through onResultBack. The count passed is pageSize + 1 so the page-size check passes; a null
     * list changes nothing.
     */
    private fun onLinkMessagesLoaded(
        ctx: SearchActivity,
        indexInfos: List<MessageIndexInfo>?
    ) {
        if (indexInfos != null) {
            val items = mutableListOf<SearchItem>()
            for (info in indexInfos) {
                val item = SearchMessageItem()
                item.setMessageIndexInfo(listOf(info))
                item.setSessionId(ctx.sessionId)
                items.add(item)
            }
            ctx.onResultBack(
                ctx.keyWord,
                "5.session_search_result_links",
                items,
                ctx.pageOffset,
                ctx.pageSize + 1
            )
        }
    }

    /**
     * Session recovery gives no error code, so -1 is passed and success is judged only by a
     * non-null session.
     */
    private fun onSingleSessionRecovered(
        ctx: SearchActivity,
        sessionInfo: SessionInfo?
    ) {
        ctx.onCreateSingleSessionSuccess(sessionInfo != null, sessionInfo, -1)
    }

    /**
     * Stores the keyword so onResultBack can drop stale replies, updates the adapter's highlight
     * text, and requests pageSize + 1 results from pageOffset. Link searches use a callback; the
     * other modes reply through notifications.
     */
    private fun doSearch(keyWord: String) {
        this.keyWord = keyWord
        adapter?.searchText = this.keyWord
        adapter?.keyword = sessionId

        val ctx = this
        when (searchType) {
            null -> YDApiClient.getModelManager().getSearchModel().searchAllByKey(this.keyWord, pageOffset, pageSize + 1)
            "5.session_search_result_links" -> YDApiClient.getModelManager().getSearchModel()
                .searchLinkMessages(
                    sessionId,
                    this.keyWord,
                    pageOffset,
                    pageSize + 1
                ) { ctx.onLinkMessagesLoaded(ctx, it) }

            else -> YDApiClient.getModelManager().getSearchModel().searchAllByKeyAndSearchType(
                this.keyWord,
                searchType,
                sessionId,
                pageOffset,
                pageSize + 1
            )
        }
    }

    /**
     * Hides the empty view when the adapter has rows. Otherwise, on creation or with no keyword,
     * global mode shows the reminder and type icons and typed mode shows a blank tip. With a
     * keyword it shows a short-number tip or the highlighted "no results" text.
     */
    private fun updateEmptyView(create: Boolean = false) {
        if (adapter == null) {
            return
        }
        if (adapter!!.getItemCount() != 0) {
            emptyView.visibility = View.GONE
        } else {
            emptyView.visibility = View.VISIBLE
            if (StringUtils.isEmptyOrNull(keyWord) || create) {// 页面创建时或无关键字
                emptyViewTipTv.text = if (searchType == null) getString(R.string.emptyview_remind) else ""
                emptyViewIconsLl.visibility = if (searchType == null) View.VISIBLE else View.GONE
            } else {
                emptyViewTipTv.text = if ((searchType == null || searchType == resultContact) && DisplayUtils.isShortNumber(keyWord)) getString(R.string.short_id_search_tip_2) else UIModel.highLightKeyWord(this, keyWord, getSearchTipText(keyWord))
                emptyViewIconsLl.visibility = View.GONE
            }
        }
    }


    /**
     * Asks to confirm a repost to the named session; choosing send leaves the search and posts the
     * session id so the repost goes ahead.
     */
    private fun showRepostDialog(sid: String, title: String) {
        AlertDialogBuilder(adapter?.getContext())
            .setMessageText(getString(R.string.toast_repost, title))
            .setPositiveText(getString(R.string.send))
            .setNegativeText(getString(R.string.cancel))
            .setButtonClick(object : DialogButtonClick {
                override fun onButtonClick(buttonTag: String) {
                    if (buttonTag == getString(R.string.send)) {
                        goBack()
                        NotificationCenter.post("kRepostMessageClick", sid, "isReport")
                    }
                }
            })
            .show()
    }

    /**
     * Shows the title and icon of the header at the given index in the floating header view;
     * indexes outside headerPositions only update floatHeaderIndex.
     */
    private fun updateFloatHeader(position: Int) {
        if (position == floatHeaderIndex) { // 防止重复刷新
            return
        }
        floatHeaderIndex = position
        val count = headerPositions.size
        if (floatHeaderIndex >= 0 && floatHeaderIndex < count) {
            val headerPositionInfo = headerPositions[floatHeaderIndex]
            val headerInfo = getHeaderInfo(headerPositionInfo.second)
            if (null != headerInfo) {
                floatHeaderView.setTitle(headerInfo.first)
                floatHeaderView.setIcon(drawableOf(headerInfo.second))
            }
        }
    }

    /**
     * Clears the search model's message cache when leaving; only global search plays its own exit
     * animation.
     */
    private fun goBack() {
        finish()
        YDApiClient.getModelManager().getSearchModel().clearSearchMessageCache()
        if (searchType == null) {
            overridePendingTransition(R.anim.bottom_push_out, R.anim.up_push_out)
        }
    }

    /**
     * Only records that a user's detail page was requested.
     */
    @NotificationHandler(name = "kSearchGotoUserDetail")
    private fun onGotoUser(gid: Long) {
        isGotoUser = true
    }

    /**
     * Result-type keys; the number before the dot sets each group's place in buildItems' sorted
     * order, with contacts before the no-index group in the shared "1." slot.
     */
    companion object {
        private val resultWithNoIndex = "1.result_search_no_index"
        private val resultSession = "2.result_session"
        private val resultDept = "3.result_dept"
        private val resultContact = "1.result_contacts"
        private val resultCollection = "6.result_collection"
        private val resultApp = "4.result_app"
        private val resultChatRecord = "5.result_chat_record"
    }
}
