/*
 * Holds the container, name and icon views of a department row, found by id once. It implements
 * OnItemDecoration so a decoration can ask how far from the left its divider starts. create
 * inflates item_department_second into a new holder.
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
import im.xinda.youdu.R

class DepartmentSecondViewHolder(view: View) : RecyclerView.ViewHolder(view),OnItemDecoration {
    val container: LinearLayout
    val titleView: TextView
    val iconView: ImageView

    init {
        container = view.findViewById<LinearLayout>(R.id.departmentLayout)
        titleView = view.findViewById<TextView>(R.id.departmentName)
        iconView = view.findViewById<ImageView>(R.id.departmentIcon)

    }

    // Divider inset grows by 30dp when the icon is shown
    override fun getLeft(): Int {
        // Any visibility other than GONE counts as shown, INVISIBLE included; at density 2 this
        // gives 144 + 60 = 204 px with the icon and 144 px without it.
        return BASE_LEFT + if(iconView.visibility!= View.GONE) DisplayUtils.dpToPx(SdkBootstrap.getAppContext(),30F)  else 0;
    }

    companion object {
        /**
         * Computed once, when the companion is first used, from the application context, so every
         * holder shares the same base inset.
         */
        private val BASE_LEFT = DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 72F)

        fun create(context: Context, parent: ViewGroup): DepartmentSecondViewHolder {
            val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_department_second, parent, false)
            return DepartmentSecondViewHolder(itemView)
        }
    }
}
