/*
 * Shows the sessions returned by fetchAllMultiSessions and hands the tapped one back to the
 * caller. The recycler view is configured immediately, but the adapter is only created and
 * attached inside the fetch callback, so the list stays empty until the data arrives. A tap stores
 * the session id under the "sessionId" extra with RESULT_OK and finishes, so callers must launch
 * this screen for a result.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ListBuilder
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.ui.adapter.SessionListAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class AllSessionsActivity : BaseActivity() {
    lateinit var recyclerView: RecyclerView
    lateinit var groups: List<ListBuilder>
    var adapter: SessionListAdapter? = null
    var context: AllSessionsActivity = this

    override fun getContentViewId(): Int = LayoutRes.activity_list

    override fun findViewsId() {
        recyclerView = findViewById(IdRes.recycler_view)
    }

    override fun initSecondaryIfOvermuch() {}

    override fun initSetting(setting: ToolbarConfig) {
        setting.navigationIcon = NavigationIcon.BACK
        setting.title = getString(StringRes.all_sessions)
    }

    override fun loadDataAndBindListeners() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())

        // The adapter is built from the callback's result each time this callback fires, replacing
        // any earlier adapter.
        YDApiClient.getModelManager().collectionModel.fetchAllMultiSessions {
            val activity = this@AllSessionsActivity
            adapter = SessionListAdapter(activity, it).apply {
                // Highlighting is switched on for this picker.
                setHighlighted(true)
                setOnItemClickListener { id ->
                    finishWithSession(
                        activity,
                        id
                    )
                }
            }
            activity.recyclerView.adapter = adapter
        }
    }

    /**
     * The result is set on this activity before finishing so the caller receives the id in its
     * result data.
     */
    private fun finishWithSession(activity: AllSessionsActivity, fid: String) {
        val data = Intent()
        data.putExtra("sessionId", fid)
        setResult(RESULT_OK, data)

        activity.finish()
    }

    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }
}
