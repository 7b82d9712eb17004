/*
 * Shows a list of groups as one RecyclerView list, with a separator row before each group and one
 * more after the last, so it holds items.size() + 1 separators plus every group's getCount()
 * children. getGroupIndex turns a separator position into a group index, and findGroupPosition
 * turns any other position into a (group, child) pair. View type 0 marks separators, and
 * subclasses supply the child rows through the abstract create, bind and type methods. Each
 * separator row holds the previous group's footer or tips text and the current group's header or
 * title. Its minimum height comes from both groups' spacing values.
 */
package im.xinda.youdu.ui.adapter.base;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.ChildAdapterHolder;
import app.ui.list.ListBuilder;

import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public abstract class GroupAdapter extends RecyclerView.Adapter implements GroupBaseAdapter {
    public Context context;
    /**
     * Read on every adapter call, so counts and indices must match what the RecyclerView was last
     * told.
     */
    public List<ListBuilder> items;
    /**
     * Header views of bound separators, appended in bind order and cleared when separator 0 binds,
     * so index i is group i's header only when separators bind from the top down.
     */
    public List<View> attachedViews;
    /**
     * Zero keeps the layout's own background; any other value is set as the color of every
     * separator row on bind.
     */
    public int backgroundColor = 0;
    public GroupAdapter(Context context, List<ListBuilder> items) {
        this.context = context;
        this.items = items;
        this.attachedViews = new ArrayList<>();
    }

    private TextView createTextView() {
        // Pixels per dp, so the padding below is 15, 5, 15 and 3 dp.
        int density = DisplayUtils.dpToPx(context, 1);
        TextView tv = new TextView(context);
        tv.setTextSize(14);
        tv.setPadding(15 * density, 5 * density, 15 * density, 3 * density);
        tv.setTextColor(ResourceUtils.getColor(R.color.group_tip_text));
        return tv;
    }

    /**
     * Takes a group index. The result is the previous group's bottom space plus the current
     * group's top space. A getSelectedIndex() of 0 or more counts as pixels, and a negative one
     * becomes 6 dp, or 16 dp after the last group. A negative getTipsPosition() becomes 16 dp for
     * group 0 and 6 dp elsewhere. With negative values, a separator between groups gets 6 + 6 = 12
     * dp, and the first and trailing separators get 16 dp each.
     */
    private int getItemSpacing(int position) {
        int spacing = 0;
        if (position > 0) {
            int selectedIndex = items.get(position - 1).getSelectedIndex();
            if (selectedIndex >= 0) {
                spacing = selectedIndex;
            } else {
                spacing = DisplayUtils.dpToPx(context, position == items.size() ? 16 : 6);
            }
        }
        if (position < items.size()) {
            int tipsPosition = items.get(position).getTipsPosition();
            if (tipsPosition < 0) {
                tipsPosition = DisplayUtils.dpToPx(context,position == 0 ? 16 : 6);
            }
            spacing += tipsPosition;
        }
        return spacing;
    }

    @Override
    public final int getItemCount() {
        // Groups of 2 and 3 children give 3 separators + 5 children = 8 rows, with separators at
        // 0, 3 and 7.
        int count = items.size() + 1;
        for (ListBuilder item : items) {
            count += item.getCount();
        }
        return count;
    }

    // Maps an adapter position to (group index, index within that group).
    private Pair findGroupPosition(int position) {
        int groupIndex = 0;
        // Starts past group 0's separator, and each step drops one group's children and the
        // separator after them. With counts 2 and 3, position 4 gives 3, which exceeds 2, so it
        // becomes 0 in group 1. A separator position would give a child index equal to the count,
        // which is why getItemViewType sends separators elsewhere.
        int childIndex = position - 1;
        while (childIndex > items.get(groupIndex).getCount()) {
            childIndex -= items.get(groupIndex).getCount() + 1;
            groupIndex += 1;
        }
        return new Pair(groupIndex, childIndex);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupItemViewHolder) {
            int groupIndex = getGroupIndex(position);
            // Binding separator 0 restarts attachedViews, which later separators then refill.
            if (groupIndex == 0) {
                attachedViews.clear();
            }
            GroupItemViewHolder groupHolder = (GroupItemViewHolder) holder;
            // The row is at least the computed spacing high, and as high as the views it holds.
            groupHolder.rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            groupHolder.rootView.setMinimumHeight(getItemSpacing(groupIndex));
            // A recycled row still holds the views from its last bind.
            groupHolder.footerContainer.removeAllViews();
            groupHolder.headerContainer.removeAllViews();
            if (backgroundColor != 0) {
                groupHolder.rootView.setBackgroundColor(backgroundColor);
            }
            // The footer container shows the previous group's getFooterView(), or that group's
            // tips text, hidden when empty.
            if (groupIndex > 0) {
                View footerView = getFooterView(groupIndex-1);
                if (footerView == null) {
                    String tips = items.get(groupIndex-1).getTips();
                    TextView tv = createTextView();
                    tv.setVisibility(StringUtils.isEmptyOrNull(tips) ? View.GONE : View.VISIBLE);
                    tv.setText(tips);
                    footerView = tv;
                } else if (footerView.getParent() != null) {
                    ((ViewGroup)footerView.getParent()).removeView(footerView);
                }
                // A custom footer may still sit in another row's container, and a View with a
                // parent cannot be added again, so it is detached first.
                groupHolder.footerContainer.addView(footerView);
            }
            // The trailing separator, whose index equals items.size(), gets a footer only.
            if (groupIndex < items.size()) {
                // The header container shows the current group's getHeaderView(), or its title,
                // hidden when empty.
                View headerView = getHeaderView(groupIndex);
                if (headerView == null) {
                    String title = items.get(groupIndex).getTitle();
                    TextView tv = createTextView();
                    tv.setVisibility(StringUtils.isEmptyOrNull(title) ? View.GONE: View.VISIBLE);
                    tv.setText(title);
                    headerView = tv;
                } else if (headerView.getParent() != null) {
                    ((ViewGroup)headerView.getParent()).removeView(headerView);
                }
                attachedViews.add(headerView);
                groupHolder.headerContainer.addView(headerView);
            }
        } else {
            Pair position2 = findGroupPosition(position);
            bindChildViewHolder(holder, (int) position2.first, (int) position2.second);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 is reserved for separators, so getChildViewType must return other values.
        if (viewType == 0) {
            return new GroupItemViewHolder(LayoutInflater.from(context).inflate(R.layout.group_adapter_item, parent, false));
        }
        return createChildViewHolder((RecyclerView) parent, viewType);
    }

    // Returns the index of the group whose separator sits at the position, or -1.
    public int getGroupIndex(int position) {
        // Each step jumps past one separator and its group's children. With counts 2 and 3,
        // position 3 returns 1 and position 7 returns 2, the trailing separator. Position 1
        // overshoots to 3 and returns -1.
        int pos = 0;
        int index = 0;
        while (pos < position && index < items.size()) {
            pos += items.get(index).getCount() + 1;
            index++;
        }
        return pos != position ? -1:index;
    }

    public abstract RecyclerView.ViewHolder createChildViewHolder(RecyclerView parent, int viewType);

    public abstract void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupIndex, int index);

    @Override
    public int getItemViewType(int position) {
        if (isGroupHeaderPosition(position)) {
            return 0;
        } else {
            Pair groupIndex = findGroupPosition(position);
            return getChildViewType((int) groupIndex.first, (int) groupIndex.second);
        }
    }

    public abstract int getChildViewType(int groupIndex, int index);

    /**
     * Overridable; null makes the separator fall back to the group's title.
     */
    public View getHeaderView(int groupPosition) {
        ChildAdapterHolder helper = items.get(groupPosition).getGroupHelper();
        return helper != null ? helper.getHeaderView() : null;
    }

    public View getFooterView(int groupPosition) {
        ChildAdapterHolder helper = items.get(groupPosition).getGroupHelper();
        return helper != null ? helper.getFooterView() : null;
    }

    public boolean isGroupHeaderPosition(int groupPosition) {
        return getGroupIndex(groupPosition) != -1;
    }

    /**
     * Takes an adapter position. It is true for a separator with zero spacing, no custom footer
     * from the previous group, and either a null recorded header or no group after it. It is false
     * for children and for separators whose header is not recorded yet.
     */
    public boolean isEmptyPlaceholder(int groupPosition) {
        int groupIndex = getGroupIndex(groupPosition);
        if (groupIndex != -1 && groupIndex < attachedViews.size()) {
            if (getItemSpacing(groupIndex) > 0) {
                return false;
            }
            if (groupIndex > 0 && getFooterView(groupIndex - 1) != null) {
                return false;
            }
            if (groupIndex < items.size()) {
                return attachedViews.get(groupIndex) == null;
            } else {
                return  true;
            }
        } else {
            return false;
        }
    }

    private class GroupItemViewHolder extends RecyclerView.ViewHolder {
        FrameLayout headerContainer;
        FrameLayout footerContainer;
        View rootView;

        private GroupItemViewHolder(View itemView) {
            super(itemView);
            headerContainer = itemView.findViewById(R.id.group_header_container);
            footerContainer = itemView.findViewById(R.id.group_footer_container);
            rootView = itemView.findViewById(R.id.group_root);
        }

    }
}
