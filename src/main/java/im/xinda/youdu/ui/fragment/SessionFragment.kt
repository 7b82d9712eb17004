package im.xinda.youdu.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.view.AppNavigator
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo
import im.xinda.youdu.sdk.item.SessionListRequestInfo
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.ui.activities.MainActivity
import im.xinda.youdu.ui.databinding.FragmentSessionLayoutBinding
import im.xinda.youdu.ui.widget.HeadPortraitView
import im.xinda.youdu.ui.widget.OnRefreshBeginListener
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.utils.DisplayUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlinx.coroutines.delay
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UISessionInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.dialog.DialogButtonClick
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.CoroutineScope
import app.chat.view.PermissionHelper
import im.xinda.youdu.R.string as StringRes

class SessionFragment : Fragment() {

    companion object {
        /**
         * The largest sticky value now held (0 when none); pinning passes it on, and the new pin
         * gets a larger one, so it sorts first.
         */
        @JvmStatic
        fun stickyTag(): Long = YDApiClient.modelManager.collectionModel.stickyMap?.values?.maxOrNull() ?: 0L

        /** The unread total of the list's badge (updateUnread); -1 while no list is shown. */
        var totalUnreadSize = -1
            private set
    }

    var binding: FragmentSessionLayoutBinding? = null

    /** The listed sessions, newest (and pinned) first. */
    var sessionList: MutableList<UISessionInfo>? = ArrayList()

    /** The users of the listed one-to-one chats, whose online state is followed. */
    var stateGids: List<Long> = ArrayList()

    private val adapter = SessionAdapter()
    private var loadSuccess = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationCenter.scanHandlers(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentSessionLayoutBinding.inflate(inflater, container, false)
        binding = b
        val listView = RecyclerView(requireContext())
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        b.listContainer.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        b.refreshLayout.onRefreshBeginListener = object : OnRefreshBeginListener {
            override fun onRefreshBegin() {
                YDApiClient.modelManager.sessionModel.pullNewestSessions(false)
                loadSessions()
            }
        }
        if (!loadSuccess) ViewUtils.show(b.progressBar)
        loadSessions()
        return b.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.clearHandlers(this)
        totalUnreadSize = -1
    }

    // Reads the stored sessions with their latest messages (the n-th message belongs to the n-th
    // session) and their drafts, and shows them on the main thread.
    private fun loadSessions() {
        YDApiClient.modelManager.sessionModel.findNewestSessions { info: SessionListRequestInfo? ->
            val sessions = info?.sessionInfoList ?: emptyList<SessionInfo>()
            val messages = info?.messageInfoList ?: emptyList<MessageInfo>()
            val list = ArrayList<UISessionInfo>()
            for (i in sessions.indices) {
                if (i < messages.size) list.add(UIModel.toUISessionInfo(sessions[i], messages[i])
                    .also { showDraft(it, YDApiClient.modelManager.sessionModel.findDraftString(it.sessionId)) })
            }
            TaskManager.getMainExecutor().post(object : Task() {
                override fun run() {
                    SessionLoadCallback(this@SessionFragment, list).onFinished(info != null)
                }
            })
        }
    }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private fun onNewMessage(msg: MessageInfo, fromPull: Boolean) {
        val sessionInfo = YDApiClient.modelManager.sessionModel.findSessionInfo(msg.sessionId) ?: return
        TaskManager.getMainExecutor().post(UpdateSessionTask(this, sessionInfo, UIModel.toUISessionInfo(sessionInfo, msg)))
    }

    // A session read (AccountDataManager.markSessionRead) loses its unread count and @ mark on the list.
    @NotificationHandler(name = "kSessionRead")
    private fun onSessionRead(sessionId: String) {
        val info = sessionList?.getOrNull(findSessionIndex(sessionId)) ?: return
        info.unreadSize = 0
        info.setIsAt(false)
        updateUnread()
        refreshList()
    }

    // A chat's unsent text (SessionModel.addDraft) shows on its row in place of its latest
    // message; an emptied one goes.
    private fun showDraft(info: UISessionInfo, draft: String?) = if (draft.isNullOrEmpty()) info.clearDraft() else info.setDraft(draft)

