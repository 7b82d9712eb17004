package im.xinda.youdu.ui.lib.library.internal;

import android.view.View;

/**
 * Stand-in for Android-PullToRefresh's EmptyViewMethodAccessor: lets the outer view reach the
 * list's own setEmptyView past the list's redirect.
 */
public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
