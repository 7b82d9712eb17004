package im.xinda.youdu.ui.lib.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import im.xinda.youdu.ui.lib.library.internal.EmptyViewMethodAccessor;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshAdapterViewBase: a PullToRefreshBase around
 * a list, which passes the empty view on to the list.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setEmptyView(View emptyView) {
        T list = getRefreshableView();
        if (list instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) list).setEmptyViewInternal(emptyView);
        } else {
            list.setEmptyView(emptyView);
        }
    }
}
