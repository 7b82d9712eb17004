/*
 * Implements ViewBinding for a layout whose root is a RelativeLayout, returned as that type by
 * getRoot.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class VideoCaptureBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
