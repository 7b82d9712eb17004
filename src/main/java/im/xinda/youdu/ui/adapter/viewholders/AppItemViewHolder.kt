/*
 * Wraps a single AppItemView as a RecyclerView row; create builds that view in code from a
 * context, so no layout is inflated.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.ui.widget.AppItemView

class AppItemViewHolder(val appItemView: AppItemView) : RecyclerView.ViewHolder(appItemView) {

    companion object {
        fun create(context: Context): AppItemViewHolder {
            return AppItemViewHolder(AppItemView(context))
        }
    }
}
