package im.xinda.youdu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.app.YouduApp;
import im.xinda.youdu.ProgressStyles;

import java.util.HashMap;
import java.util.List;

/**
 * Row of equal-width tabs. Each tab is a RelativeLayout whose view id is the item id, and the
 * first item given to init starts selected.
 */
public class CustomIndicator extends LinearLayout {

    private Context context;
    private int useColorStateList = 1;
    private int textColor;
    private float textSize = 2f;
    private HashMap unreadFlags = new HashMap();
    private static final int defaultColor;
    private int selectedId;
    private int selectedIndex = 0;

    OnSelectedListener selectedListener;

    public CustomIndicator(Context context) {
        super(context);
    }

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ProgressStyles.CustomIndicatorStyle);
        int i = typedArray.getIndexCount();

        // Only attributes present in the XML are visited. Index 0 is the text color and index 1 is
        // the text size.
        for (int j = 0; j < i; ++j) {
            int k = typedArray.getIndex(j);
            switch (k) {
                case 0:
                    // a color state list resource, or else a plain color
                    this.textColor = typedArray.getResourceId(0, 0);

                    // A resource id of 0 means the color was given as a literal value. In that
                    // case it is read as a plain color and the color state list mode is turned
                    // off.
                    if (this.textColor == 0) {
                        this.textColor = typedArray.getColor(0, defaultColor);
                        this.useColorStateList = 0;
                    }
                    break;

                case 1:
                    this.textSize = typedArray.getFloat(1, 2.0F);
            }

        }

        typedArray.recycle();
        if (this.useColorStateList == 1 && this.textColor == 0) {
            this.textColor = defaultColor;
            this.useColorStateList = 0;
        }
    }

    public void init(List<IndicatorItem> items) {
        // Null or empty lists are rejected, since the first item's id becomes the selection.
        if ((items == null) || (items.size() == 0)) {
            throw new NullPointerException("item的个数不能为0");
        }
        // This must be set before the items are added, because addItem compares each id against
        // it.
        selectedId = items.get(0).getId();
        for (IndicatorItem item : items) {
            addItem(item.getId(), item.getIco(), item.getTitle(), item.isNeedUnread());
        }
    }

    private void addItem(int id, int icon, String title, boolean isNeedUnreadFlags) {
        RelativeLayout itemLayout =
                (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.custom_indicator_item, null);

        TextView titleView =
                (TextView) itemLayout.findViewById(R.id.indicator_item_title);
        titleView.setText(title);
        if (useColorStateList == 1) {
            titleView.setTextColor(getResources().getColorStateList(this.textColor));
        } else {
            titleView.setTextColor(this.textColor);
        }
        titleView.setTextSize(this.textSize);

        ((ImageView) itemLayout.findViewById(R.id.indicator_item_ico)).
                setImageResource(icon);
        ((TextView) itemLayout.findViewById(R.id.indicator_item_un_read)).setVisibility(8);
        // setUnread reads this flag back by id and unboxes it, so it expects an id that was added
        // through init.
        unreadFlags.put(id, isNeedUnreadFlags);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;
        // Weight 1 on every item splits the row width evenly.
        layoutParams.weight = 1.0F;
        addView(itemLayout, layoutParams);
        itemLayout.setId(id);
        if (selectedId == id) {
            itemLayout.setSelected(true);
        } else {
            itemLayout.setSelected(false);
        }
        itemLayout.setOnClickListener(new IndicatorClickListener(this, itemLayout));
    }

    public void update(int id) {
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view.getId() == id) {
                view.setSelected(true);
                continue;
            }
            view.setSelected(false);
        }
    }

    public void setUnread(int id, int count) {
        RelativeLayout itemLayout = findItemLayout(id);
        TextView textView = (TextView) itemLayout.findViewById(R.id.indicator_item_un_read);
        ImageView unReadNoNumberView =
                (ImageView) itemLayout.findViewById(R.id.indicator_item_unread_no_number);
        boolean isNeedUnread = (Boolean) unreadFlags.get(id);

        // Only item 0 shows a number, and counts above 99 show three middle dots. For example, 5
        // shows "5" and 150 shows "···". Other flagged items show just the plain dot while the
        // count is nonzero.
        if (id == 0 && count != 0 && isNeedUnread) {
            if (count > 99) {
                textView.setText("\u00b7\u00b7\u00b7");
            } else {
                textView.setText(count + "");
            }
            // 8 is GONE and 0 is VISIBLE.
            unReadNoNumberView.setVisibility(8);
            textView.setVisibility(0);
        } else {
            textView.setVisibility(8);
            unReadNoNumberView.setVisibility(((count == 0) || (!isNeedUnread)) ? 8 : 0);
        }
        // The count is kept in the tag so that getUnread can return it. getUnread returns 0 when
        // the count was never set or the id is absent.
        itemLayout.setTag(R.id.tag_first, count);
    }

    public int getUnread(int id) {
        int i = 0;
        RelativeLayout itemLayout = findItemLayout(id);
        if ((itemLayout != null) && (itemLayout.getTag(R.id.tag_first) != null))
            i = ((Integer) itemLayout.getTag(R.id.tag_first)).intValue();
        return i;
    }

    final private RelativeLayout findItemLayout(int id) {
        RelativeLayout itemLayout = null;
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            // Returns null when no child has the id.
            if ((view instanceof RelativeLayout) && (view.getId() == id)) {
                itemLayout = (RelativeLayout) view;
                break;
            }
        }
        return itemLayout;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    static {
        // Runs when the class loads, so the application context must already be available.
        defaultColor = YouduApp.getContext().getResources().getColor(R.color.logo_blue);
    }
}