    @NotificationHandler(name = "ADD_DRAFT")
    private fun onDraftChanged(sessionId: String, draft: String?, hasReference: Boolean) {
        showDraft(sessionList?.getOrNull(findSessionIndex(sessionId)) ?: return, draft)
        refreshList()
    }

    // Sessions created or saved (a pull, or messages stored while the app was in the background),
    // a session left, renamed or its members changed, or a pin changed: the list is read again
    // from the store.
    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private fun onSingleSessionCreated(success: Boolean, sessionInfo: SessionInfo?, code: Int) = loadSessions()

    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    private fun onMultipleSessionCreated(code: Int, sessionInfo: SessionInfo?) = loadSessions()

    @NotificationHandler(name = "kSessionInfoList")
    private fun onSessionsSaved(result: Any?) = loadSessions()

    @NotificationHandler(name = "kExitSession")
    private fun onExitSession(sessionId: String) = loadSessions()

    @NotificationHandler(name = "STICKY_SESSION_UPDATE_NOTIFICATION")
    private fun onStickyChanged() = loadSessions()

    @NotificationHandler(name = "kSessionTitleChange")
    private fun onSessionTitleChanged(sessionId: String, title: String?) = loadSessions()

    @NotificationHandler(name = "kSessionMemberChange")
    private fun onSessionMemberChanged(sessionId: String) = loadSessions()

    fun setLoadSuccess(success: Boolean) {
        loadSuccess = success
        binding?.refreshLayout?.completeRefresh(success)
        binding?.progressBar?.let { ViewUtils.gone(it) }
    }

    fun refreshSessions(list: List<UISessionInfo>) {
        sessionList = ArrayList(list)
        sortSessions()
        stateGids = sessionList!!.filter { it.userId > 0 }.map { it.userId }
        TaskManager.getGlobalExecutor().post(SignUserListTask(this))
        updateUnread()
        refreshList()
    }

    fun findSessionIndex(sessionId: String): Int = sessionList?.indexOfFirst { it.sessionId == sessionId } ?: -1

    fun sortSessions() {
        sessionList?.sort()
    }

    /** The list offers no multi-selection, so nothing is ever selected. */
    fun hasSelection(): Boolean = false

    fun invalidateMenuAt(selecting: Boolean) {
        activity?.invalidateOptionsMenu()
    }

    // The sessions tab's badge shows the unread messages of the sessions that are not muted.
    fun updateUnread() {
        val unread = sessionList?.filter { !it.isAvoid }?.sumOf { it.unreadSize } ?: 0
        totalUnreadSize = unread
        (activity as? MainActivity)?.setUnread(0, unread)
    }

    fun isViewActive(): Boolean = binding != null && isResumed

    fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    fun onSessionClickedAt(position: Int) {
        val info = sessionList?.getOrNull(position) ?: return
        AppNavigator.openChatSession(context, info.sessionId)
    }

