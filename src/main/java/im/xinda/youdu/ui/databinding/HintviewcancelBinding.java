/*
 * Implements ViewBinding with a RelativeLayout root; getRoot returns the private rootView field
 * unchanged.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class HintviewcancelBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
