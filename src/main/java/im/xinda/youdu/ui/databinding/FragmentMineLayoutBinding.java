/*
 * Implements ViewBinding whose root is a RecyclerView; getRoot simply returns the private rootView
 * field as stored.
 */
package im.xinda.youdu.ui.databinding;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentMineLayoutBinding implements ViewBinding {
  private RecyclerView rootView;

  @Override
  public RecyclerView getRoot() {
    return rootView;
  }
}
