package com.fraggjkee.smsconfirmationview;

import android.content.res.ColorStateList;

/**
 * Stand-in for the library's extension functions on SmsConfirmationView (see SmsConfirmationView).
 */
public final class SmsConfirmationViewExtKt {
  private SmsConfirmationViewExtKt() {
  }

  /**
   * Pasting goes through the long-press menu, so it is allowed or refused with long clicks.
   */
  public static void setAllowCodePaste(SmsConfirmationView view, boolean allow) {
    view.setLongClickable(allow);
  }

  public static void setSymbolBorderColor(SmsConfirmationView view, int color) {
    view.setBackgroundTintList(ColorStateList.valueOf(color));
  }
}
