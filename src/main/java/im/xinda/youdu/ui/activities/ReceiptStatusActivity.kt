package im.xinda.youdu.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UIPeopleInfo
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.DateUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.SpannableStringParser
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.SessionMemberAdapter
import im.xinda.youdu.ui.adapter.viewholders.MiddleButtonViewHolder
import im.xinda.youdu.ui.decorations.ListGroupDecoration

import java.util.Collections

import im.xinda.youdu.R.anim as AnimIds
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder

import im.xinda.youdu.ui.adapter.items.ListButtonItem

import app.chat.view.AppNavigator

/**
 * Shows who has and has not read one message. A header holds the sender, the send time and the
 * content. Two tabs switch between the unread and read member lists. On the unread tab, a footer
 * button can start a conversation with everyone who has not read it.
 */
class ReceiptStatusActivity : BaseActivity(), View.OnClickListener {
    private val context = this
    private var showUnread = true
    private lateinit var headerView: View
    private lateinit var contentLl: LinearLayout
    private lateinit var contentTV: TextView
    private lateinit var contentExpandIV: ImageView
    private var tabLayouts: Array<LinearLayout>? = null
    private var groupAdapter: ListGroupAdapter? = null
    private var memberAdapter: SessionMemberAdapter? = null
    var unreadUsers : List<UIPeopleInfo>? = null
    var readUsers : List<UIPeopleInfo>? = null
    private var unreadCountTextView: TextView? = null
    private var readCountTextView: TextView? = null
    private var middleButton: ListButtonItem? = null
    var sessionId: String? = null
    var msgId: Long = 0
    private var session: SessionInfo? = null
    private var message: MessageInfo? = null
    private lateinit var recyclerView: RecyclerView
    private fun createHeaderView(): View {
        val layout = LayoutInflater.from(context).inflate(LayoutRes.m3, null) as LinearLayout
        val fromTextView = layout.findViewById<TextView>(IdRes.Gd)
        val timeTextView = layout.findViewById<TextView>(IdRes.Fd)
        contentLl = layout.findViewById(IdRes.Cd)
        contentTV = layout.findViewById(IdRes.Dd)
        contentExpandIV = layout.findViewById(IdRes.Ed)
        fromTextView.text = UIModel.getOrgDisplayName(message!!.sender)
        timeTextView.text = DateUtils.formatDateWithTime(message!!.sendTime)
        val content = UIModel.toChatMsgInfo(message).onlyText
        // Carriage returns and U+2028 become '\n' before parsing, so all three kinds of line break
        // wrap the same way.
        var displayName = content.replace('\r', '\n').replace('\u2028', '\n')
        val builder = SpannableStringBuilder(displayName)
        val parser = SpannableStringParser()
        parser.parse(
                this,
                displayName,
                builder,
                1f * DisplayUtils.dpToSp(this, 16f)
        )
        // The text must be set before measureContentHeight, which measures whatever contentTV
        // holds at that moment.
        contentTV.text = builder
        // Collapse long messages to two lines; tapping the content toggles it
        if (measureContentHeight() > DisplayUtils.dpToSp(
                        this,
                        18f
                ) * 2 + DisplayUtils.dpToPx(
                        this,
                        20f
                )
        ) {
            // The height was measured before maxLines is lowered to 2. The click listener is
            // attached only here, so short messages never toggle.
            setContentExpanded(false)
            contentLl.setOnClickListener(this)
        }
        unreadCountTextView = layout.findViewById(IdRes.Ld)
        readCountTextView = layout.findViewById(IdRes.Id)
        val unreadButton = layout.findViewById<LinearLayout>(IdRes.Kd)
        val readButton = layout.findViewById<LinearLayout>(IdRes.Hd)
        unreadButton.setOnClickListener(this)
        readButton.setOnClickListener(this)
        tabLayouts = arrayOf(unreadButton, readButton)
        return layout
    }

    /**
     * The result arrives through the CREATE_*_SESSION_SUCCESS handlers, which dismiss the loading
     * dialog. The footer button is only built when unreadUsers is non-empty.
     */
    private fun startConversation() {
        showLoadingDialog("")
        val uids : MutableList<Long> = ArrayList(unreadUsers!!.size - 1)
        for (unreadUser in unreadUsers!!) {
            uids.add(unreadUser.gid)
        }
        YDApiClient.getModelManager().sessionModel.createConversation(uids)
    }

