/*
 * Backs the share target list with two parallel lists, session infos and their titles, bound by
 * the same index. setData replaces both lists at once, while addSessionToTop moves or inserts a
 * session at position 0 in both. A tapped row passes its session id and title to the owning
 * ShareFragment's checkSessionMute.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.ui.adapter.viewholders.ImageTextViewHolder
import im.xinda.youdu.ui.fragment.ShareFragment

class ShareAdapter(private val context: Context, private val fragment: ShareFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var sessionInfos: ArrayList<SessionInfo>? = null
    private var titles: ArrayList<String>? = null

    override fun getItemCount(): Int {
        return sessionInfos?.size ?: 0
    }

    /**
     * Both lists are created here if setData was never called. The first entry with the same
     * session id is removed from both lists at the same index, then the new entry is inserted at
     * 0. Re-adding a session therefore moves it to the top instead of duplicating it.
     */
    fun addSessionToTop(sessionInfo: SessionInfo, title: String) {
        if (sessionInfos == null) {
            sessionInfos = ArrayList()
        }
        if (titles == null) {
            titles = ArrayList()
        }

        var index = -1
        for (s in sessionInfos!!) {
            index++
            if (s.sessionId == sessionInfo.sessionId) {
                sessionInfos!!.removeAt(index)
                titles!!.removeAt(index)
                break
            }
        }

        sessionInfos!!.add(0, sessionInfo)
        titles!!.add(0, title)
    }

    fun setData(sessionInfos: ArrayList<SessionInfo>, titles: ArrayList<String>) {
        this.sessionInfos = sessionInfos
        this.titles = titles
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return ImageTextViewHolder.create(context, viewGroup)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder !is ImageTextViewHolder) {
            return
        }
        // The second argument is false, so share rows never take the department group state.
        viewHolder.updateState(sessionInfos!![i].isInter, false)
        viewHolder.titleView.text = titles!![i]

        // Cleared on every bind because share rows never show a group tag.
        viewHolder.groupTagView.text = ""
        ImageLoader.getInstance().loadSessionIcon(viewHolder.avatarView, sessionInfos!![i].sessionId)
        viewHolder.container.setOnClickListener { view -> onShareItemClick(i, view) }
    }

    private fun onShareItemClick(i: Int, view: View) {
        // The title passed along is the one stored at the same index as the session.
        fragment.checkSessionMute(sessionInfos!![i].sessionId, titles!![i])
    }
}
