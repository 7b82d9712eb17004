package app.dialog;

import android.content.Context;

import im.xinda.youdu.ui.dialog.DialogButtonClick;

/**
 * The alert dialog, and a one-call alert with a single OK button.
 */
public class AlertHelper extends AlertDialogBuilder {

    public AlertHelper(Context context) {
        super(context);
    }

    /** Shows title and message with an OK button; the listener (if any) hears its label. */
    public static AlertHelper showAlert(Context context, String title, String message, DialogButtonClick listener) {
        return showAlert(context, title, message, context.getString(android.R.string.ok), listener);
    }

    public static AlertHelper show(Context context, String title, String message, DialogButtonClick listener) {
        return showAlert(context, title, message, listener);
    }

    /** The same, with the button's own text. */
    public static AlertHelper showAlert(Context context, String title, String message, String buttonText, DialogButtonClick listener) {
        AlertHelper alert = new AlertHelper(context);
        alert.setTitleText(title).setMessage(message).setPositiveText(buttonText).setButtonListener(listener);
        alert.show();
        return alert;
    }
}
