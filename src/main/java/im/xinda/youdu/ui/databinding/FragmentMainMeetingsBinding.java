/*
 * Holds typed references to the views of the main meetings layout. inflate creates the tree from
 * R.layout.fragment_main_meetings detached, optionally adds it to the parent, and passes the
 * inflated root to bind. bind resolves the two FrameLayout containers, the guideline, the empty
 * layout, the RecyclerView and the SwipeRefreshLayout in a fixed order, and builds the binding
 * only when every one of them is found. There is no single-argument inflate here, so callers
 * always pass a parent, possibly null, and an attach flag.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.R;

public final class FragmentMainMeetingsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout leftContainer;

  public final FrameLayout rightContainer;

  /**
   * Set by bind to the root view itself, so it is the same ConstraintLayout that getRoot returns.
   */
  public final ConstraintLayout contentLayout;

  public final Guideline guideline;

  public final LinearLayout emptyLayout;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout refreshLayout;

  private FragmentMainMeetingsBinding(ConstraintLayout rootView,
      FrameLayout leftContainer, FrameLayout rightContainer,
      ConstraintLayout contentLayout, Guideline guideline,
      LinearLayout emptyLayout, RecyclerView recyclerView,
      SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.contentLayout = contentLayout;
    this.guideline = guideline;
    this.emptyLayout = emptyLayout;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentMainMeetingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts; adding it to
    // the parent is done separately afterwards.
    View root = inflater.inflate(R.layout.fragment_main_meetings, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMainMeetingsBinding bind(View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Every break jumps past the return with id still holding the ID just looked up; for example,
    // a layout without meetingsGuideline leaves the block with id set to R.id.meetingsGuideline.
    missingId: {
      id = R.id.meetingsLeftContainer;
      FrameLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.meetingsRightContainer;
      FrameLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      // Cast, not lookup: a root that is not a ConstraintLayout fails with ClassCastException
      // before the guideline is searched, outside the missing-view reporting.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.meetingsGuideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.meetingsEmptyLayout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.meetingsRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.meetingsRefreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new FragmentMainMeetingsBinding((ConstraintLayout) rootView, leftContainer,
          rightContainer, contentLayout, guideline, emptyLayout, recyclerView, refreshLayout);
    }
    // getResourceName turns the numeric ID back into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
