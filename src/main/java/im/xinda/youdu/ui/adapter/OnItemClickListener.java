package im.xinda.youdu.ui.adapter;

/**
 * Click on a list item, identified by a string: its position, id, path or tag, as each adapter
 * hands it on.
 */
public interface OnItemClickListener {
    void onItemClick(String tag);
}
