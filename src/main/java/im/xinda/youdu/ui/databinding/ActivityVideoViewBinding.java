/*
 * Binding that only carries a RelativeLayout root, which getRoot returns unchanged for the
 * ViewBinding interface.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityVideoViewBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
