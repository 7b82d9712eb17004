/*
 * Builds a vertical form of labeled YDEditText rows from a list of FormItemInfo, inserting a
 * divider between neighboring rows so item i sits at container child 2i. setFormItemInfoList
 * rebuilds all rows, and every index-based getter relies on that 2i layout. The watcher is copied
 * into each field at bind time, so it must be set before the list. The image-click listener, by
 * contrast, is looked up on each tap. Title and tip lines show only when given non-empty text.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import java.util.List;

import im.xinda.youdu.R;

public class YDFormView extends FrameLayout implements View.OnClickListener {
    private LinearLayout container;
    private TextWatcher textWatcher;
    private String title;
    private String tip;
    private TextView titleView;
    private TextView tipView;
    private List<FormItemInfo> formItems;

    private OnItemImageClickListener itemImageClickListener;

    public YDFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YDFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_ydformedittexts, this);
        container = findViewById(R.id.Container);
        titleView = findViewById(R.id.FormTitle);
        tipView = findViewById(R.id.Tip);
    }

    /**
     * Inflates with the container as attached root, appending the row as its last child.
     */
    private void addItemRow() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_ydformedittextitem, container);
    }

    private void addDividerRow() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_divider, container);
    }

    /**
     * Expects the row for index to be appended already; e.g. index 2 maps to child 4, after item
     * 0, divider, item 1, divider.
     */
    private void bindItem(int index, FormItemInfo info) {
        // item rows alternate with divider rows in the container
        int i = index * 2;
        ((TextView) container.getChildAt(i).findViewById(R.id.Label)).setText(info.label);

        // The description view is hidden for null or empty text, as with items from the
        // constructors that leave description null.
        if (!StringUtils.isEmptyOrNull(info.description)) {

            (container.getChildAt(i).findViewById(R.id.Description)).setVisibility(VISIBLE);
            ((TextView) container.getChildAt(i).findViewById(R.id.Description)).setText(info.description);
        } else {
            (container.getChildAt(i).findViewById(R.id.Description)).setVisibility(GONE);
        }

        YDEditText ydEditText = container.getChildAt(i).findViewById(R.id.Value);
        ydEditText.setHint(info.hint);
        ydEditText.setInputType(info.inputType);
        ydEditText.setTextWatcher(textWatcher);
        // Zero or a negative value adds no length filter to the field.
        if (info.maxLength > 0) {
            ydEditText.setMaxLength(info.maxLength);
        }
        final ImageView imageView = container.getChildAt(i).findViewById(R.id.RightButton);
        // The tag stores the row index that onClick passes to the listener; rows without an icon
        // keep the view hidden and get no click listener here.
        if (info.iconId > 0) {
            imageView.setImageDrawable(ResourceUtils.getDrawable(info.iconId));
            imageView.setOnClickListener(this);
            imageView.setTag(index);
        }
        imageView.setVisibility(info.iconId > 0 ? VISIBLE : GONE);
    }

    /**
     * An index beyond the last row makes getChildAt return null, so these getters throw
     * NullPointerException.
     */
    public ImageView getItemImageView(int index) {
        return container.getChildAt(index * 2).findViewById(R.id.RightButton);
    }

    public String getItemText(int index) {
        return ((YDEditText) container.getChildAt(index * 2).findViewById(R.id.Value)).getText().toString();
    }

    public YDEditText getItemEditText(int index) {
        return container.getChildAt(index * 2).findViewById(R.id.Value);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only icon buttons are routed here; the boxed Integer tag set in bindItem becomes the row
        // index.
        if (id == R.id.RightButton) {
            if (itemImageClickListener != null) {
                itemImageClickListener.onItemImageClick((Integer) v.getTag());
            }
        }
    }

    /**
     * Each row is appended, then its divider, before bindItem runs, so child 2i already exists; a
     * null list leaves the form empty.
     */
    public void setFormItemInfoList(List<FormItemInfo> list) {
        formItems = list;
        container.removeAllViews();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                addItemRow();
                if (i != list.size() - 1) {
                    addDividerRow();
                }
                bindItem(i, list.get(i));
            }
        }
    }

    public void setOnItemImageClickListener(OnItemImageClickListener onItemImageClickListener) {
        itemImageClickListener = onItemImageClickListener;
    }

    public void setTextWatcher(TextWatcher watcher) {
        textWatcher = watcher;
    }

    /**
     * tip must be non-null; an empty string hides the view.
     */
    public void setTip(String tip) {
        this.tip = tip;
        tipView.setVisibility(tip.length() > 0 ? VISIBLE : GONE);
        tipView.setText(tip);
    }

    /**
     * Recolors the tip as a link and makes the whole tip view clickable.
     */
    public void setTipListener(OnClickListener listener) {
        tipView.setTextColor(ResourceUtils.getColor(R.color.tip_link_color));
        tipView.setOnClickListener(listener);
    }

    /**
     * Same contract as setTip: non-null text, and empty text hides the view.
     */
    public void setTitle(String title) {
        this.title = title;
        titleView.setVisibility(title.length() > 0 ? VISIBLE : GONE);
        this.titleView.setText(title);
    }

    public interface OnItemImageClickListener {
        void onItemImageClick(int index);
    }

    public static class FormItemInfo {
        String label;
        String description;
        String hint;
        int inputType;
        int maxLength;
        private int iconId;

        public FormItemInfo(String label, String hint) {
            // 1 is InputType.TYPE_CLASS_TEXT, giving plain text input.
            this(label, hint, 1);
        }

        /**
         * Takes description first, so its three String parameters are ordered differently from the
         * label-first constructors.
         */
        public FormItemInfo(String description, String label, String hint) {
            this(description, label, hint, 1, 0);
        }

        public FormItemInfo(String label, String hint, int inputType) {
            this(label, hint, inputType, 0);
        }

        public FormItemInfo(String label, String hint, int inputType, int maxLength) {
            this.label = label;
            this.hint = hint;
            this.inputType = inputType;
            this.maxLength = maxLength;
        }

        public FormItemInfo(String description, String label, String hint, int inputType, int maxLength) {
            this.description = description;
            this.label = label;
            this.hint = hint;
            this.inputType = inputType;
            this.maxLength = maxLength;
        }
    }
}
