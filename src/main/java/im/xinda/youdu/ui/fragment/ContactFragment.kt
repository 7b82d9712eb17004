/*
 * Builds a contacts screen with three swipeable pages (organisation tree, enterprise groups and
 * favourites) under a row of tab buttons, all inside a pull-to-refresh wrapper. onCreateView wires
 * tab clicks to selectPage, and page changes back to currentPosition and the button colours, while
 * an underline view slides under the active tab as the pager scrolls. A pull-down asks the org and
 * collection models to reload. The reply arrives later through NotificationCenter handlers, which
 * end the refresh and pass department data to the first page. Handlers are registered in
 * onCreateView and cleared in onDestroyView.
 */
package im.xinda.youdu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UIDepartmentInfo
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.utils.ActivityStack
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.MainActivity
import im.xinda.youdu.ui.adapter.YDPagerAdapter
import im.xinda.youdu.ui.widget.CheckCanPullDownListener
import im.xinda.youdu.ui.widget.OnRefreshBeginListener
import im.xinda.youdu.ui.widget.YDRefreshLayout
import app.chat.view.AppNavigator
import pulltorefresh.ScrollHelper
import uikit.R
import kotlin.math.floor

class ContactFragment : Fragment() {

    lateinit var vPager: ViewPager
    lateinit var tabLine: View
    lateinit var adapter: YDPagerAdapter
    private var refreshLayout: YDRefreshLayout? = null
    private lateinit var buttons: MutableList<TextView>
    /**
     * Index of the selected page, kept in step by onPageSelected and read by the pull-down check
     * to find the page's list.
     */
    var currentPosition: Int = 0
    /**
     * Underline width in pixels, set from 75 dp in onCreateView.
     */
    private var tabWidth: Float = 0.0f

