package im.xinda.youdu.ui.adapter.viewholders;

import androidx.recyclerview.widget.RecyclerView;

public class ChatMenuItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Protected, so only subclasses can build one. No item view is passed to the base holder.
     */
    protected ChatMenuItemViewHolder() {
        super(null);
    }
}
