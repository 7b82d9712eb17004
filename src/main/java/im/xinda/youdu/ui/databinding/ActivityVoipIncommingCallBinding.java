/*
 * Binding whose root is a Compose view, which getRoot returns unchanged for the ViewBinding
 * interface.
 */
package im.xinda.youdu.ui.databinding;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

public final class ActivityVoipIncommingCallBinding implements ViewBinding {
  private ComposeView rootView;

  @Override
  public ComposeView getRoot() {
    return rootView;
  }
}
