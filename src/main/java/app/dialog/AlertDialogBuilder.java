package app.dialog;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import im.xinda.youdu.ui.dialog.BaseButtonDialog;
import im.xinda.youdu.ui.dialog.DialogButtonClick;

/**
 * The app's alert: a title, a message and up to two buttons; the listener hears the label of the
 * button pressed ("" for a cancel). The setters have the several names the screens use.
 */
public class AlertDialogBuilder extends BaseButtonDialog {

    private CharSequence message;
    private float messageTextSize;
    private boolean titleVisible = true;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        TextView view = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        if (message instanceof String && ((String) message).contains("</a>")) {
            // a message with links (the login's agreement) shows them as links, as the login screen does
            view.setText(Html.fromHtml((String) message));
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            view.setText(message);
        }
        if (messageTextSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
        }
        return view;
    }

    @Override
    public void show() {
        if (!titleVisible) {
            title = null;
        }
        super.show();
    }

    // ---- title ----

    @Override
    public AlertDialogBuilder setTitleText(String titleText) {
        super.setTitleText(titleText);
        return this;
    }

    public AlertDialogBuilder setTitle(String titleText) {
        return setTitleText(titleText);
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(context.getString(titleId));
    }

    public AlertDialogBuilder withTitle(String titleText) {
        return setTitleText(titleText);
    }

    public AlertDialogBuilder setTitleVisible(boolean visible) {
        titleVisible = visible;
        return this;
    }

    public AlertDialogBuilder setTitleEnabled(boolean enabled) {
        return setTitleVisible(enabled);
    }

    // ---- message ----

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setMessageText(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder setContent(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder setContentText(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder setContentTextSize(float sizeSp) {
        messageTextSize = sizeSp;
        return this;
    }

    // ---- the positive button ----

    @Override
    public AlertDialogBuilder setPositiveText(String text) {
        super.setPositiveText(text);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text) {
        return setPositiveText(text);
    }

    /** The positive button (labelled OK when no text was given) and the listener. */
    public AlertDialogBuilder setPositiveButton(DialogButtonClick listener) {
        if (positiveText == null || positiveText.isEmpty()) {
            setPositiveText(context.getString(android.R.string.ok));
        }
        return setOnButtonClickListener(listener);
    }

    public AlertDialogBuilder setPositiveButtonText(String text) {
        return setPositiveText(text);
    }

    public String getPositiveButtonText() {
        return getPositiveText();
    }

    public AlertDialogBuilder setConfirmText(String text) {
        return setPositiveText(text);
    }

    public AlertDialogBuilder setConfirmButton(String text) {
        return setPositiveText(text);
    }

    public AlertDialogBuilder setFirstButton(String text) {
        return setPositiveText(text);
    }

    public AlertDialogBuilder setFirstButtonText(String text) {
        return setPositiveText(text);
    }

    public AlertDialogBuilder withPositiveText(String text) {
        return setPositiveText(text);
    }

    @Override
    public AlertDialogBuilder setHighlightPositive(boolean highlightPositive) {
        super.setHighlightPositive(highlightPositive);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveColor(int color) {
        super.setPositiveColor(color);
        return this;
    }

    /** The positive button's text in this colour. */
    public AlertDialogBuilder setConfirmColor(int color) {
        return setPositiveColor(color).setHighlightPositive(true);
    }

    /** Only the positive button reaches the action, with its label. */
    public AlertDialogBuilder setPositiveAction(DialogButtonClick action) {
        return setOnButtonClickListener(label -> {
            if (label.equals(positiveText)) {
                action.onButtonClick(label);
            }
        });
    }

    // ---- the negative button ----

    @Override
    public AlertDialogBuilder setNegativeText(String text) {
        super.setNegativeText(text);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text) {
        return setNegativeText(text);
    }

    public AlertDialogBuilder setNegativeButtonText(String text) {
        return setNegativeText(text);
    }

    public AlertDialogBuilder setCancelText(String text) {
        return setNegativeText(text);
    }

    public AlertDialogBuilder setCancelButton(String text) {
        return setNegativeText(text);
    }

    public AlertDialogBuilder setSecondButton(String text) {
        return setNegativeText(text);
    }

    public AlertDialogBuilder setSecondButtonText(String text) {
        return setNegativeText(text);
    }

    // ---- the listener, and the rest ----

    @Override
    public AlertDialogBuilder setButtonListener(DialogButtonClick listener) {
        super.setButtonListener(listener);
        return this;
    }

    public AlertDialogBuilder setOnButtonClickListener(DialogButtonClick listener) {
        return setButtonListener(listener);
    }

    public AlertDialogBuilder setOnButtonClick(DialogButtonClick listener) {
        return setButtonListener(listener);
    }

    public AlertDialogBuilder setButtonClickListener(DialogButtonClick listener) {
        return setButtonListener(listener);
    }

    public AlertDialogBuilder setButtonClick(DialogButtonClick listener) {
        return setButtonListener(listener);
    }

    /** Sets the listener; the dialog is ready to show. */
    public AlertDialogBuilder build(DialogButtonClick listener) {
        return setButtonListener(listener);
    }

    public AlertDialogBuilder createDialog(DialogButtonClick listener) {
        return setButtonListener(listener);
    }

    /** Whether back and a touch outside close the dialog. */
    public AlertDialogBuilder setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }
}
