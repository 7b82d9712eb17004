/*
 * Implements ViewBinding by handing back the FrameLayout stored in rootView from getRoot.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class DialogConfirmBinding implements ViewBinding {
    private FrameLayout rootView;

    @Override
    public FrameLayout getRoot() {
      return rootView;
    }
}
