/*
 * A base RecyclerView holder that inflates a row layout with the parent's context and keeps a view
 * type; bindData and the two touch-helper callbacks are empty hooks for subclasses to override.
 */
package im.xinda.youdu.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.ui.helper.ItemTouchHelperViewHolder;

public class ItemViewHolder<T> extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    private int viewType;

    public ItemViewHolder(int itemLayout, ViewGroup viewGroup, int viewType) {
        // "layout_inflater" is the system service name for LayoutInflater; the inflated row is not
        // attached to the parent.
        super(((LayoutInflater)viewGroup.getContext().getSystemService("layout_inflater")).inflate(itemLayout, viewGroup, false));
        this.viewType = viewType;
    }

    public void bindData(T itemData, int position) {
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }
}
