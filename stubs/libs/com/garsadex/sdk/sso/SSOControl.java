package com.garsadex.sdk.sso;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

/**
 * Stand-in for the security SDK's single sign-on control: one control of a form and the value to
 * put in it: the text of a field, "true" or "1" for a checked box, the index of a list's item.
 */
public class SSOControl {

    private final String value;

    public SSOControl(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** The item index the value names, kept within 0..count-1 (0 when it names none). */
    public int getSelection(int count) {
        try {
            int index = Integer.parseInt(value.trim());
            return index >= 0 && index < count ? index : 0;
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The kind of control a view is, as the form names it; "" for a view of no such kind. */
    public static String getViewType(View view) {
        if (view instanceof CheckBox) {
            return "checkbox";
        } else if (view instanceof RadioButton) {
            return "radiobutton";
        } else if (view instanceof EditText) {
            return "edittext";
        } else if (view instanceof Spinner) {
            return "listview";
        } else if (view instanceof Button) {
            return "button";
        }
        return "";
    }
}
