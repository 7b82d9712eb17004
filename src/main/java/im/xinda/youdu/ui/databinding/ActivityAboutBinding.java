/*
 * Hands out a RelativeLayout root view through getRoot, as the ViewBinding interface requires.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityAboutBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

}
