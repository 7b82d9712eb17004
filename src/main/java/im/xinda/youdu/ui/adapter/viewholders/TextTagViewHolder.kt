/*
 * Holds a row from the text_tag_item layout and exposes its title text and icon for an adapter to
 * fill. The companion create factory inflates the layout against the list.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

@StabilityInferred(parameters = 0)
class TextTagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up at construction but kept private, so callers cannot reach the container. Because
     * the type is non-null, a missing id throws here.
     */
    private val containerLayout: LinearLayout = view.findViewById(IdRes.text_tag_layout)
    val titleView: TextView = view.findViewById(IdRes.text_tag_text)
    val iconView: ImageView = view.findViewById(IdRes.text_tag_icon)

    companion object {
        fun create(context: Context, parent: ViewGroup): TextTagViewHolder {
            // attachToRoot is false because RecyclerView attaches rows itself. parent only
            // supplies layout params for the inflated root.
            val view = LayoutInflater.from(context).inflate(LayoutRes.text_tag_item, parent, false)
            return TextTagViewHolder(view)
        }
    }
}
