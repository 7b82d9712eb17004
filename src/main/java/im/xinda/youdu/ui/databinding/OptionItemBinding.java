/*
 * Implements ViewBinding over a RelativeLayout root; getRoot simply returns the value held in the
 * private rootView field.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class OptionItemBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
