/*
 * Implements ViewBinding with an ImageButton root that getRoot returns directly.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.ImageButton;

import androidx.viewbinding.ViewBinding;

public final class ExpressionBinding implements ViewBinding {
    private ImageButton rootView;

    @Override
    public ImageButton getRoot() {
      return rootView;
    }
}
