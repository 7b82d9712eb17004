/*
 * Builds a form with an optional title, an optional tip and one row per FormItem inside a vertical
 * LinearLayout. Split lines are inflated between the rows. Each row gets a title, a YDEditText
 * configured from its item and an optional clickable image. Clicks on a row's image come back
 * through this view's onClick and reach the registered listener as the row position. The shared
 * TextWatcher is handed to each row when it is bound, so setTextWatcher must be called before
 * setFormItemInfoList to reach the fields.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.R;

import java.util.List;

public class YDFormView extends FrameLayout implements View.OnClickListener {

    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView tipView;

    private String title;
    private String tip;
    private List<FormItem> formItems;

    /**
     * It is copied into each row's YDEditText when that row is bound. Changing it afterwards does
     * not reach rows that are already built.
     */
    private TextWatcher textWatcher;
    private OnImageClickListener imageClickListener;

    public YDFormView(Context context) {
        this(context, null, 0);
    }

    public YDFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YDFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_form, this);
        contentLayout = (LinearLayout) findViewById(R.id.form_content_ll);
        titleView = (TextView) findViewById(R.id.form_title_textview);
        tipView = (TextView) findViewById(R.id.form_tip_textview);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setTitle(String title) {
        this.title = title;
        // The title must not be null. An empty string hides the title view.
        titleView.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
        titleView.setText(title);
    }

    public void setTip(String tip) {
        this.tip = tip;
        tipView.setVisibility(tip.length() > 0 ? View.VISIBLE : View.GONE);
        tipView.setText(tip);
    }

    public void setTipListener(OnClickListener listener) {
        // The tip is recoloured so that it shows it can be clicked.
        tipView.setTextColor(getResources().getColor(R.color.text_bule));
        tipView.setOnClickListener(listener);
    }

    public String getText(int position) {
        // Row i is child i*2 because split lines fill the odd indices. Position 2 reads child 4,
        // skipping the lines at children 1 and 3.
        return ((YDEditText) contentLayout.getChildAt(position * 2).findViewById(R.id.form_item_edittext)).getText().toString();
    }

    public YDEditText getYDEditText(int position) {
        return (YDEditText) contentLayout.getChildAt(position * 2).findViewById(R.id.form_item_edittext);
    }

    private void addFormItemView() {
        // Inflating with contentLayout as the root appends the row as the last child.
        LayoutInflater.from(getContext()).inflate(R.layout.view_form_item, contentLayout);
    }

    private void addSplitLine() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_spilt_line_middle, contentLayout);
    }

    // item views sit at even child indices, split lines between them
    private void bindFormItem(int position, FormItem formItem) {
        ((TextView) contentLayout.getChildAt(position * 2).findViewById(R.id.form_item_title)).setText(formItem.title);
        YDEditText editText = (YDEditText) contentLayout.getChildAt(position * 2).findViewById(R.id.form_item_edittext);
        editText.setHint(formItem.hint);
        editText.setInputType(formItem.inputType);
        // This replaces that field's single outside watcher. If the watcher is null, nothing is
        // forwarded.
        editText.addTextChangedListener(textWatcher);
        // The default maxLength of 0 leaves the field without a length filter.
        if (formItem.maxLength > 0) {
            editText.setMaxLength(formItem.maxLength);
        }

        ImageView imageView = (ImageView) contentLayout.getChildAt(position * 2).findViewById(R.id.form_item_imageview);
        // A drawableId of 0 means the row has no image. The tag stores the row position so that
        // onClick can report it.
        if (formItem.drawableId > 0) {
            imageView.setImageDrawable(getResources().getDrawable(formItem.drawableId));
            imageView.setOnClickListener(this);
            imageView.setTag(position);
        }
        imageView.setVisibility(formItem.drawableId > 0 ? View.VISIBLE : View.GONE);
    }

    public void setFormItemInfoList(List<FormItem> formItemInfoList) {
        this.formItems = formItemInfoList;
        // Old rows are removed first, so a repeated call rebuilds the form and null leaves it
        // empty.
        contentLayout.removeAllViews();
        if (formItemInfoList != null) {
            for (int i = 0; i < formItemInfoList.size(); i++) {
                addFormItemView();
                // A row is inflated before its split line, so row i lands at child 2i in time to
                // be bound. Three items give the children row, line, row, line, row.
                if (i != formItemInfoList.size() - 1) {
                    addSplitLine();
                }
                bindFormItem(i, formItemInfoList.get(i));
            }
        }
    }

    public void setOnItemImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the row images register this view as their click listener. Their tag is the
            // Integer position set in bindFormItem.
            case R.id.form_item_imageview:
                if (imageClickListener != null) {
                    imageClickListener.onImageClick((Integer) view.getTag());
                }
                break;
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    /**
     * hint, title, inputType and maxLength are read directly by bindFormItem.
     */
    public static class FormItem {
        String hint;
        String title;
        int inputType;
        int maxLength;
        private int drawableId;

        public FormItem(String title, String hint) {
            // An inputType of 1 is InputType.TYPE_CLASS_TEXT, which is plain text.
            this(title, hint, 1);
        }

        public FormItem(String title, String hint, int inputType) {
            // A maxLength of 0 means bindFormItem sets no length limit.
            this(title, hint, inputType, 0);
        }

        public FormItem(String title, String hint, int inputType, int maxLength) {
            this.hint = hint;
            this.title = title;
            this.inputType = inputType;
            this.maxLength = maxLength;
        }

        /**
         * Returns this so it can be chained after a constructor. Leaving it unset keeps 0, which
         * hides the row image.
         */
        public FormItem setDrawableId(@Nullable int drawableId) {
            this.drawableId = drawableId;
            return this;
        }
    }
}
