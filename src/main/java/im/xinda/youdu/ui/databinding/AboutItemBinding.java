/*
 * Binding whose only member, getRoot, returns the LinearLayout kept in the private rootView field.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class AboutItemBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

}
