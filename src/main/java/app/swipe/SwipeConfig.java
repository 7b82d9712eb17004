/*
 * Answers whether content may swipe up or down: a set delegate decides both, otherwise ScrollUtils
 * decides from the last touch point, and for downward swipes also from scrollEnabled.
 */
package app.swipe;

import android.graphics.PointF;
import android.view.View;

import swipeapi.BoundaryDecider;
import swipeutil.ScrollUtils;

public class SwipeConfig implements BoundaryDecider {
    /**
     * Written by SwipeBehavior.onActionDown; it is null when the touch did not land on an inner
     * scrollable view.
     */
    public PointF touchPoint;
    public BoundaryDecider delegate;
    public boolean scrollEnabled = true;

    @Override
    public boolean canSwipeUp(View listView) {
        if (null != delegate) {
            return delegate.canSwipeUp(listView);
        }
        return ScrollUtils.canSwipeUp(listView, touchPoint);
    }

    @Override
    public boolean canSwipeDown(View listView) {
        if (null != delegate) {
            return delegate.canSwipeDown(listView);
        }
        return ScrollUtils.canSwipeDown(listView, touchPoint, scrollEnabled);
    }
}
