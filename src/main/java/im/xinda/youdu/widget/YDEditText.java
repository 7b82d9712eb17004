/*
 * Wraps an EditText and an ImageButton that clears it, both inflated from one layout, into a
 * single view. The constructor styles the field and lets XML attributes override that styling.
 * Every text change is passed on to at most one outside TextWatcher, and then the clear button is
 * shown or hidden by whether any text is left. Pressing the button empties the field, which sends
 * that change through the same path.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import im.xinda.youdu.R;
import im.xinda.youdu.utils.DisplayUtils;

public class YDEditText extends FrameLayout {

    private EditText editText;
    private ImageButton clearButton;
    private boolean hideClearButton;

    /**
     * Only one outside watcher is kept. Each call to addTextChangedListener replaces the last one,
     * and null stops forwarding.
     */
    private TextWatcher externalWatcher;

    public YDEditText(Context context) {
        this(context, null);
    }

    public YDEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YDEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_ydedittext, this);
        editText = (EditText) findViewById(R.id.yd_edittext);
        clearButton = (ImageButton) findViewById(R.id.yd_edittext_button);


        // These values act as fallbacks. The attribute reads below take the current colours as
        // defaults, so an attribute left out of XML keeps what is set here.
        editText.setSingleLine(true);
        editText.setTextSize(DisplayUtils.sp2px(context, 15.0F));
        editText.setTextColor(getResources().getColor(R.color.text_black));
        editText.setHintTextColor(getResources().getColor(R.color.text_light_gary));
        // With the two-argument chain and a null AttributeSet every read falls back to its
        // default. The array must stay open until the recycle at the end of the constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, im.xinda.youdu.resources.Styleables.YDEditText);
        // attribute indices: 0 text size, 1 text color, 2 hint, 3 hint color
        editText.setTextColor(ta.getColor(1, editText.getCurrentTextColor()));
        editText.setHintTextColor(ta.getColor(3, editText.getCurrentHintTextColor()));
        // The dimension comes back in pixels, so it is applied with the pixel unit to avoid
        // scaling it a second time; the default is 15 sp.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(0, DisplayUtils.sp2px(context, 15.0F)));
        // getString gives null when the attribute is absent, which leaves the field with no hint.
        editText.setHint(ta.getString(2));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (externalWatcher != null) {
                    externalWatcher.beforeTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (externalWatcher != null) {
                    externalWatcher.onTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (externalWatcher != null) {
                    externalWatcher.afterTextChanged(editable);
                }
                // This runs after the outside watcher on every edit. Typing "a" shows the button,
                // and deleting it hides the button again.
                updateClearButtonVisibility();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged. The outside watcher therefore sees
                // the clear, and the button then hides itself.
                editText.setText("");
            }
        });
        ta.recycle();
    }

    /**
     * A later call replaces an earlier watcher instead of adding to it.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        externalWatcher = watcher;
    }

    private void updateClearButtonVisibility() {
        clearButton.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public EditText getEditText() {
        return this.editText;
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setHint(CharSequence text) {
        editText.setHint(text);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter on the field with this one length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * The visibility is applied at once.
     */
    public void setHideClearButton(boolean hideClearButton) {
        this.hideClearButton = hideClearButton;
        if (clearButton != null) {
            clearButton.setVisibility(hideClearButton ? GONE : VISIBLE);
        }
    }
}
