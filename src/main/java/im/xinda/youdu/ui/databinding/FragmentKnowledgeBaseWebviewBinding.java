/*
 * Implements ViewBinding with a ConstraintLayout root; getRoot simply returns the private rootView
 * field exactly as stored.
 */
package im.xinda.youdu.ui.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentKnowledgeBaseWebviewBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
