/*
 * Exposes a ConstraintLayout as the binding root through ViewBinding; getRoot returns whatever the
 * private rootView field currently holds.
 */
package im.xinda.youdu.ui.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutPhoneIdentifyTipBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
