package im.xinda.youdu.ui.adapter.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChatMenuItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Protected, so only subclasses can build one. The subclass hands in its item view.
     */
    protected ChatMenuItemViewHolder(View itemView) {
        super(itemView);
    }
}
