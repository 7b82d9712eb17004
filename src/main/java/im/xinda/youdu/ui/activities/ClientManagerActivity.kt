/*
 * Shows the account's other active client devices and lets the user kick one out, toggle message
 * reminders, or open the file assistant session. Loading starts in loadDataAndBindListeners. The
 * fetch result, like a FETCHACTIVECLIENTS notification, goes through onFetchClients into
 * bindClients. bindClients uses the single-device panel for one client and the recycler list for
 * several, and closes the screen when none remain. Kick-outs and reminder changes are sent as
 * requests. Their outcome arrives later through the kOnDeviceKickout and kMsgRemindNotification
 * handlers, which update clientList and muted and redraw the views.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.ClientItem
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.ui.adapter.ClientAdapter
import im.xinda.youdu.ui.adapter.OnItemClickListener
import app.chat.view.AppNavigator
import im.xinda.youdu.R.anim as AnimIds
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class ClientManagerActivity : BaseActivity(), View.OnClickListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var closeTV: TextView
    private lateinit var singleView: View
    private lateinit var multiView: View
    private var clientAdapter: ClientAdapter? = null
    /**
     * Null until the first bind; onFetchClients compares its size, and onDeviceKickOut removes
     * entries from it in place.
     */
    private var clientList: MutableList<ClientItem>? = null
    /**
     * True when message reminders are off. It starts from the locally stored preference, is
     * flipped at once on a tap, then is overwritten by kMsgRemindNotification.
     */
    private var muted: Boolean = false
    /**
     * Set once the file assistant chat is being opened, so finish skips its exit animation.
     */
    private var chatOpened: Boolean = false

    override fun getContentViewId(): Int {
        return LayoutRes.activity_client_manager
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {

    }

    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }

    override fun findViewsId() {
        // -0x1 is the ARGB int for opaque white.
        ChatViewUtils.applyStatusBarColor(window, -0x1, false)
        closeTV = findViewById(IdRes.clientClose) as TextView
        recyclerView = findViewById(IdRes.clientRecyclerView) as RecyclerView
        singleView = findViewById(IdRes.clientSingleLayout)
        multiView = findViewById(IdRes.clientMultiLayout)

    }

    override fun initSecondaryIfOvermuch() {
        // Entry transition, paired with the hold/exit transition that finish applies on the way
        // out.
        overridePendingTransition(AnimIds.enter, AnimIds.hold)
    }

    override fun loadDataAndBindListeners() {
        val modelManager = YDApiClient.getModelManager()
        // The client list arrives later in onFetchClients; until then clientList stays null.
        modelManager.getOtherModel().fetchActiveClients(false) { clients -> onFetchClients(clients) }
        closeTV.setOnClickListener(this)
        // The stored preference means reminders on, so muted is its negation.
        muted = !modelManager.getSettingModel().getMsgRemindPreferenceLocal()
    }

    override fun onClick(v: View) {
        val viewId = v.id
        if (viewId == IdRes.singleFileAssistant || viewId == IdRes.multiFileAssistant) {
            openFileAssistant()
        } else if (viewId == IdRes.singleKickOut) {
            // Guards against a tap after the screen started closing or before any client was
            // bound.
            if (isFinishing || clientList == null || clientList!!.isEmpty()) {
                return
            }
            // The single-device panel is only shown when exactly one client is bound, so index 0
            // is that device.
            val clientItem = clientList!![0]
            kickOutClient(clientItem)
        } else if (viewId == IdRes.singleMsgRemindSwitch || viewId == IdRes.multiMsgRemindSwitch) {
            // Without server support the toggle is refused before any local state changes.
            if (!YDApiClient.getModelManager().getSettingModel().isServerSupport3_0) {
                showAlertDialog(getString(StringRes.serverNotSupported))
                return
            }
            // Flip and redraw first so the switch reacts at once; kMsgRemindNotification later
            // sets muted from the value it carries.
            muted = !muted
            updateMsgRemindViews()
            YDApiClient.getModelManager().getSettingModel().setMsgRemindPreference(!muted)
        } else if (viewId == IdRes.clientClose) {
            finish()
        }
    }

    private fun kickOutClient(clientItem: ClientItem) {
        // The loading dialog stays up until onDeviceKickOut dismisses it when the result
        // notification arrives.
        showLoadingDialog(getString(StringRes.kickingOut))
        YDApiClient.getModelManager().getOtherModel().kickOutDevice(clientItem)
    }

    /**
     * Chooses the layout from the list size: null or empty closes the screen, one client fills the
     * single panel, two or more go into the recycler list. For example, a fetch of three clients
     * shows the list; after two kick-outs the remaining one is rebound here into the single panel.
     */
    private fun bindClients(clients: MutableList<ClientItem>?) {
        if (clients == null || clients.isEmpty()) {
            finish()
            return
        }

        // Stored before binding so the kick-out handler and the row click listener work on the
        // same list object.
        clientList=clients

        singleView.visibility = if (clients.size == 1) View.VISIBLE else View.GONE
        multiView.visibility = if (clients.size > 1) View.VISIBLE else View.GONE


        if (clients.size == 1) {
            val client = clients[0]
            bindSingleClient(client)
        } else {
            // The adapter and layout manager are created once; later binds only swap the items and
            // redraw every row.
            if (clientAdapter == null) {
                clientAdapter = ClientAdapter(this, clients)
                recyclerView.layoutManager = LinearLayoutManager(this)
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                recyclerView.adapter = clientAdapter
            } else {
                clientAdapter!!.items = clients
                clientAdapter!!.notifyDataSetChanged()
            }
            // Rows report their position as a string, which indexes the captured list, the same
            // object as clientList.
            clientAdapter!!.listener = OnItemClickListener { s -> kickOutClient(clients[s.toInt()]) }

            // These multi-layout controls route their taps to onClick, which matches them by view
            // id.
            val kickView = findViewById(IdRes.multiMsgRemindSwitch) as ImageView

            val msgRemindSwitcher = findViewById(IdRes.multiFileAssistant) as ImageView
            updateMsgRemindViews()
            kickView.setOnClickListener(this)
            msgRemindSwitcher.setOnClickListener(this)
        }
    }

    private fun bindSingleClient(clientItem: ClientItem) {
        val deviceIcon = singleView.findViewById(IdRes.singleDeviceIcon) as ImageView
        val deviceName = singleView.findViewById(IdRes.singleDeviceName) as TextView
        val switcherView = singleView.findViewById(IdRes.singleMsgRemindSwitch) as ImageView

        val fileAssistantView = singleView.findViewById(IdRes.singleFileAssistant) as ImageView
        val kickView = singleView.findViewById(IdRes.singleKickOut) as TextView

        // 0 and 12 share the default icon and default name; any type not listed gets the default
        // icon with the other-device name.
        when (clientItem.clienType) {
            2 -> {
                deviceIcon.setImageResource(DrawableRes.clientType2Icon)
                deviceName.text = getString(StringRes.clientType2Name)
            }
            8 -> {
                deviceIcon.setImageResource(DrawableRes.clientType8Icon)
                deviceName.text = getString(StringRes.clientType8Name)
            }
            5 -> {
                deviceIcon.setImageResource(DrawableRes.clientType5Icon)
                deviceName.text = getString(StringRes.clientType5Name)
            }
            6 -> {
                deviceIcon.setImageResource(DrawableRes.clientType6Icon)
                deviceName.text = getString(StringRes.clientType6Name)
            }
            0, 12 -> {
                deviceIcon.setImageResource(DrawableRes.clientTypeDefaultIcon)
                deviceName.text = getString(StringRes.clientTypeDefaultName)
            }
            else -> {
                deviceIcon.setImageResource(DrawableRes.clientTypeDefaultIcon)
                deviceName.text = getString(StringRes.clientTypeOtherName)
            }
        }


        // Reminder state is drawn into both panels, not only the visible one.
        updateMsgRemindViews()

        switcherView.setOnClickListener(this)
        fileAssistantView.setOnClickListener(this)
        kickView.setOnClickListener(this)
    }

    private fun isMuted(): Boolean {
        return muted
    }

    /**
     * 更新通知
     * 联动多个view
     */
    private fun updateMsgRemindViews() {
        // Every view here is looked up again on each call. The single and multi panels get the
        // same muted state, so switching layouts after a kick-out shows the current setting.
        val muted = isMuted()
        val tips = singleView.findViewById(IdRes.singleMutedTip) as ImageView
        val switcher = singleView.findViewById(IdRes.singleMsgRemindSwitch) as ImageView
        val msgRemindText = singleView.findViewById(IdRes.singleMsgRemindText) as TextView
        tips.visibility = if (muted) View.VISIBLE else View.GONE
        switcher.setImageResource(if (muted) DrawableRes.msgRemindSwitchMuted else DrawableRes.msgRemindSwitchUnmuted)
        msgRemindText.text = getString(if (!muted) StringRes.msgRemindOn else StringRes.msgRemindOff)
        val kickView = findViewById(IdRes.multiMsgRemindSwitch) as ImageView
        val msgRemindSwitcher = findViewById(IdRes.multiMsgRemindText) as TextView
        kickView.setImageResource(if (muted) DrawableRes.msgRemindSwitchMuted else DrawableRes.msgRemindSwitchUnmuted)
        msgRemindSwitcher.text = getString(if (!muted) StringRes.msgRemindOn else StringRes.msgRemindOff)
    }

    @NotificationHandler(name = "kMsgRemindNotification")
    private fun onMsgRemindNotification(success: Boolean, msgRemind: Boolean) {
        // msgRemind is the reminder state sent with the result, so the screen follows it whether
        // or not the save succeeded.
        muted = !msgRemind
        updateMsgRemindViews()
        if (!success) {
            showHint(getString(StringRes.settingFailedFormat, getString(StringRes.msgRemindSetting)), false)
        }
    }

    @NotificationHandler(name = "kOnDeviceKickout")
    private fun onDeviceKickOut(deviceId: String) {
        dismissLoadingDialog()
        // A null or empty device id is treated as a failed kick-out.
        if (StringUtils.isEmptyOrNull(deviceId)) {
            showHint(getString(StringRes.kickOutFailed), false)
            return
        }
        // A result arriving before any list was bound closes the screen.
        if (clientList == null) {
            finish()
            return
        }
        var deleteIndex = -1
        for (i in 0 until clientList!!.size) {
            if (clientList!![i].deviceId == deviceId) {
                deleteIndex = i
                break
            }
        }
        // An id not in the list, such as a device already removed, is ignored.
        if (deleteIndex == -1) {
            return
        }

        clientList!!.removeAt(deleteIndex)
        // Two clients dropping to one, or one dropping to none, needs a rebind to switch to the
        // single panel or to close. Starting from three or more, for example three dropping to
        // two, only the removed row is announced to the adapter.
        if (clientList!!.size <= 1) {
            bindClients(clientList)
        } else {
            clientAdapter?.notifyItemRemoved(deleteIndex)
        }
    }

    override fun finish() {
        super.finish()
        // When a chat was just opened, the exit transition is left out.
        if (chatOpened) {
            return
        }
        overridePendingTransition(AnimIds.hold, AnimIds.exit)
    }

    @NotificationHandler(name = "FETCHACTIVECLIENTS")
    private fun onFetchClients(clients: MutableList<ClientItem>) {
        // The first result always binds because clientList is still null.
        if (clientList != null) {
            if (clients.size == clientList!!.size) {
                //数量相同时视为无变化
                return
            }
        }
        bindClients(clients)
    }

    private fun openFileAssistant() {
        val modelManager = YDApiClient.getModelManager()
        // The session is created asynchronously; the callback receives a pair whose second element
        // is the session, or null on failure.
        modelManager.getSessionModel().createAppSession(SessionInfo.FILE_APP_ID) { o -> onFileSessionCreated(o) }
    }

    private fun onFileSessionCreated(sessionInfoPair: Pair<*, *>) {
        val session = sessionInfoPair.second
        if (session == null) {
            showHint(getString(StringRes.createSessionFailed), false)
            return
        }
        chatOpened = true
        AppNavigator.openAppSession(this, (session as SessionInfo).sessionId)
        finish()
    }


}
