/*
 * Lets a row react when a drag or swipe starts on it and when it ends.
 */
package im.xinda.youdu.ui.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
