/*
 * Presents a wrapped view as a SwipeHeader through ViewWrapper and adds no behavior of its own.
 */
package app.swipe;

import android.view.View;

import swipeapi.SwipeHeader;
import swipebase.ViewWrapper;

public class ScrollSwipeViewHolder extends ViewWrapper implements SwipeHeader {
    public ScrollSwipeViewHolder(View itemView) {
        super(itemView);
    }
}
