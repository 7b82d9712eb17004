/*
 * Implements ViewBinding with a TextView root that getRoot returns directly from rootView.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class DialogTextLayoutBinding implements ViewBinding {
    private TextView rootView;

    @Override
    public TextView getRoot() {
      return rootView;
    }
}
