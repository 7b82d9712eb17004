/*
 * Subclass of the library PullToRefreshListView that adds no behavior, exposing only the
 * two-argument layout constructor.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import im.xinda.youdu.ui.lib.library.PullToRefreshListView;

public class YDPullToRefreshListView extends PullToRefreshListView {
    public YDPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
