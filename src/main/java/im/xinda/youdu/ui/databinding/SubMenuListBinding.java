/*
 * Implements ViewBinding for a layout whose root is a FrameLayout, returned as that type by
 * getRoot.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SubMenuListBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
