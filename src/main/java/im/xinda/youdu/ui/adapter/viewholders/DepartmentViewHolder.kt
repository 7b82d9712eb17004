/*
 * Holds one department row and reports its left offset: a fixed 32dp base, plus 30dp whenever the
 * arrow is not GONE.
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

class DepartmentViewHolder(view: View) : RecyclerView.ViewHolder(view), OnItemDecoration {
    val container: LinearLayout = view.findViewById(R.id.department_container)
    val iconView: ImageView = view.findViewById(R.id.department_icon)
    val titleView: TextView = view.findViewById(R.id.title)
    val arrowView: ImageView = view.findViewById(R.id.department_arrow)

    override fun getLeft(): Int {
        // Example: with the arrow visible the offset is 32 + 30 = 62dp in pixels; with the arrow
        // GONE it is 32dp. INVISIBLE still counts as shown.
        return basePadding + if (arrowView.visibility != View.GONE) DisplayUtils.dpToPx(SdkBootstrap.appContext, 30f) else 0
    }

    companion object {

        /**
         * Converted once on first use of the companion, so the app context must already be set.
         */
        private val basePadding = DisplayUtils.dpToPx(SdkBootstrap.appContext, 32f)

        fun create(context: Context, parent: ViewGroup): DepartmentViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.holder_department, parent, false)
            return DepartmentViewHolder(view)
        }
    }
}
