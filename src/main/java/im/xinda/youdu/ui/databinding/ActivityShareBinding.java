/*
 * Binding holding just a FrameLayout root, handed back as is by getRoot for ViewBinding.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityShareBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