    /** One row a session: its head, its title, and the latest message (or draft) under it. */
    inner class SessionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = sessionList?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context)
            row.gravity = Gravity.CENTER_VERTICAL
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val size = DisplayUtils.dpToPx(parent.context, 40f)
            row.addView(HeadPortraitView(parent.context), LinearLayout.LayoutParams(size, size).apply { marginStart = size / 4 })
            row.addView(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, row, false),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val info = sessionList!![position]
            ImageLoader.getInstance().loadSessionIcon((holder.itemView as ViewGroup).getChildAt(0) as HeadPortraitView, info.sessionId)
            holder.itemView.findViewById<TextView>(android.R.id.text1).text =
                if (info.unreadSize > 0) info.title + " (" + info.unreadText + ")" else info.title
            holder.itemView.findViewById<TextView>(android.R.id.text2).text = info.text
            holder.itemView.setOnClickListener { onSessionClickedAt(holder.adapterPosition) }
        }
    }
    
    class UpdateSessionTask(
        private val fragment: SessionFragment,
        private val sessionInfo: SessionInfo,
        private val uiSessionInfo: UISessionInfo
    ) : Task() {
        override fun run() {
            val sessionId: String = sessionInfo.sessionId
            val position = fragment.findSessionIndex(sessionId)
            if (Logger.DEBUG) {
                Logger.debug("update ui for new msg: position:${position},${sessionInfo.unreadSize}")
            }
            // 仅当会话不存在或新消息比列表中的更新时才替换
            if (position == -1 || fragment.sessionList!![position].msgId < uiSessionInfo.msgId) {
                if (position != -1) {
                    val oldUI = fragment.sessionList!![position]
                    // Carry the draft over to the incoming entry so an unsent draft survives the
                    // replacement. A null old draft leaves the new entry's draft as it is.
                    val oldDraft = oldUI.draft
                    if (oldDraft != null) {
                        uiSessionInfo.draft = oldDraft
                    }
                    // The old entry is removed before adding, so each session appears in the list
                    // only once.
                    fragment.sessionList!!.removeAt(position)
                }
                // The new entry is appended, so the sort below is what puts it in the right place.
                fragment.sessionList!!.add(uiSessionInfo)
                fragment.sortSessions()
                fragment.invalidateMenuAt(fragment.hasSelection())
                fragment.updateUnread()
                // The data and unread count are updated even when the view is inactive; only the
                // list redraw is skipped.
                if (fragment.isViewActive()) {
                    fragment.refreshList()
                }
            }
            // This also runs when nothing was replaced, showing the list whenever it is non-empty.
            if (fragment.sessionList!!.size > 0) {
                fragment.binding?.listContainer?.let { ViewUtils.show(it) }
            }
        }
    }
    
    class ConfirmClick(private val fragment: SessionFragment, val position: Int) : DialogButtonClick {
        override fun onButtonClick(buttonName: String) {
            // Matches on the localized button label, so the dialog must pass that exact text.
            if (buttonName == fragment.getString(StringRes.confirm)) {
                PermissionHelper.requestPermission(
                    ConfirmAction(fragment, position), PermissionHelper.defaultGroup, 1
                )
            }
        }
        
        class ConfirmAction(private val fragment: SessionFragment, private val position: Int) : PermissionHelper.PermissionCallback() {
            override fun getBaseActivity(): BaseActivity {
                return fragment.activity as BaseActivity
            }
            
            override fun onPermissionResult(requestCode: Int, isAllGranted: Boolean) {
                // Opens the session whether or not every permission was granted.
                fragment.onSessionClickedAt(position)
            }
        }
    }

    class SilentTipClick(private val fragment: SessionFragment) : DialogButtonClick {
        override fun onButtonClick(buttonName: String) {
            if (buttonName == fragment.getString(StringRes.doNotRemind)) {
                YDApiClient.modelManager.settingModel.setSessionSilentIsNotTip()
            }
        }
    }
    
    class SignUserListTask(
        private val fragment: SessionFragment
    ) : Task() {
        override fun run() {
            YDApiClient.modelManager.stateModel.signUserListStateForActivity(fragment.tag, fragment.stateGids)
            { isSuccess: Boolean? ->
                onUserListSigned(isSuccess)
            }
        }
        
        private fun onUserListSigned(isSuccess: Boolean?) {
        }
    }
    
    /**
     * 延时5秒后拉取最新会话
     */
    class DelayedPullSessions {
        suspend operator fun invoke(scope: CoroutineScope) {
            delay(5000)
            YDApiClient.modelManager.sessionModel.pullNewestSessions(false)
        }
        
    }
    
    class ViewModelStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
        /**
         * Uses the activity's store, so the view model is shared with the activity. This throws if
         * the fragment is not attached.
         */
        override fun invoke(): ViewModelStore =
            fragment.requireActivity().viewModelStore
    }
    
    class CreationExtrasProvider(
        private val producer: Function0<CreationExtras?>?, private val fragment: Fragment
    ) :
        Function0<CreationExtras> {
        override fun invoke(): CreationExtras =
            producer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
    
    class ViewModelFactoryProvider(val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
    }
    
    class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
        override fun getFunctionDelegate(): Function<*> = function
        /**
         * Equality follows the wrapped function, so two wrappers of the same lambda count as the
         * same observer, for example when removing it.
         */
        override fun equals(other: Any?): Boolean =
            other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
        override fun hashCode(): Int = getFunctionDelegate().hashCode()
        override fun onChanged(t: Any?) {
            function(t)
        }
    }

}
