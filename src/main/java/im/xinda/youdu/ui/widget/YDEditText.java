/*
 * Wraps a single-line EditText and a clear button inflated from one layout, applying default text
 * colors and size that styled attributes may override. A private TextWatcher registered once in
 * the constructor forwards every text event to whichever external watcher is currently set. After
 * forwarding, it shows the clear button only while the text is non-empty. Tapping the button
 * empties the text, which runs the same watcher path and hides the button again. The remaining
 * public methods delegate to the inner EditText, which getEditText also exposes directly.
 */
package im.xinda.youdu.ui.widget;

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

import androidx.core.content.ContextCompat;

import im.xinda.youdu.sdk.utils.DisplayUtils;

import im.xinda.youdu.R;

public class YDEditText extends FrameLayout {

    private ImageButton clearButton;
    private EditText editText;
    private TextWatcher textWatcher;
    private boolean hideClearButton;

    public YDEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YDEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_ydedittext, this);
        editText = findViewById(R.id.Editor);
        clearButton = findViewById(R.id.ClearButton);
        editText.setSingleLine(true);
        // The size set here is read back in pixels as the fallback when no textSize attribute is
        // given.
        editText.setTextSize(DisplayUtils.dpToSp(context, 15));
        editText.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.hint_color));

        // These attributes are read after the defaults above and override text color, hint
        // color and size. When an attribute is absent, the defaults above are kept.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.YDEditText);
        editText.setTextColor(ta.getColor(R.styleable.YDEditText_textColor, editText.getCurrentTextColor()));
        editText.setHintTextColor(ta.getColor(R.styleable.YDEditText_hintColor, editText.getCurrentHintTextColor()));
        // getDimension and getTextSize both yield pixels, hence the PX unit; without it the
        // fallback would be rescaled as sp.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.YDEditText_textSize, editText.getTextSize()));
        // getString returns null when the hint attribute is absent, leaving the field without a
        // hint.
        editText.setHint(ta.getString(R.styleable.YDEditText_hint));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
                updateClearButton();
            }
        });
        clearButton.setOnClickListener(this::onClearClicked);
        // Recycled only after all attribute reads; the TypedArray must not be used afterwards.
        ta.recycle();
    }

    private void onClearClicked(View v) {
        editText.setText("");
    }

    private void updateClearButton() {
        clearButton.setVisibility(editText.getText().length() > 0 ? VISIBLE : GONE);
    }

    /**
     * Only one external watcher is held; setting another replaces it, and null stops forwarding
     * without affecting the clear button updates.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setHideClearButton(boolean hide) {
        hideClearButton = hide;
        if (clearButton != null) {
            clearButton.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Replaces every existing InputFilter with a single length limit, so filters set earlier on
     * the EditText are dropped.
     */
    public void setMaxLength(int max) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * The index must lie within the current text length, or EditText throws
     * IndexOutOfBoundsException.
     */
    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setText(String name) {
        editText.setText(name);
    }
}
