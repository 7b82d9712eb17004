/*
 * Root-only binding whose getRoot returns a FrameLayout from the private rootView field.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityDefaultBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

}
