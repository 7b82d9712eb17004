/*
 * Shows a text field with OK and Cancel buttons and turns the base dialog's button text into
 * onConfirm with the typed text, or into onCancel. Both show methods make the dialog
 * non-cancelable and open the soft keyboard 300 ms later on the handler, after the window is up.
 */
package im.xinda.youdu.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;

import im.xinda.youdu.R;

public class ConfirmDialog extends BaseButtonDialog {
    /**
     * Read once when the class loads. onButtonClick matches the clicked text against
     * CONFIRM_LABEL, so any other text counts as cancel.
     */
    public static final String CONFIRM_LABEL;
    public static final String CANCEL_LABEL;

    static {
        CONFIRM_LABEL = ResourceUtils.getFormattedString(R.string.confirm);
        CANCEL_LABEL = ResourceUtils.getFormattedString(R.string.cancel);
    }

    private EditText input;
    private String hint;

    private ConfirmDialog.OnItemClickListener listener;
    private Context dialogContext;
    private Handler handler = new Handler();

    public ConfirmDialog(Context dialogContext) {
        super(dialogContext);
        this.dialogContext = dialogContext;
        this.setPositiveText(CONFIRM_LABEL).setNegativeText(CANCEL_LABEL).setButtonListener((String string) ->
                onButtonClick(dialogContext, string)
        );
    }
    private void onButtonClick(Context context, String string) {
        // The keyboard is hidden before the listener check, so it closes even when no listener is
        // set.
        DisplayUtils.hideKeyboard(context, input);
        if (listener == null) return;
        if (string.equals(CONFIRM_LABEL)) {
            listener.onConfirm(input.getText().toString());
        } else {
            listener.onCancel();
        }
    }

    private void showKeyboard() {
        DisplayUtils.showKeyboard(dialogContext, input);
    }

    public void showKeyboardAtEnd() {
        DisplayUtils.showKeyboard(dialogContext, input);
        // Moves the cursor past the last character, for example to index 5 when the text has
        // length 5.
        input.setSelection(input.length());
    }
    @Override
    public ConfirmDialog setTitleText(String string) {
        return (ConfirmDialog) super.setTitleText(string);
    }
    public void showWithText(String text) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
        // Set after super.show because input is created by createContentView during onCreate,
        // which the first show triggers; before that, input is null.
        input.setText(text);
        handler.postDelayed(() -> showKeyboardAtEnd(), 300);
    }
    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_confirm, null);
        input = view.findViewById(R.id.confirm_input);
        // The layout's own button is OneButtonConfirmDialog's; this dialog confirms with its OK and Cancel.
        view.findViewById(R.id.confirm_dialog_button).setVisibility(View.GONE);
        // The hint is read only here, so setHint after the first show has no effect.
        input.setHint(hint);
        return view;
    }

    @Override
    public void show() {
        // With cancel disabled, back and outside touches do nothing, so the dialog closes only
        // through its two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
        handler.postDelayed(() -> showKeyboard(), 300);
    }
    public void hideKeyboard() {
        DisplayUtils.hideKeyboard(dialogContext, input);
    }

    public ConfirmDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public interface OnItemClickListener {
        void onConfirm(String result);
        void onCancel();

    }

    public ConfirmDialog setClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
