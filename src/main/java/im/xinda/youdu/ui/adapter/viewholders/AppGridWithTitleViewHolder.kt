package im.xinda.youdu.ui.adapter.viewholders

import androidx.recyclerview.widget.RecyclerView

class AppGridWithTitleViewHolder protected constructor() : RecyclerView.ViewHolder(null) {

    companion object {
    }
}
