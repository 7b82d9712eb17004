/*
 * Implements ViewBinding for a layout whose root is an androidx ConstraintLayout, returned as that
 * type by getRoot.
 */
package im.xinda.youdu.ui.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class SessionSearchBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
