/*
 * Holds a department row from user_department_item and reports a fixed left inset through
 * OnItemDecoration. The inset is computed once for the class and shared by every holder. Meanwhile
 * create inflates each row against the list, and the constructor caches its child views.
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

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.base.OnItemDecoration

import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

@StabilityInferred(parameters = 0)
class UserDepartmentViewHolder(view: View) :
    RecyclerView.ViewHolder(view),
    OnItemDecoration {
    val containerLayout: LinearLayout = view.findViewById(IdRes.user_department_layout)
    val titleView: TextView = view.findViewById(IdRes.user_department_title)
    val subtitleView: TextView = view.findViewById(IdRes.user_department_subtitle)
    val countView: TextView = view.findViewById(IdRes.user_department_count)
    val avatarView: ImageView = view.findViewById(IdRes.user_department_icon)

    /**
     * Returns the shared companion value, so every department row reports the same left offset
     * whatever it shows.
     */
    override fun getLeft(): Int = leftInset

    companion object {
        /**
         * Computed once, when the class is first initialized, from SdkBootstrap.appContext rather
         * than a row's own context. SdkBootstrap.appContext must therefore be ready before create
         * or getLeft is first reached.
         */
        private val leftInset: Int = DisplayUtils.dpToPx(SdkBootstrap.appContext, 98f)
        fun create(context: Context, parent: ViewGroup): UserDepartmentViewHolder {
            val view = LayoutInflater.from(context).inflate(LayoutRes.user_department_item, parent, false)
            return UserDepartmentViewHolder(view)
        }
    }
}
