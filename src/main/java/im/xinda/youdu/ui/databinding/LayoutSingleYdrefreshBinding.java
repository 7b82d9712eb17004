/*
 * Implements ViewBinding for a YDRefreshLayout root; getRoot simply returns the value held in the
 * private rootView field.
 */
package im.xinda.youdu.ui.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import im.xinda.youdu.ui.widget.YDRefreshLayout;

public final class LayoutSingleYdrefreshBinding implements ViewBinding {
  @NonNull
  private YDRefreshLayout rootView;

  @Override
  @NonNull
  public YDRefreshLayout getRoot() {
    return rootView;
  }
}
