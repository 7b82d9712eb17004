/*
 * Implements ViewBinding with a GridView root that getRoot returns from rootView.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.GridView;

import androidx.viewbinding.ViewBinding;

public final class ExpressCustomGridviewBinding implements ViewBinding {
    private GridView rootView;

    @Override
    public GridView getRoot() {
      return rootView;
    }
}
