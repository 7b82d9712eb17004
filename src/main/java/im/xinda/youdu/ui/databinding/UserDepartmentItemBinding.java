/*
 * Implements ViewBinding for a layout whose root is a LinearLayout, returned as that type by
 * getRoot.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class UserDepartmentItemBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
