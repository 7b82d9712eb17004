/*
 * RecyclerView that shows a separate empty view in place of itself when its adapter holds no
 * items. One observer is moved from the old adapter to the new one on each setAdapter call, and it
 * is then run at once. This keeps visibility in step both when the adapter is set and when the
 * adapter reports onChanged.
 */
package im.xinda.youdu.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;
    private View hideView;

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getHideView() {
        return hideView;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is unregistered from the old adapter first, so it never listens to two
        // adapters at once.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Runs the check at once, because a new adapter may already be empty before it fires any
        // change.
        dataObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setHideView(View hideView) {
        this.hideView = hideView;
    }


    /**
     * Only onChanged is overridden. Finer item-range notifications use AdapterDataObserver's
     * default no-op methods, so they do not toggle visibility.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            // If there is no adapter or no empty view, nothing is changed.
            if (adapter != null && emptyView != null) {
                // Example: with getItemCount() 0, the empty view becomes VISIBLE and this list
                // becomes GONE. With 5 items the two are reversed.
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);
                }
            }

        }
    };
}