    private fun setContentExpanded(expanded: Boolean) {
        contentTV.maxLines = if (expanded) Int.MAX_VALUE else 2
        contentExpandIV.visibility = if (expanded) View.GONE else View.VISIBLE
    }

    /**
     * Measures with an exact width (screen width minus 20dp) and an unbounded height, so
     * measuredHeight is the full wrapped height under the current maxLines.
     */
    private fun measureContentHeight(): Int {
        val width = View.MeasureSpec.makeMeasureSpec(
                DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 20f),
                View.MeasureSpec.EXACTLY
        )
        val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        contentTV.measure(width, height)
        return contentTV.measuredHeight
    }

    /**
     * findUserInfo may return fewer entries than gids, so the result can be shorter than the
     * input. The pinyin key is filled in before the sort.
     */
    private fun loadSortedPeople(gids: List<Long>): List<UIPeopleInfo> {
        val infos = YDApiClient.getModelManager().orgModel.findUserInfo(gids)
        val result: MutableList<UIPeopleInfo> = ArrayList(gids.size)
        for (info in infos) {
            val item = UIModel.toUIPeopleInfo(info)
            item.pinyin = DisplayUtils.getUpperCaseKey(item.name)
            result.add(item)
        }
        Collections.sort(result)
        return result
    }

    /**
     * memberAdapter and groupAdapter must already exist, which is only true after
     * loadDataAndBindListeners. Before the receipt arrives, this switches the highlighted tab and
     * sets null members, leaving the counts untouched.
     */
    fun showUnreadList(showUnread: Boolean) {
        this.showUnread = showUnread
        highlightTab(if (showUnread) 0 else 1)
        if (unreadUsers != null && readUsers != null) {
            unreadCountTextView?.setText(unreadUsers!!.size.toString() + "")
            readCountTextView?.setText(readUsers!!.size.toString() + "")
        }
        memberAdapter!!.setMembers(if (showUnread) unreadUsers else readUsers)
        // The whole group is refreshed because the footer's presence also depends on showUnread.
        groupAdapter!!.notifyDataSetChanged()
    }

    /**
     * Index 0 is the unread tab and 1 the read tab, matching the order of tabLayouts. The first
     * two children of each tab must be TextViews, and both are recoloured.
     */
    private fun highlightTab(index: Int) {
        for (i in tabLayouts!!.indices) run {
            val title0 = tabLayouts!![i].getChildAt(0) as TextView
            title0.setTextColor(
                    colorOf(
                            if (i == index) ColorRes.I else ColorRes.d0
                    )
            )
            val title1 = tabLayouts!![i].getChildAt(1) as TextView
            title1.setTextColor(
                    colorOf(
                            if (i == index) ColorRes.I else ColorRes.d0
                    )
            )
        }
    }

    public override fun findViewsId() {
        recyclerView = findViewById(IdRes.Jd)
    }

    override fun getContentViewId(): Int = LayoutRes.l

    /**
     * Returns true when msgId is absent (-1) or when the session or message cannot be found.
     * createHeaderView relies on message being non-null after this returns false.
     */
    override fun handleIntent(intent: Intent): Boolean {
        sessionId = intent.getStringExtra("sessionId")
        msgId = intent.getLongExtra("msgId", -1)
        session = YDApiClient.getModelManager().getSessionModel()
                .findSessionInfo(sessionId)
        message = YDApiClient.getModelManager().getMsgModel()
                .findMessageInfo(sessionId, msgId)
        return msgId == -1L || session == null || message == null
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.navigationIcon = NavigationIcon.BACK
        setting.title = getString(StringRes.sb)
    }

    /**
     * headerView is created before the builder, which hands it out. getAdapter reads memberAdapter
     * at call time, so the adapter assigned below is what it returns.
     */
    public override fun loadDataAndBindListeners() {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(ListGroupDecoration())
        headerView = createHeaderView()
        val listBuilder = ListBuilder().setGroupHelper(object : ChildAdapterHolder {
            override fun getAdapter(): RecyclerView.Adapter<*>? {
                return memberAdapter
            }

            // Footer button for starting a conversation with the unread members
            override fun getFooterView(): View? {
                var footerView: View? = null
                // The footer is rebuilt on every call and replaces middleButton. It appears only
                // on the unread tab, for a session where isSession() is true, with at least one
                // unread user.
                if (showUnread && session!!.isSession() && unreadUsers != null && !unreadUsers!!.isEmpty()) {
                    middleButton = ListButtonItem(
                            getString(StringRes.Rd),
                            colorOf(ColorRes.l0),
                            DrawableRes.o3
                    )
                    val holder = MiddleButtonViewHolder(
                            LayoutInflater.from(context).inflate(LayoutRes.y3, null)
                    )
                    holder.bind(middleButton!!)
                    holder.buttonView.setOnClickListener(this@ReceiptStatusActivity)
                    footerView = holder.itemView
                }
                return footerView
            }

            override fun getHeaderView(): View? {
                return this@ReceiptStatusActivity.headerView
            }
        }).setTipsPosition(0)
        val groups =
                listOf(listBuilder)
        groupAdapter = ListGroupAdapter(this, groups)
        recyclerView.adapter = groupAdapter
        memberAdapter = SessionMemberAdapter(this, null, null)
        // The receipt JSON is split into a pair of gid lists: first is unread, second is read. The
        // people lookups run in the callback, and only the UI work is posted to the main executor.
        YDApiClient.getModelManager().getMsgModel().findReceiptInfo(sessionId, msgId
        ) { info ->
            val receipts =
                    UIModel.splitToUnreadForReceipt(
                            JSON.parseObject(
                                    info.receipt
                            )
                    )
            unreadUsers = loadSortedPeople(receipts.first)
            readUsers = loadSortedPeople(receipts.second)
            TaskManager.getMainExecutor().post(object : Task() {
                override fun run() {
                    // The screen opens on the unread tab when anyone is unread, otherwise on the
                    // read tab.
                    showUnreadList(!unreadUsers!!.isEmpty())
                    // Broadcasts the current read count for this session and message.
                    NotificationCenter.post(
                            "NOTIFICATION_READ_RECEIPT",
                            sessionId,
                            msgId,
                            readUsers!!.size
                    )
                }
            })
        }
    }

    override fun initSecondaryIfOvermuch() {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A child started with closeRequestCode that returns RESULT_OK closes this screen too,
        // using the exit animation.
        if (resultCode == RESULT_OK && requestCode == closeRequestCode) {
            window.setWindowAnimations(AnimIds.h)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    @SuppressLint("ResourceType") private fun onCreateMultipleSession(result: Int, info: SessionInfo?) {
        dismissLoadingDialog()
        if (result == 0 && info != null) {
            val tag = UIModel.getTagByActivityClass(
                    ChatActivity::class.java
            )
            NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", tag)
            window.setWindowAnimations(AnimIds.h)
            finish()
            AppNavigator.openChatSession(this, info.sessionId)
        } else {
            showHint(DisplayUtils.getLimitMessage(result), false)
        }
    }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private fun onCreateSingleSessionSuccess(result: Boolean, info: SessionInfo?, state: Int) {
        // The Boolean is mapped to 0/-1 so both handlers share one path. state is not used.
        onCreateMultipleSession(if (result) 0 else -1, info)
    }

    override fun onClick(v: View) {
        if (v.id == IdRes.Kd) {
            showUnreadList(true)
        } else if (v.id == IdRes.Hd) {
            showUnreadList(false)
        }else if (v.id == IdRes.button) {
            startConversation()
        }else if (v.id == IdRes.Cd) {
            // A visible expand icon means the content is collapsed.
            if (contentExpandIV.visibility == View.VISIBLE) {
                setContentExpanded(true)
            } else {
                setContentExpanded(false)
            }
        }
    }

    companion object {
        /**
         * Shared by all instances.
         */
        private var closeRequestCode: Int = 0
        fun getCloseRequestCode(): Int {
            return closeRequestCode
        }
    }
}
