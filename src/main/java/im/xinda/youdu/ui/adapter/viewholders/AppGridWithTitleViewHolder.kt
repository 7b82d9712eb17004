/*
 * Declares a RecyclerView view holder that only wraps the given view and has an empty companion.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AppGridWithTitleViewHolder protected constructor(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
    }
}
