/*
 * Keeps a ConstraintLayout root in rootView and returns it from getRoot; no child views are bound.
 */
package im.xinda.youdu.ui.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityChatBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
