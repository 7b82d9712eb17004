/*
 * Implements ViewBinding with a LinearLayout root; getRoot hands back the private rootView field
 * unchanged.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class IconicTextItemBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