    init {
        // The menu callbacks below (the toolbar's title and its search item) run only with this set.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registers this fragment's annotated handlers; onDestroyView clears them, so each new
        // view registers them again.
        NotificationCenter.scanHandlers(this)

        val root = inflater.inflate(R.layout.view_contact, null)
        refreshLayout = root.findViewById(R.id.refresh_layout)
        val contentView = inflater.inflate(R.layout.view_pull_refresh_layout, null)
        // The pager, tab buttons and underline live in contentView, which the refresh layout
        // hosts, so the lookups below go through contentView rather than root.
        refreshLayout!!.setContentView(contentView)
        refreshLayout!!.onRefreshBeginListener = RefreshAllListener()
        refreshLayout!!.checkCanPullDownListener = object : CheckCanPullDownListener {
            // Pulling down is only allowed when the list of the current page is scrolled to the top
            override fun canPullDown(): Boolean {
                // If the page's fragment is of another type or has no list yet, pulling down is
                // refused.
                val fragment = adapter.findFragment(vPager, currentPosition)
                val recyclerView = when (fragment) {
                    is OrgFragment -> fragment.getRecyclerView()
                    is EnterpriseGroupFragment -> fragment.recyclerView
                    is FavoriteFragment -> fragment.recyclerView
                    else -> null
                } ?: return false
                return ScrollHelper.canRefresh(null, recyclerView, null)
            }
        }
        vPager = contentView.findViewById(R.id.view_pager)
        tabLine = contentView.findViewById(R.id.tab_line)

        buttons = mutableListOf()
        buttons.add(contentView.findViewById(R.id.tab_button_org))
        buttons.add(contentView.findViewById(R.id.tab_button_enterprise))
        buttons.add(contentView.findViewById(R.id.tab_button_favorites))
        buttons.forEach {
            it.setOnClickListener { v ->
                onTabButtonClick(v)
            }
        }

        val screenWidth = DisplayUtils.getScreenWidth(context)
        // Each tab gets an equal share of the screen in whole pixels, for example 1080 px over
        // three buttons gives 360.
        val perWidth = screenWidth / buttons.size
        this.tabWidth = DisplayUtils.dpToPx(context, 75.0f).toFloat()
        // Centres the underline inside one tab's share: with 360 px per tab and a 225 px line (75
        // dp at density 3), the offset is (360 - 225) / 2 = 67.5.
        val xOffset = (perWidth - this.tabWidth) / 2
        val tabLayoutParams = tabLine.layoutParams as FrameLayout.LayoutParams
        tabLayoutParams.width = floor(this.tabWidth).toInt()

        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Moves the tab indicator along with the page scroll
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Page index plus the fraction scrolled gives how many tab widths the pager has
                // moved; halfway from page 0 to 1 with 360 px tabs gives 0.5 * 360 + 0 + 67.5 =
                // 247.5 px.
                val offset = (positionOffset * perWidth) + position * perWidth + xOffset
                tabLine.translationX = offset
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageSelected(position: Int) {
                currentPosition = position
                updateButtonColors(currentPosition)
            }
        })
        val fragments = mutableListOf<Fragment>()
        fragments.add(OrgFragment())
        fragments.add(EnterpriseGroupFragment())
        fragments.add(FavoriteFragment())
        // Pages are held by the hosting activity's fragment manager, and the other methods reach
        // them by index through adapter.findFragment.
        adapter = YDPagerAdapter(activity!!.supportFragmentManager, fragments)
        vPager.adapter = adapter
        // Keeps all three pages alive while off screen, so their views and lists stay in place
        // when not shown.
        vPager.offscreenPageLimit = 3
        // ViewPager does not call onPageSelected for the first page, so the starting colours are
        // set here.
        updateButtonColors(0)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NotificationCenter.clearHandlers(this)
    }

    @NotificationHandler(name = "kExpandUIDepartmentInfoSuccess")
    private fun onExpandTree(
        entId: Int,
        uiDepartmentInfo: UIDepartmentInfo?,
        isAllOk: Boolean,
        errorCode: Int
    ) {
        // Ends the refresh indicator each time this notification arrives, whether or not a pull
        // started it.
        if (isAllOk) {
            refreshLayout?.completeRefresh(true)
        } else {
            refreshLayout?.completeRefresh(errorCode)
        }

        // Page 0 is the OrgFragment. The department data is handed on only when the notification
        // carries some.
        val fragment = adapter.findFragment(vPager, 0) as OrgFragment?
        uiDepartmentInfo?.let { fragment?.handleDeptInfo(entId, it) }
    }

    @NotificationHandler(name = "NOTIFICATION_RACLIST_UPDATED")
    private fun onRcaListUpdated() {
        val fragment = adapter.findFragment(vPager, 0) as OrgFragment?
        fragment?.onRcaListUpdated()
    }

    private fun isVisibleToUser(): Boolean {
        // True only when MainActivity is on top of the stack and this fragment's visible hint is
        // set.
        return ActivityStack.getInstance().isTopActivity(MainActivity::class.java) && userVisibleHint
    }

    private fun selectPage(index: Int) {
        vPager.currentItem = index
    }

    private fun updateButtonColors(index: Int) {
        val count = buttons.size
        for (i in 0 until count) {
            val textView = buttons[i]
            // Only the button at index gets the selected colour, and every other button is reset
            // to normal.
            val textColor = if (i == index) R.color.tab_text_selected else R.color.tab_text_normal
            textView.setTextColor(ResourceUtils.getColor(textColor))
        }
    }

    private fun onTabButtonClick(view: View) {
        // Clicks from any other view id are ignored.
        when (view.id) {
            R.id.tab_button_org -> selectPage(0)
            R.id.tab_button_enterprise -> selectPage(1)
            R.id.tab_button_favorites -> selectPage(2)
        }
    }

    @NotificationHandler(name = "ADD_FREQ_DEPT_RESULT")
    internal fun onAddFreqDepts(deptId: Long, result: Boolean) {
        // Shows a failure or success hint for adding a department to favourites.
        if (!result) {
            (activity as BaseActivity).showHint(getString(R.string.add_to_favorites_failed), false)
        } else {
            (activity as BaseActivity).showHint(getString(R.string.add_to_favorites_success), true)
        }
    }

    @NotificationHandler(name = "REMOVE_FREQ_DEPTS_RESULT")
    internal fun onRemFreqResult(id: Long, succ: Boolean) {
        if (!succ) {
            (activity as BaseActivity).showHint(getString(R.string.remove_from_favorites_failed), false)
        } else {
            (activity as BaseActivity).showHint(getString(R.string.remove_from_favorites_success), true)
        }
    }

    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    fun onCreateMultipleSessionSuccess(code: Int, sessionInfo: SessionInfo?) {
        // Results that arrive while another screen is on top are ignored, so no chat opens behind
        // it.
        if (!isVisibleToUser()) {
            return
        }
        // Code 0 with a session opens the chat. Any other code is turned into a message by
        // getLimitMessage.
        if (code == 0 && sessionInfo != null) {
            AppNavigator.openChatSession(activity, sessionInfo.sessionId)
        } else {
            val message = DisplayUtils.getLimitMessage(code)
            (activity as BaseActivity).showHint(message, false)
        }
    }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    fun onCreateSingleSessionSuccess(succ: Boolean, sessionInfo: SessionInfo?, errorCode: Int) {
        if (!isVisibleToUser()) {
            return
        }
        // A failure hint joins the generic failure text and the error code with a comma.
        if (succ && (sessionInfo != null)) {
            AppNavigator.openChatSession(activity, sessionInfo.sessionId)
        } else {
            (activity as BaseActivity).showHint(getString(R.string.CreateSessionFailed) + "," + getString(R.string.ErrorCode, errorCode.toString()), false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        (activity as BaseActivity).setToolbar(getString(R.string.ContactTitle), BaseActivity.NavigationIcon.NONE)
        inflater.inflate(R.menu.menu_contact_fragment, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The search item opens search. Every item, search included, still returns the superclass
        // result.
        if (item.itemId == R.id.menu_search) {
            AppNavigator.openSearch(activity)
        }
        return super.onOptionsItemSelected(item)
    }

    class RefreshAllListener : OnRefreshBeginListener {

        override fun onRefreshBegin() {
            // Starts the reloads without waiting for them. The refresh indicator stays up until
            // onExpandTree receives kExpandUIDepartmentInfoSuccess.
            YDApiClient.modelManager.orgModel.findOrgTree(0, 0, true)
            YDApiClient.modelManager.orgModel.updateRcaList()
            YDApiClient.modelManager.collectionModel.fetchFreqUsersAndSessions()
        }
    }
}
