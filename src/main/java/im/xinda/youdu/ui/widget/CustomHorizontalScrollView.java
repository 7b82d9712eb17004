/*
 * Shows a horizontal strip of selected users and departments, each as a portrait with a name,
 * ending in an optional "delete all" button. Items go into a single horizontal LinearLayout, and
 * every item view is tagged with its key so removals can scan the children for a matching tag.
 * Tapping an item removes it and reports its key to the OnRemoveListener, while tapping the button
 * clears the strip and calls onAdd. selectCount follows adds and removals, and reset sets it back
 * to zero.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.utils.ResourceUtils;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.loader.ImageLoader;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private LayoutInflater inflater;
    private LinearLayout container;
    private int itemMargin;
    private OnRemoveListener removeListener;
    private int selectCount = 0;
    private boolean hasDeleteButton = true;

    /**
     * Department views carry the same "entId_deptId" value under both tags, so the department tag
     * alone decides which callback runs; user views carry only the item key. The listener must be
     * set before any item is tapped, since it is called without a null check.
     */
    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag(R.id.tag_item_key);
            Object departmentTag = v.getTag(R.id.tag_department_key);
            removeItemByTag(tag);
            if (departmentTag == null) {
                removeListener.onRemove(tag);
            } else {
                removeListener.onDepartmentRemove(departmentTag);
            }
        }
    };

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.selected_item_margin);
        init(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.selected_item_margin);
        init(context);
    }

    private void init(Context context) {
        // The container fills the scroll view and centers its children vertically; every item goes
        // into it.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(container, layoutParams);
        addAddButton();
    }

    private void addAddButton() {
        if (!hasDeleteButton) {
            return;
        }
        View itemView = inflater.inflate(R.layout.selected_member_item, null);
        // -1 is the value of View.NO_ID. The button gets no item key tag, which is what makes the
        // removal scans stop at it.
        itemView.setId(-1);
        ImageView portraitView = itemView.findViewById(R.id.item_head);
        // The listener sits on the portrait only, not on the whole item.
        portraitView.setOnClickListener(v -> {
            onAddButtonClicked(v);
        });
        portraitView.setImageResource(R.drawable.ic_delete_all);
        TextView nameView = itemView.findViewById(R.id.item_name);
        nameView.setText(ResourceUtils.getString(R.string.delete_all));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.rightMargin = itemMargin;
        container.addView(itemView, 0, params);
    }

    /**
     * Clears every item and re-adds the button, then tells the listener, if one is set.
     */
    private void onAddButtonClicked(View v) {
        reset();
        if (removeListener != null) {
            removeListener.onAdd();
        }
    }

    private void scrollToEnd() {
        fullScroll(FOCUS_RIGHT);
    }

    public void addDepartment(UIDepartmentInfo s) {
        View userItemView = inflater.inflate(R.layout.selected_member_item, null);
        // The key is the enterprise id and department id joined by an underscore, so enterprise 3
        // and department 12 give "3_12".
        userItemView.setTag(R.id.tag_item_key, s.getEntId() + "_" + s.getDeptId());
        userItemView.setTag(R.id.tag_department_key, s.getEntId() + "_" + s.getDeptId());
        userItemView.setOnClickListener(itemClickListener);
        HeadPortraitView portraitView = userItemView.findViewById(R.id.item_head);
        portraitView.setDrawable(ResourceUtils.getDrawable(R.drawable.ic_department));
        TextView nameView = userItemView.findViewById(R.id.item_name);
        nameView.setText(s.getName());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.rightMargin = itemMargin;
        // Inserts before the last child so "delete all" stays at the end. With no button index -1
        // appends.
        container.addView(userItemView, hasDeleteButton ? container.getChildCount() - 1 : -1, params);

        selectCount++;
    }

    public void addUser(long uid, String s) {
        View userItemView = inflater.inflate(R.layout.selected_member_item, null);
        // Users are keyed by their uid as a string, so uid 42 becomes "42".
        userItemView.setTag(R.id.tag_item_key, "" + uid);
        userItemView.setOnClickListener(itemClickListener);
        HeadPortraitView portraitView = userItemView.findViewById(R.id.item_head);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadHead(portraitView, uid);
        TextView nameView = userItemView.findViewById(R.id.item_name);
        nameView.setText(s);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.rightMargin = itemMargin;
        container.addView(userItemView, hasDeleteButton ? container.getChildCount() - 1 : -1, params);

        selectCount++;
    }

    /**
     * Removes every child, button included, then puts the button back when it is enabled;
     * selectCount returns to zero.
     */
    public void reset() {
        removeAllItems();
        selectCount = 0;
        addAddButton();
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void removeUser(long uid) {
        // Scans from the start and stops at the first view with no item key; with the button
        // present, that is the button at the end. It removes at most one view and lowers
        // selectCount only on a match.
        for (int i = 0; i < container.getChildCount(); i++) {
            View itemView = container.getChildAt(i);
            if (itemView.getTag(R.id.tag_item_key) == null) {
                return;
            }
            if (itemView.getTag(R.id.tag_item_key).equals("" + uid)) {
                container.removeViewAt(i);
                selectCount--;
                break;
            }
        }
    }

    /**
     * Same scan as removeUser, matching a string key instead of a uid.
     */
    public void removeItemByTag(String tag) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View itemView = container.getChildAt(i);
            if (itemView.getTag(R.id.tag_item_key) == null) {
                return;
            }
            if (itemView.getTag(R.id.tag_item_key).equals(tag)) {
                container.removeViewAt(i);
                selectCount--;
                break;
            }
        }
    }

    /**
     * Removes the button as well and leaves selectCount unchanged; reset restores both.
     */
    public void removeAllItems() {
        container.removeAllViews();
    }

    public void scrollToEndDelayed() {
        // Scrolls to the right edge 100 ms later through the view's message queue, not at once.
        postDelayed(() -> {
            scrollToEnd();
        }, 100);
    }

    public void setHasDeleteBtn(boolean hasDeleteButton) {
        // Applying the setting clears all current items.
        this.hasDeleteButton = hasDeleteButton;
        reset();
    }

    public void setOnRemoveAllListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    public interface OnRemoveListener {
        void onRemove(Object uid);
        void onAdd();
        void onDepartmentRemove(Object departmentKey);
    }
}
