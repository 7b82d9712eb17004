/*
 * Shows enterprise sessions as a single group in a list, with an empty-state view and an optional
 * watermark. The RecyclerView's ListGroupAdapter holds one ListBuilder whose ChildAdapterHolder
 * returns the current sessionListAdapter on each call. A reload can therefore swap that field and
 * notify the outer adapter to pick up the new one. Notifications about data readiness, exited
 * sessions, add or remove results, profile changes and watermark settings trigger reloads, redraws
 * or watermark updates.
 */
package im.xinda.youdu.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.item.UISimpleSessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.SessionListAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.widget.YDRecyclerView
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import uikit.R

class EnterpriseGroupFragment : Fragment() {

    private var listGroupAdapter: ListGroupAdapter? = null
    private val groups: MutableList<ListBuilder> = ArrayList()
    private var emptyImage: ImageView? = null
    var sessionListAdapter: SessionListAdapter? = null
        private set
    /**
     * Exposed so the contacts screen's pull-down check can see whether this list is at its top.
     */
    var recyclerView: YDRecyclerView? = null
        private set
    private var emptyView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        NotificationCenter.scanHandlers(this)

        val root = inflater.inflate(R.layout.view_enterprise_group, null)

        emptyImage = root.findViewById(R.id.empty_icon)
        recyclerView = root.findViewById(R.id.list)
        emptyView = root.findViewById(R.id.empty_view)

        // Sets the empty-state text, which onSessionsLoaded shows only when the fetched list is
        // empty.
        val tv = emptyView!!.findViewById<TextView>(R.id.empty_hint)
        tv.text = getString(R.string.ent_no_session)

        val manager: LinearLayoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = manager
        recyclerView!!.addItemDecoration(ListGroupDecoration())
        // Applies the watermark as soon as the list exists, because the notification handler for
        // it only covers later changes.
        updateWaterMark()

        // An adapter built with null data is in place before the first fetch completes.
        sessionListAdapter = SessionListAdapter(activity!!, null)

        val listBuilder = ListBuilder()
            .setTipsPosition(0)
            .setSelectedIndex(0)
            .setGroupHelper(object : ChildAdapterHolder {
                // Returns the field as it is at call time rather than a captured instance, which
                // is what lets onSessionsLoaded replace it.
                override fun getAdapter(): RecyclerView.Adapter<*>? {
                    return sessionListAdapter
                }
            })
        groups.add(listBuilder)

        listGroupAdapter = ListGroupAdapter(context!!, groups)
        recyclerView!!.adapter = listGroupAdapter

        loadSessions()
        return root
    }

    private fun loadSessions() {
        YDApiClient.modelManager.collectionModel.fetchEntSession(true) {
            onSessionsLoaded(it)
        }
    }

    private fun onSessionsLoaded(it: MutableList<UISimpleSessionInfo>) {
        // The fetch callback can arrive after the fragment is detached, and then nothing is
        // touched.
        if (this.activity == null) return
        sessionListAdapter = SessionListAdapter(requireActivity(), it)
        listGroupAdapter?.notifyDataSetChanged()

        // The empty view and the empty image are both driven by whether the fetched list has any
        // items.
        emptyView?.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        if (it.isEmpty()) {
            emptyImage?.setImageResource(R.drawable.message_empty)
        }
    }

    @NotificationHandler(name = "FREQ_DATA_READY")
    fun onFreqDataReady() {
        // Skips reloading until onCreateView has built the list adapter.
        listGroupAdapter ?: return
        loadSessions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NotificationCenter.clearHandlers(this)
    }

    @NotificationHandler(name = "REMOVE_FREQ_SESSION_RESULT")
    private fun onRemoveSession(sessionId: String, result: Int) {
        // Only result 0 redraws the list. onAddSession passes add results through this same path.
        if (result == 0) {
            listGroupAdapter?.notifyDataSetChanged()
        }
    }

    @NotificationHandler(name = "ADD_FREQ_SESSION_RESULT")
    private fun onAddSession(sessionId: String, result: Int) {
        onRemoveSession(sessionId, result)
    }

    @NotificationHandler(name = "kExitSession")
    private fun onExitSession(sessionId: String) {
        // Reloads only when the exited session is in the list being shown.
        if (sessionListAdapter?.hasSession(sessionId) == true) {
            loadSessions()
        }
    }

    @NotificationHandler(name = "NOTIFICATION_MY_INFO_CHANGED")
    private fun onMyInfoChanged() {
        updateWaterMark()
    }

    @NotificationHandler(name = "NOTIFICATION_WATER_MARK_PREFERENCE")
    private fun updateWaterMark() {
        // Does nothing before onCreateView has found the list.
        recyclerView?.let {
            // With the watermark setting off, null text is passed, and white is used as the colour
            // either way.
            val info = if (YDApiClient.modelManager.settingModel.isOpenWaterMark) ChatViewUtils.getAccountDisplayName() else null
            it.setWaterMarkTextAndColor(info, Color.WHITE)
        }
    }
}
