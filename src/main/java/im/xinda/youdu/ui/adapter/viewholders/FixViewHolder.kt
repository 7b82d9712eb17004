/*
 * Wraps an already built view as a holder with no binding logic.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FixViewHolder(private val main: View) : RecyclerView.ViewHolder(
    main
)
