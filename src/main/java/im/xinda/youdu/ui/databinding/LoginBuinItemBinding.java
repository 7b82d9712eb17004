/*
 * Implements ViewBinding over a LinearLayout root; getRoot simply returns the value held in the
 * private rootView field.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LoginBuinItemBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
