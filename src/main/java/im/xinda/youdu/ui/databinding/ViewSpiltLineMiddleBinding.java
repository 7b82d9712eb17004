/*
 * Implements ViewBinding for a layout whose root is a plain View, returned as that type by
 * getRoot.
 */
package im.xinda.youdu.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewSpiltLineMiddleBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
