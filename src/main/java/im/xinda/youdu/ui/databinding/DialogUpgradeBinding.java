/*
 * Implements ViewBinding for a layout whose root is a RelativeLayout, returned by getRoot from
 * rootView.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogUpgradeBinding implements ViewBinding {
    private RelativeLayout rootView;

    @Override
    public RelativeLayout getRoot() {
      return rootView;
    }
}
