/*
 * Shows a horizontal, scrollable strip of selected people, each an inflated item with a head image
 * and a name, tagged with a user id, followed by one fixed delete item that carries no id tag.
 * init builds the container LinearLayout and places the delete item into it while it is empty, and
 * every add inserts before the last child so the delete item stays at the end. selectCount tracks
 * the tagged items: adds raise it, deleteOldItem lowers it, and clear rebuilds the strip, resets
 * it and notifies the OnRemoveAllListener. Taps on items go to a shared ItemClickListener and taps
 * on the delete icon go to a DeleteClickListener.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.loader.ImageLoader;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private LayoutInflater inflater;
    private LinearLayout container;
    private int itemRightMargin;
    /**
     * Number of person items in the container, not counting the delete item.
     */
    int selectCount = 0;
    /**
     * One listener instance is shared by every added item; items are told apart through their
     * tag_first user id.
     */
    View.OnClickListener itemClickListener = new ItemClickListener(this);

    public CustomHorizontalScrollView(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.itemRightMargin = context.getResources().getDimensionPixelOffset(R.dimen.select_session_person_show_ico_right);
        init(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor sets the inflater and margin and builds the container, and the add
        // and delete methods rely on them.
        this.inflater = LayoutInflater.from(context);
        this.itemRightMargin = context.getResources().getDimensionPixelOffset(R.dimen.select_session_person_show_ico_right);
        init(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflater = LayoutInflater.from(context);
        this.itemRightMargin = context.getResources().getDimensionPixelOffset(R.dimen.select_session_person_show_ico_right);
        init(context);
    }

    public void addNewItem(long userId, Drawable drawable, String name) {
        final View itemLayout = inflater.inflate(R.layout.search_select_show_item, null);
        itemLayout.setTag(R.id.tag_first, userId);
        itemLayout.setOnClickListener(itemClickListener);

        // The head image is loaded by ImageLoader using userId.
        HeadPortraitView customImageView =
                (HeadPortraitView) itemLayout.findViewById(R.id.search_select_show_item_ico);
        ImageLoader.getInstance().loadHead(customImageView, userId);

        TextView textnickname = (TextView) itemLayout.findViewById(R.id.search_select_show_item_name);
        textnickname.setText(name);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = itemRightMargin;
        // Inserting at childCount - 1 keeps the delete item last: with only the delete item
        // present, the new item goes to index 0; with three people plus the delete item (4
        // children), it goes to index 3 and pushes the delete item to 4.
        container.addView(itemLayout, container.getChildCount() - 1, lp);
        selectCount++;
        // Posted 100 ms later rather than called at once, so the scroll runs on a later pass of
        // the message queue after this insertion; FOCUS_RIGHT brings the newest item into view.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomHorizontalScrollView.this.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    public void addDeletableItem(long userId, Drawable drawable, String name) {
    }

    public void addNewItem(long userId, Bitmap bitmap, String name) {
        final View itemLayout = inflater.inflate(R.layout.search_select_show_item, null);
        itemLayout.setTag(R.id.tag_first, userId);
        itemLayout.setOnClickListener(itemClickListener);
        ((ImageView) itemLayout.findViewById(R.id.search_select_show_item_ico)).setImageBitmap(bitmap);

        TextView textnickname = (TextView) itemLayout.findViewById(R.id.search_select_show_item_name);
        textnickname.setText(name);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = itemRightMargin;
        container.addView(itemLayout, container.getChildCount() - 1, lp);
        selectCount++;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomHorizontalScrollView.this.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    public void addNewItem(long userId, String secondTag, Bitmap bitmap, String name) {
        final View itemLayout = inflater.inflate(R.layout.search_select_show_item, null);
        itemLayout.setTag(R.id.tag_first, userId);
        // A second string tag is stored alongside the user id, for whatever reads tag_second.
        itemLayout.setTag(R.id.tag_second, secondTag);
        itemLayout.setOnClickListener(itemClickListener);
        ((ImageView) itemLayout.findViewById(R.id.search_select_show_item_ico)).setImageBitmap(bitmap);

        TextView textnickname = (TextView) itemLayout.findViewById(R.id.search_select_show_item_name);
        textnickname.setText(name);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = itemRightMargin;
        this.container.addView(itemLayout, this.container.getChildCount() - 1, lp);
        selectCount++;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomHorizontalScrollView.this.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    public void deleteOldItem(long userId) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View itemLayout = container.getChildAt(i);
            // the delete item carries no tag and ends the search
            if (itemLayout.getTag(R.id.tag_first) == null) {
                break;
            }
            // The tag is a boxed Long, unboxed for the comparison; only the first match is
            // removed, and an id that is not present leaves the strip and selectCount unchanged.
            if (((Long) itemLayout.getTag(R.id.tag_first)) == userId) {
                container.removeViewAt(i);
                selectCount--;
                break;
            }
        }
    }

    public void removeAll() {
        // This removes the delete item as well and leaves selectCount as it is; clear calls this
        // and then restores both.
        container.removeAllViews();
    }

    private void init(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(container, layoutParams);

        // The delete item must exist before any addNewItem, which inserts relative to the last
        // child.
        addDeleteItem();
    }

    final void addDeleteItem() {
        final View deleteItem = inflater.inflate(R.layout.search_select_show_item, null);
        // Besides this id, the item has no tag_first, which is how deleteOldItem recognises it.
        deleteItem.setId(-1);
        // Only the icon responds to taps, not the whole delete item.
        deleteItem.findViewById(R.id.search_select_show_item_ico).setOnClickListener(new DeleteClickListener(this));
        ((ImageView) deleteItem.findViewById(R.id.search_select_show_item_ico)).
                setImageResource(R.drawable.select_session_person_delete_ico);
        ((TextView) deleteItem.findViewById(R.id.search_select_show_item_name)).
                setText("删除");
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = itemRightMargin;
        // Index 0 in a freshly emptied container, so afterwards the delete item is the only child.
        container.addView(deleteItem, 0, lp);
    }

    public int getSelectCount() {
        return selectCount;
    }

    OnRemoveAllListener removeAllListener;

    public void setOnRemoveAllListener(OnRemoveAllListener removeAllListener) {
        this.removeAllListener = removeAllListener;
    }

    public void clear() {
        // The container is emptied, the count reset and the delete item re-added before the
        // listener runs, so the listener sees an empty strip.
        removeAll();
        selectCount = 0;
        addDeleteItem();
        if (removeAllListener != null) {
            removeAllListener.onRemoveAll();
        }
    }
}
