/*
 * Presents a wrapped view as a SwipeFooter through ViewWrapper and adds no behavior of its own.
 */
package app.swipe;

import android.view.View;

import swipeapi.SwipeFooter;
import swipebase.ViewWrapper;

public class SwipeViewHolder extends ViewWrapper implements SwipeFooter {
    public SwipeViewHolder(View itemView) {
        super(itemView);
    }
}
