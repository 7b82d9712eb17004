/*
 * Implements ViewBinding for a SlideLayout root; getRoot simply returns the value held in the
 * private rootView field.
 */
package im.xinda.youdu.ui.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import im.xinda.youdu.ui.lib.library.SlideLayout;

public final class ItemSlideBinding implements ViewBinding {
  @NonNull
  private SlideLayout rootView;

  @Override
  @NonNull
  public SlideLayout getRoot() {
    return rootView;
  }
}
