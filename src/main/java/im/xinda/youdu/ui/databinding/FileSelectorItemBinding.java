/*
 * Implements ViewBinding for a LinearLayout-rooted layout; getRoot simply returns the rootView
 * field.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class FileSelectorItemBinding implements ViewBinding {
    private LinearLayout rootView;

    @Override
    public LinearLayout getRoot() {
      return rootView;
    }
}
