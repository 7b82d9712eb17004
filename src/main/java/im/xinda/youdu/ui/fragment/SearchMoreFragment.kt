/*
 * Shows keyword search results in a list that is filled by notifications rather than by return
 * values. search() starts one or two searches through the search model, and onResultBack receives
 * the results. In multi-search mode, results are stored per result type and flattened by
 * rebuildItems into sections with headers and "more" footers. Otherwise the list is handed to the
 * adapter as delivered. Notification handlers are registered in onCreateView and cleared in
 * onDestroyView, so results only arrive while the view exists; repost and session-creation
 * notifications lead to a confirm dialog and then the OnShare callback.
 */
package im.xinda.youdu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ChatItem
import app.dialog.AlertDialogBuilder
import im.xinda.youdu.sdk.datastructure.searchresult.SearchContactItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchFooterItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchHeaderItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchItem
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.SearchAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.helper.SelectHelper
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class SearchMoreFragment : Fragment() {
    /**
     * Read from the "searchType" argument; null acts as the general mode, which gets footers, the
     * guide message and short-number text.
     */
    private var searchType: String? = null
    private var adapter: SearchAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var emptyText: TextView? = null
    private var onShare: OnShare? = null
    private var multiSearch = false
    private var keyWord = ""
    /**
     * Written only in multi-search mode, with one list per result type; sorting the keys fixes
     * section order, so "1.result_contacts" comes before "2.result_session".
     */
    private val resultsByType = HashMap<String, List<SearchItem>?>()
    private val displayItems = ArrayList<SearchItem>()
    /**
     * Items shown per section; multi-search asks for pageSize + 1 results so that one extra result
     * shows that a footer is needed.
     */
    private val pageSize = 3
    /**
     * Each pair holds the index of a header inside displayItems and that section's result type.
     */
    private val headers = ArrayList<Pair<Int, String>>(6)
    /**
     * -1 means no header is selected; setSelectedHeader ignores a call with the current value.
     */
    private var selectedHeader = -1

    /**
     * Start index into each result list; at 0, rebuildItems clears the list and adds headers.
     */
    private var offset = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            searchType = requireArguments().getString("searchType")
        }
    }

    /**
     * 监听搜索完成的结果
     */
    @NotificationHandler(name = "kSearchAllCompleted")
    private fun onResultBack(
        key: String,
        resulType: String,
        results: List<SearchItem>?,
        from: Int,
        count: Int,
    ) {
        // Drops results for a keyword other than the current one, except when both this fragment's
        // type and the result type are session results.
        if (keyWord != key &&
            (!(searchType == "2.result_session") || !(resulType == "2.result_session"))
        ) {
            return
        }

        // Only sets the no-result text here; whether the empty view is visible is decided by
        // updateEmptyView afterwards.
        if (results == null || results.isEmpty()) {
            if (emptyText != null) {
                emptyText!!.setText(
                    if (DisplayUtils.isShortNumber(
                            keyWord)
                    ) {
                        getString(
                            StringRes.search_no_result_short_number)
                    } else {
                        UIModel.highLightKeyWord(
                            context, keyWord, buildHighlightedKeyword(keyWord)
                        )
                    })
            }
        }

        if (multiSearch) {
            // A contacts or member result replaces any stored "1.result_search_no_index" entry.
            if (resulType == "1.result_contacts" ||
                resulType == "1.session_search_result_member"
            ) {
                resultsByType.remove("1.result_search_no_index")
            }
            if (resulType == "1.result_contacts" && results != null) {
                // Works on a copy so the list passed in by the notification is left unchanged.
                val newResults = ArrayList<SearchItem>()
                newResults.addAll(results)

                // 从联系人结果中去掉当前登录用户
                val chatItem = ChatItem(YDLoginModel.getGid(), true, true)
                // Stops after the first match, so only one entry with the logged-in user's gid is
                // removed, and iteration never continues over shifted indices.
                for (i in newResults.indices) {
                    val item = newResults[i]
                    if (item is SearchContactItem) {
                        val contact: SearchContactItem = item
                        if (contact.getUserInfo().gid == chatItem.gid) {
                            newResults.remove(contact)
                            break
                        }
                    }
                }
                resultsByType[resulType] = newResults
            } else {
                resultsByType[resulType] = results
            }

            rebuildItems()
            adapter?.items = displayItems
            adapter?.notifyDataSetChanged()
            // The index is set to 0, reset to -1, then set to 0 again so the second call is not
            // skipped by the equality check.
            setSelectedHeader(0)
            updateEmptyView(false)
            selectedHeader = -1
            setSelectedHeader(0)
            return
        }

        // Single-type mode shows the raw list, with no headers, footers or removal of the current
        // user.
        adapter?.items = results
        adapter?.notifyDataSetChanged()
        updateEmptyView(false)
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Returns an empty string for a null or empty keyword; otherwise formats it into the keyword
     * string resource.
     */
    private fun buildHighlightedKeyword(keyWord: String?): String {
        return if (StringUtils.isEmptyOrNull(keyWord)) {
            ""
        } else {
            getString(StringRes.search_regular_text_keyword, keyWord)
        }
    }

    private fun rebuildItems() {
        if (offset == 0) {
            displayItems.clear()
            headers.clear()
        }
        // Example with offset 0: contacts with 4 results and sessions with 2 give header, 3
        // contacts, footer, header, 2 sessions.
        for (resultType in resultsByType.keys.toTypedArray().sortedArray()) {
            val results = resultsByType[resultType]

            if (results == null || results.isEmpty()) {
                continue
            }

            if (offset == 0) {
                // 列表界面，添加header
                val header = headerInfoFor(resultType)
                if (header != null) {
                    addHeader(results, header.first, header.second, resultType)
                }
            }

            // A list of at most 3 items is shown from offset to its end with no footer.
            if (results.size <= pageSize) {
                displayItems.addAll(
                    results.subList(
                        offset, results.size
                    ))
            } else {
                // Example: size 4, offset 0 gives 4 - 0 > 3, so addCount is 3 and items 0..2 are
                // added.
                val addCount: Int =
                    if (results.size - offset > pageSize) offset + pageSize else results.size
                displayItems.addAll(
                    results.subList(
                        offset, addCount
                    ))
                // A footer is only added when this fragment's type is null, contacts or session.
                if (searchType == null
                    || searchType == "1.result_contacts"
                    || searchType == "2.result_session"
                ) {
                    val moreItem = SearchFooterItem()
                    moreItem.setType(resultType)
                    displayItems.add(moreItem)
                }
            }
        }
    }

    private fun addHeader(
        values: List<SearchItem>?,
        headerTitle: String?,
        headerDrawableId: Int,
        searchType: String,
    ) {
        // The position is taken before the header is added, so it equals the header's own index.
        headers.add(Pair(displayItems.size, searchType))
        val headerItem: SearchHeaderItem = SearchHeaderItem()
        headerItem.setTitle(headerTitle)
        headerItem.setDrawableId(headerDrawableId)
        displayItems.add(headerItem)
    }

    /**
     * Only contacts and session results get a title and icon; other types return null and their
     * items appear without a header.
     */
    private fun headerInfoFor(searchType: String): Pair<String, Int>? {
        if (searchType == "1.result_contacts") {
            return Pair<String, Int>(
                getString(StringRes.search_contacts), DrawableRes.search_category_contact
            )
        } else if (searchType == "2.result_session") {
            return Pair<String, Int>(
                getString(StringRes.search_chat_record), DrawableRes.search_category_chat
            )
        }

        return null
    }

    @NotificationHandler(name = "kRepostMessageClick")
    private fun onResportBack(sessionId: String, content: String) {
        // Content "isReport" marks a control message; any other content opens the share
        // confirmation for that session.
        if (content != "isReport") {
            showShareDialog(sessionId, content)
        } else {
            // 特殊的 sessionId 只用于切换状态
            if (sessionId == "isSeachMoreTrue") {
                isSearchMoreTrue = true
            } else if (sessionId == "isSeachMore") {
                isSearchMoreTrue = false
            } else {
                if (onShare != null) {
                    onShare!!.share(sessionId)
                }
            }
        }
    }

    /**
     * While true, onCreateSingleSessionSuccess does nothing.
     */
    private var isSearchMoreTrue: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Registers the annotated handlers; onDestroyView clears them again.
        NotificationCenter.scanHandlers(this)
        val v = inflater.inflate(LayoutRes.fragment_search_more, null)
        recyclerView = v.findViewById<RecyclerView>(IdRes.listRecylerView)
        recyclerView!!.setLayoutManager(LinearLayoutManager(activity))
        recyclerView!!.addItemDecoration(
            ListGroupDecoration(
                0
            ))
        recyclerView!!.setHasFixedSize(true)
        // Touching the list hides the keyboard, and the touch is consumed only if hideKeyboard
        // returns true.
        recyclerView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                return DisplayUtils.hideKeyboard(
                    activity, recyclerView
                )
            }
        })
        // Starts with no items; results are assigned later by onResultBack or search.
        adapter = SearchAdapter(
            activity!!, null
        ).apply { isRepost = true }


        emptyView = v.findViewById<View>(IdRes.empty_layout)
        // The pagination text inside the empty layout is always hidden here.
        emptyView!!.findViewById<View>(IdRes.pagination_text).visibility = View.GONE
        emptyText = emptyView!!.findViewById<TextView>(IdRes.empty_title_textview)
        recyclerView!!.setAdapter(adapter)

        updateEmptyView(false)

        return v
    }

    /**
     * 显示空界面
     */
    private fun updateEmptyView(onCreate: Boolean) {
        // Does nothing before onCreateView has created the adapter.
        val adapter = adapter ?: return

        if (adapter.getItemCount() != 0) {
            emptyView!!.visibility = View.GONE
            return
        }

        emptyView!!.visibility = View.VISIBLE

        // With no keyword or when the flag is set, the guide message appears only for a null
        // searchType; other types show blank text.
        if (StringUtils.isEmptyOrNull(keyWord) || onCreate) {
            emptyText!!.setText(
                if (searchType == null) getString(
                    StringRes.search_guide_message) else ""
            )
        } else {
            // Short-number text applies only to null or contacts types; otherwise the keyword is
            // shown highlighted.
            emptyText!!.setText(
                if ((searchType == null || searchType == "1.result_contacts") && DisplayUtils.isShortNumber(
                        keyWord
                    )
                ) getString(
                    StringRes.search_no_result_short_number
                ) else UIModel.highLightKeyWord(
                    context, keyWord, buildHighlightedKeyword(keyWord)
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NotificationCenter.clearHandlers(this)
    }

    fun search(key: String) {
        // The keyword is stored before searching so that onResultBack can compare incoming keys
        // with it.
        keyWord = key
        adapter?.searchText = key
        // An empty key clears the list and shows the guide text without starting a search.
        if (StringUtils.isEmptyOrNull(key)) {
            adapter?.items = null
            adapter?.notifyDataSetChanged()
            emptyText?.setText(getString(StringRes.search_guide_message))
            return
        }
        // Multi mode searches this fragment's type and sessions, each from 0 with a limit of 4;
        // single mode asks for 20.
        if (multiSearch) {
            val client = YDApiClient
            client.modelManager.searchModel.searchAllByKeyAndSearchType(key, searchType, null, 0, pageSize + 1)
            client.modelManager.searchModel
                .searchAllByKeyAndSearchType(key, "2.result_session", null, 0, pageSize + 1)
        } else {
            YDApiClient.modelManager.searchModel.searchAllByKeyAndSearchType(key, searchType, null, 0, 20)
        }
    }

    /**
     * 监听 创建单独新的session
     */
    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    fun onCreateSingleSessionSuccess(
        result: Boolean, sessionInfo: SessionInfo?, errorCode: Int,
    ) {
        if (isSearchMoreTrue) {
            return
        }
        // A null sessionInfo ends the handler without a dialog.
        if (sessionInfo != null) {
            val sessionId: String = sessionInfo.getSessionId()
            val title: String = UIModel.getTitleName(sessionInfo)
            showShareDialog(sessionId, title)
        } else {
            // No share dialog is shown when no session info is present.
            return
        }
    }

    private fun showShareDialog(sessionId: String, content: String?) {
        // The dialog uses the adapter's context; share runs only when the pressed button's text
        // matches the confirm text.
        AlertDialogBuilder(adapter?.getContext())
            .setMessage(getString(StringRes.search_share_dialog_content, content))
            .setPositiveText(getString(StringRes.search_share_dialog_confirm))
            .setNegativeText(getString(StringRes.chat_session_cancel))
            .setOnButtonClick(object : DialogButtonClick {
                override fun onButtonClick(buttonName: String) {
                    if (buttonName == getString(StringRes.search_share_dialog_confirm) && onShare != null) {
                        onShare!!.share(sessionId)
                    }
                }
            })
            .show()
    }

    private fun setSelectedHeader(index: Int) {
        if (index == selectedHeader) {
            return
        }
        selectedHeader = index
        val size: Int = headers.size
        // An index outside the recorded headers is stored but not looked up.
        if (selectedHeader >= 0 && selectedHeader < size) {
            headerInfoFor(headers.get(selectedHeader).second)
        }
    }

    fun setSelectionMode(canSelected: Boolean, selectFileHelper: SelectHelper<SearchItem>) {
        // Does nothing before the adapter exists.
        adapter?.setSelectMode(canSelected, selectFileHelper)
    }

    /**
     * Receives the session id chosen through a confirmed dialog or a repost click.
     */
    interface OnShare {
        fun share(sessionId: String?)
    }

    fun setOnShare(onShare: OnShare) {
        this.onShare = onShare
    }

    /**
     * Should be set before search and result delivery, since both branch on it.
     */
    fun setMultiSearch(multiSearch: Boolean) {
        this.multiSearch = multiSearch
    }

    companion object
}
