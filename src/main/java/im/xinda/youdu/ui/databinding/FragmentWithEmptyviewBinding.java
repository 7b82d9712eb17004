/*
 * Implements ViewBinding with a FrameLayout root; getRoot returns the private rootView field as
 * stored.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentWithEmptyviewBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
