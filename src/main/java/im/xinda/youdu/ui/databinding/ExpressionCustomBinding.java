/*
 * Implements ViewBinding with an AsyImageButton root that getRoot returns directly from rootView.
 */
package im.xinda.youdu.ui.databinding;

import androidx.viewbinding.ViewBinding;

import im.xinda.youdu.ui.widget.AsyImageButton;

public final class ExpressionCustomBinding implements ViewBinding {
    private AsyImageButton rootView;

    @Override
    public AsyImageButton getRoot() {
      return rootView;
    }
}
