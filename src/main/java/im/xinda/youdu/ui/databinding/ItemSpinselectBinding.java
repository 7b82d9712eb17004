/*
 * Exposes a TextView as the binding root; getRoot returns whatever the private rootView field
 * currently holds.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemSpinselectBinding implements ViewBinding {
  @NonNull
  private TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
