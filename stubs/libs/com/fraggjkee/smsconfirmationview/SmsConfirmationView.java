package com.fraggjkee.smsconfirmationview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the SMS code entry view of com.fraggjkee:smsconfirmationview, which no registry
 * serves: a digits-only field of CODE_LENGTH characters that reports each change to its listener,
 * with whether the code is complete.
 */
public class SmsConfirmationView extends EditText {
  public static final int CODE_LENGTH = 6;

  public interface OnChangeListener {
    void a(String enteredCode, boolean isComplete);
  }

  private OnChangeListener onChangeListener;

  public SmsConfirmationView(Context context) {
    this(context, null);
  }

  public SmsConfirmationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setInputType(InputType.TYPE_CLASS_NUMBER);
    setFilters(new InputFilter[] {new InputFilter.LengthFilter(CODE_LENGTH)});
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (onChangeListener != null) {
          onChangeListener.a(s.toString(), s.length() == CODE_LENGTH);
        }
      }
    });
  }

  public void setOnChangeListener(OnChangeListener listener) {
    onChangeListener = listener;
  }

  public String getEnteredCode() {
    return getText().toString();
  }

  public void setEnteredCode(String code) {
    setText(code);
  }

  /**
   * The library fills the code in from the incoming SMS; this stand-in has no SMS reader, so the
   * code is typed.
   */
  public void startListeningForIncomingMessages() {
  }
}
