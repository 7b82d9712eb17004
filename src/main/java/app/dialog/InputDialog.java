/*
 * Asks for one line of text and turns the base dialog's string result into an InputCallback call:
 * the confirm label yields onConfirm with the field's text, and any other result yields onCancel.
 * Both show methods make the dialog non-cancelable and raise the keyboard 300 ms after showing;
 * showWithText also fills the field first.
 */
package app.dialog;

import im.xinda.youdu.R;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import im.xinda.youdu.sdk.utils.RUtilsKt;
import im.xinda.youdu.sdk.utils.Utils;


public class InputDialog extends BaseDialog {
    /**
     * Loaded once when the class initializes; onButtonClicked compares the button text against
     * this same string.
     */
    public final static String confirmText = RUtilsKt.getString(R.string.confirm);
    public final static String cancelText = RUtilsKt.getString(R.string.cancel);

    private EditText inputField;
    private String hint;
    private InputCallback callback;
    private Handler handler = new Handler();

    public InputDialog(Context context) {
        super(context);
        InputDialog td = this;
        // The base listener is set here, so a later setListener call would bypass the callback.
        setPositiveText(confirmText).setNegativeText(cancelText).setListener((text) -> td.onButtonClicked(context, text));
    }

    private void onButtonClicked(Context context, String option) {
        // The keyboard is hidden before the callback check, so it closes even when no callback is
        // set.
        Utils.hideKeyboard(context, inputField);
        if (callback == null) {
            return;
        }

        if (option.equals(confirmText)) {
            callback.onConfirm(inputField.getText().toString());
        } else {
            callback.onCancel();
        }
    }

    @Override
    public InputDialog setTitle(String title) {
        return (InputDialog) super.setTitle(title);
    }

    public void showWithText(String text) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();

        // Comes after super.show because inputField is only created when the first show runs
        // onCreate.
        inputField.setText(text);
        InputDialog td = this;
        handler.postDelayed(() -> td.showKeyboardAndSelectAll(), 300);
    }


    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
        inputField = contentView.findViewById(R.id.input_dialog_edit);
        // The hint is read only here, so setHint must be called before the first show.
        inputField.setHint(hint);

        return contentView;
    }

    @Override
    public void show() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();

        InputDialog td = this;
        handler.postDelayed(() -> td.showKeyboard(), 300);
    }


    private void showKeyboard() {
        Utils.showKeyboard(context, inputField);
    }

    private void showKeyboardAndSelectAll() {
        Utils.showKeyboard(context, inputField);
        // Puts the cursor after the last character; for the text "abc" the selection index is 3.
        int limit = inputField.length();
        inputField.setSelection(limit);
    }

    public void hideKeyboard() {
        Utils.hideKeyboard(context, inputField);
    }


    public InputDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public InputDialog setCallback(InputCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface InputCallback {
        void onConfirm(String input);

        void onCancel();
    }
}
