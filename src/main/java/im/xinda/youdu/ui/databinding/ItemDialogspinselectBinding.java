/*
 * Implements ViewBinding whose root is a TextView; getRoot returns the private rootView field as
 * stored.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ItemDialogspinselectBinding implements ViewBinding {
  private TextView rootView;

  @Override
  public TextView getRoot() {
    return rootView;
  }
}
