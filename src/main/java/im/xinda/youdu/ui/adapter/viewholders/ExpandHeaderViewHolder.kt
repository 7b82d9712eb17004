/*
 * Holds a collapsible section header's container, title and arrow, and reports a constant left
 * offset of 32dp in pixels whatever the arrow's state.
 */
package im.xinda.youdu.ui.adapter.viewholders

import app.activity.SdkBootstrap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.base.OnItemDecoration

import res.R

class ExpandHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view), OnItemDecoration {
    val container: LinearLayout = view.findViewById(R.id.header_container)
    val titleView: TextView = view.findViewById(R.id.header_title)
    val arrowView: ImageView = view.findViewById(R.id.header_arrow)

    /**
     * Unlike DepartmentViewHolder, the arrow's visibility does not change this offset.
     */
    override fun getLeft(): Int {
        return basePadding
    }

    companion object {

        private val basePadding = DisplayUtils.dpToPx(SdkBootstrap.appContext, 32f)

        fun create(context: Context, parent: ViewGroup): ExpandHeaderViewHolder {
            // attachToRoot is false so the RecyclerView, not the parent, attaches the inflated
            // row.
            val view = LayoutInflater.from(context).inflate(R.layout.holder_expand_header, parent, false)
            return ExpandHeaderViewHolder(view)
        }
    }
}
