/*
 * Builds a dialog from a shared layout with an optional title, a content view that each subclass
 * supplies, and up to two text buttons. Callers chain the setters before the first show, because
 * onCreate reads the title, texts and colour once when it builds the views. A click on either
 * button reports that button's text to the single DialogButtonClick listener and then dismisses
 * the dialog. Cancelling by back or an outside touch reports an empty string instead, so the
 * listener tells the three outcomes apart by text.
 */
package im.xinda.youdu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import im.xinda.youdu.R;

public abstract class BaseButtonDialog extends Dialog {

    protected String negativeText;
    /**
     * Text colour for the positive button, applied only when highlightPositive is true; it
     * defaults to the dialog_positive_highlight colour resource.
     */
    protected int positiveColor;
    protected boolean highlightPositive;

    protected Context context;

    protected LinearLayout buttonBar;
    protected Button positiveButton;
    protected Button negativeButton;
    protected DialogButtonClick buttonListener;
    protected String positiveText;

    protected String title;
    protected TextView titleView;
    protected FrameLayout contentContainer;

    public BaseButtonDialog(Context context) {
        super(context, R.style.base_dialog);
        this.context = context;
        positiveColor = ContextCompat.getColor(context, R.color.dialog_positive_highlight);
        setCanceledOnTouchOutside(true);
    }
    private void onPositiveClick(View view) {
        if (buttonListener != null) {
            buttonListener.onButtonClick(positiveText);
        }
        // dismiss does not fire the cancel listener, so a button click reaches buttonListener once
        // and is never followed by the empty-string cancel report.
        dismiss();
    }
    private void onNegativeClick(View view) {
        if (buttonListener != null) {
            buttonListener.onButtonClick(negativeText);
        }
        dismiss();
    }

    private void onCancelled(DialogInterface dialog) {
        if (buttonListener != null) {
            // An empty string marks a cancel; it cannot clash with a visible button because
            // onCreate hides any button whose text is empty.
            buttonListener.onButtonClick("");
        }
    }

    public String getPositiveText() {
        return positiveText;
    }

    protected boolean hasButtons() {
        // Uses the same non-empty test that onCreate uses to show buttons, so this is true exactly
        // when the button bar stays visible.
        return (positiveText != null && positiveText.length() > 0) || (negativeText != null && negativeText.length() > 0);
    }

    protected boolean hasTitle() {
        return title != null && title.length() > 0;
    }

    public BaseButtonDialog setButtonListener(DialogButtonClick listener) {
        this.buttonListener = listener;
        return this;
    }
    public BaseButtonDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public BaseButtonDialog setHighlightPositive(boolean highlightPositive) {
        this.highlightPositive = highlightPositive;
        return this;
    }

    public BaseButtonDialog setPositiveColor(int color) {
        positiveColor = color;
        return this;
    }

    public BaseButtonDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }
    protected abstract View createContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
        titleView = findViewById(R.id.dialog_title);
        if (title != null && title.length() > 0) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        contentContainer = findViewById(R.id.dialog_content);
        // titleView is already found at this point, so subclasses may style it inside
        // createContentView.
        contentContainer.addView(createContentView());
        buttonBar = findViewById(R.id.dialog_button_bar);
        positiveButton = findViewById(R.id.dialog_positive_button);
        if (positiveText != null && positiveText.length() > 0) {
            positiveButton.setText(positiveText);
            if (highlightPositive) {
                positiveButton.setTextColor(positiveColor);
            }
            BaseButtonDialog self = this;
            positiveButton.setOnClickListener((View view) -> self.onPositiveClick(view));
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        negativeButton = findViewById(R.id.dialog_negative_button);
        if (negativeText != null && negativeText.length() > 0) {
            negativeButton.setText(negativeText);
            BaseButtonDialog self = this;
            negativeButton.setOnClickListener((View view) -> self.onNegativeClick(view));
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        // With no visible button the whole bar is hidden, which leaves only the title and the
        // content.
        if (positiveButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE) {
            buttonBar.setVisibility(View.GONE);
        }
        // Installed on every create, so an OnCancelListener set from outside before show is
        // replaced by this one.
        OnCancelListener cancelListener = (DialogInterface di) -> onCancelled(di);
        setOnCancelListener(cancelListener);
    }

    public BaseButtonDialog setTitleText(String titleText) {
        this.title = titleText;
        return this;
    }

    protected BaseButtonDialog updatePositiveText(String positiveText) {
        // Only valid after onCreate has found positiveButton. It changes the label shown but not
        // positiveText, so the listener still receives the old text.
        positiveButton.setText(positiveText);
        return this;
    }
}
