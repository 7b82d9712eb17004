/*
 * A vertical pull-to-refresh container whose refreshable view is a GridView subclass. The inner
 * grid sends setEmptyView calls to the outer container, while setEmptyViewInternal reaches
 * GridView's own implementation. Over-scroll is handled by GridView first and then also passed to
 * OverscrollHelper.
 */
package im.xinda.youdu.ui.lib.library;

import im.xinda.youdu.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import im.xinda.youdu.ui.lib.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshGridView extends
		PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final GridView createRefreshableView(Context context,
			AttributeSet attrs) {
		GridView gv;
		gv = new InternalGridView(context, attrs);
		// The inner grid always carries R.id.gridView as its id.
		gv.setId(R.id.gridView);
		return gv;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}
	
	abstract class BaseGridView extends GridView implements EmptyViewMethodAccessor {
		
		public BaseGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Goes to the container rather than to the grid itself.
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calls the GridView version directly, so it does not come back through the override
			// above.
			super.setEmptyView(emptyView);
		}
		
	}

	final class InternalGridView extends BaseGridView {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The platform result is computed first and returned unchanged, so forwarding does not
			// alter the grid's own over-scroll.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Forward the over-scroll to the pull-to-refresh handling
			OverscrollHelper.overScrollBy(PullToRefreshGridView.this, deltaX,
					scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}
	}
}
