/*
 * Binding holding just a LinearLayout root, handed back as is by getRoot for ViewBinding.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivitySystemmsgBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
