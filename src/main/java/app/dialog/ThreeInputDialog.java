/*
 * Builds a content area with three text fields and an optional hint line, and exposes each field's
 * current text through getters.
 */
package app.dialog;

import im.xinda.youdu.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


public class ThreeInputDialog extends BaseDialog {
    private EditText firstField;
    private EditText secondField;
    private EditText thirdField;

    private TextView hintView;
    private String hintText;

    public ThreeInputDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View v = LayoutInflater.from(context).inflate(R.layout.three_input_dialog, null);
        firstField = v.findViewById(R.id.three_input_first);
        secondField = v.findViewById(R.id.three_input_second);
        thirdField = v.findViewById(R.id.three_input_third);

        hintView = v.findViewById(R.id.three_input_hint);
        // A null hintText hides the hint view; an empty string still shows it.
        hintView.setVisibility(hintText == null ? View.GONE : View.VISIBLE);
        hintView.setText(hintText);
        return v;
    }

    /**
     * The fields are assigned in createContentView, which runs on the first show, so the getters
     * need the dialog to have been shown.
     */
    public String getThirdText() {
        return thirdField.getText().toString();
    }

    public String getFirstText() {
        return firstField.getText().toString();
    }

    public String getSecondText() {
        return secondField.getText().toString();
    }
}
