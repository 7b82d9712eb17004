/*
 * Implements ViewBinding with a ListView as the root, returned as is by getRoot.
 */
package im.xinda.youdu.ui.databinding;

import android.widget.ListView;

import androidx.viewbinding.ViewBinding;

public final class DialogListListviewBinding implements ViewBinding {
    private ListView rootView;

    @Override
    public ListView getRoot() {
      return rootView;
    }
}
