/*
 * Binds the session list layout, whose root is a YDRefreshLayout. inflate builds it from
 * R.layout.fragment_session_layout detached, optionally attaches it to the parent, and passes it
 * to bind. bind takes the root itself as refreshLayout and looks up only the list container and
 * the progress bar.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.ui.widget.YDProgressbar;
import im.xinda.youdu.ui.widget.YDRefreshLayout;

import im.xinda.youdu.R;

public final class FragmentSessionLayoutBinding implements ViewBinding {
  private final YDRefreshLayout rootView;

  /**
   * Same object as rootView, because bind assigns both from the root.
   */
  public final YDRefreshLayout refreshLayout;

  public final LinearLayout listContainer;

  public final YDProgressbar progressBar;

  private FragmentSessionLayoutBinding(YDRefreshLayout rootView,
      YDRefreshLayout refreshLayout, LinearLayout listContainer,
      YDProgressbar progressBar) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.listContainer = listContainer;
    this.progressBar = progressBar;
  }

  @Override
  public YDRefreshLayout getRoot() {
    return rootView;
  }

  public static FragmentSessionLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSessionLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the YDRefreshLayout root that bind casts; with
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_session_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSessionLayoutBinding bind(View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Taken from the root by cast, not by ID lookup, so a root that is not a YDRefreshLayout
      // throws ClassCastException here, outside the missing-view reporting.
      YDRefreshLayout refreshLayout = (YDRefreshLayout) rootView;

      id = R.id.sessionListContainer;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.sessionProgressBar;
      YDProgressbar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new FragmentSessionLayoutBinding((YDRefreshLayout) rootView, refreshLayout,
          listContainer, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
