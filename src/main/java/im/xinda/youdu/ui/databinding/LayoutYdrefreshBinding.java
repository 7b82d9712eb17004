/*
 * Implements ViewBinding over a FrameLayout root; getRoot simply returns the value held in the
 * private rootView field.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutYdrefreshBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
