/*
 * Implements ViewBinding for a layout whose root is the app's ColorGradButton widget, returned as
 * that type by getRoot.
 */
package im.xinda.youdu.ui.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import im.xinda.youdu.ui.widget.ColorGradButton;

public final class ViewBlueButtonBinding implements ViewBinding {
  @NonNull
  private ColorGradButton rootView;

  @Override
  @NonNull
  public ColorGradButton getRoot() {
    return rootView;
  }
}
