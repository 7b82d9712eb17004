/*
 * Receives drag moves between adapter positions and swipe dismissals from the touch callback.
 */
package im.xinda.youdu.ui.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
