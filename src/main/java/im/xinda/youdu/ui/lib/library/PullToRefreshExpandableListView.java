/*
 * A vertical pull-to-refresh container whose refreshable view is an ExpandableListView subclass.
 * Calls to the inner list's setEmptyView are routed to the outer container, and
 * setEmptyViewInternal reaches the list's own implementation. Each over-scroll is handled normally
 * first and then also handed to OverscrollHelper.
 */
package im.xinda.youdu.ui.lib.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import im.xinda.youdu.ui.lib.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshExpandableListView extends
		PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context,
			AttributeSet attrs) {
		ExpandableListView expandableListView = new InternalExpandableListView(
				context, attrs);
		// The inner list takes the platform's standard list id.
		expandableListView.setId(android.R.id.list);
		return expandableListView;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}
	
	abstract class BaseExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {
		public BaseExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Goes to the container rather than to the list itself.
			PullToRefreshExpandableListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calls the ExpandableListView version directly, so it does not come back through the
			// override above.
			super.setEmptyView(emptyView);
		}

	}	

	final class InternalExpandableListView extends BaseExpandableListView {

		public InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The platform result is computed first and returned unchanged, so forwarding does not
			// alter the list's own over-scroll.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Forward the over-scroll to the pull-to-refresh handling
			OverscrollHelper.overScrollBy(PullToRefreshExpandableListView.this, deltaX,
					scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}

	}

}
