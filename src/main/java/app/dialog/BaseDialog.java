/*
 * Provides the shared frame for the app's dialogs: a title, a content area the subclass fills
 * through createContentView, and up to two text buttons. Chained setters configure it, and
 * onCreate builds it once. A button tap reports that button's text to a single ConfirmListener and
 * then dismisses, while a cancel reports an empty string. Setters only take effect when called
 * before the first show, because onCreate reads the fields just once.
 */
package app.dialog;

import im.xinda.youdu.R;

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


public abstract class BaseDialog extends Dialog {
    protected String title, negativeText, positiveText;
    protected boolean tintPositive;
    protected int positiveColor;
    protected TextView titleView;
    protected LinearLayout buttonContainer;
    protected FrameLayout contentContainer;
    protected Button positiveButton, negativeButton;
    protected ConfirmListener listener;
    protected Context context;

    public BaseDialog(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
        // Default tint for the positive button; it is applied only when tintPositive is set.
        this.positiveColor = ContextCompat.getColor(context, R.color.positive_text);
        setCanceledOnTouchOutside(true);
    }

    private void onPositiveClick(View view) {
        if (listener != null) {
            // The listener hears the click before dismiss runs, so it still sees the dialog
            // showing.
            listener.onClick(positiveText);
        }

        dismiss();
    }

    private void onNegativeClick(View view) {
        if (listener != null) {
            listener.onClick(negativeText);
        }
        dismiss();
    }

    /**
     * Installed as the cancel listener in onCreate, so it runs when the dialog is cancelled, such
     * as by back press or an outside touch, but not when a button dismisses it.
     */
    private void onCancelled(DialogInterface dialog) {
        if (listener != null) {
            listener.onClick("");
        }
    }

    protected abstract View createContentView();

    public String getPositiveText() {
        return positiveText;
    }

    /**
     * True when either button has non-empty text, positive or negative; ListDialog uses it to
     * decide whether its last row sits above a button bar.
     */
    protected boolean hasNegativeText() {
        return (positiveText != null && positiveText.length() > 0) || (negativeText != null && negativeText.length() > 0);
    }

    protected boolean hasTitle() {
        return title != null && title.length() > 0;
    }

    public BaseDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseDialog setPositiveText(String text) {
        positiveText = text;
        return this;
    }

    public BaseDialog setNegativeText(String text) {
        negativeText = text;
        return this;
    }

    public BaseDialog setTintPositive(boolean tintPositive) {
        this.tintPositive = tintPositive;
        return this;
    }

    public BaseDialog setPositiveColor(int color) {
        this.positiveColor = color;
        return this;
    }

    public BaseDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog);
        titleView = findViewById(R.id.dialog_title);
        if (this.title != null && this.title.length() > 0) {
            titleView.setText(this.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        contentContainer = findViewById(R.id.dialog_content);
        // Called after titleView is assigned and before the buttons are looked up, so a subclass
        // may style the title here but must not touch the buttons.
        contentContainer.addView(createContentView());
        buttonContainer = findViewById(R.id.dialog_buttons);
        positiveButton = findViewById(R.id.dialog_positive);
        // Null or empty text hides a button; for example positiveText "" leaves only the negative
        // button, and if both are empty the check below hides the whole button row.
        if (positiveText != null && positiveText.length() > 0) {
            positiveButton.setText(positiveText);
            if (tintPositive) {
                positiveButton.setTextColor(positiveColor);
            }
            BaseDialog td = this;
            positiveButton.setOnClickListener(v -> (td).onPositiveClick(v));
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        negativeButton = findViewById(R.id.dialog_negative);
        if (negativeText != null && negativeText.length() > 0) {
            negativeButton.setText(negativeText);
            BaseDialog td = this;
            negativeButton.setOnClickListener(v -> (td).onNegativeClick(v));
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        if (positiveButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE) {
            buttonContainer.setVisibility(View.GONE);
        }
        BaseDialog td = this;
        setOnCancelListener(v -> (td).onCancelled(v));
    }

    /**
     * Changes only the visible label, and the listener still receives positiveText; it needs
     * onCreate to have run so that positiveButton exists.
     */
    protected BaseDialog updatePositiveButtonText(String text) {
        positiveButton.setText(text);
        return this;
    }
}
