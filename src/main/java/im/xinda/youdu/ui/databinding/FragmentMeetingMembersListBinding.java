/*
 * Binds the meeting members list layout, whose root is a FrameLayout. inflate builds the tree from
 * R.layout.fragment_meeting_members_list detached, optionally adds it to the parent, and delegates
 * to bind. bind locates the included app bar and wraps it in its own AppBarMainBinding, then finds
 * the ComposeView, the members RecyclerView, the title and count TextViews and the tips TextView.
 * If any lookup returns null, it reports that ID instead of building the binding.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.R;

public final class FragmentMeetingMembersListBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * A nested binding rather than a view: the app bar's children are reached through this object's
   * own fields.
   */
  public final AppBarMainBinding appBarLayout;

  public final ComposeView composeView;

  public final RecyclerView membersRecyclerView;

  public final TextView titleText;

  public final TextView countText;

  public final TextView tvTips;

  private FragmentMeetingMembersListBinding(FrameLayout rootView,
      AppBarMainBinding appBarLayout, ComposeView composeView,
      RecyclerView membersRecyclerView, TextView titleText,
      TextView countText, TextView tvTips) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.composeView = composeView;
    this.membersRecyclerView = membersRecyclerView;
    this.titleText = titleText;
    this.countText = countText;
    this.tvTips = tvTips;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentMeetingMembersListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentMeetingMembersListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so bind receives the FrameLayout root rather than the
    // parent; attachToParent true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_meeting_members_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMeetingMembersListBinding bind(View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      View appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }
      // The included app bar is bound as soon as it is found, before the remaining lookups run;
      // anything AppBarMainBinding.bind throws propagates as is rather than through the missing-ID
      // message below.
      AppBarMainBinding binding_appBarLayout = AppBarMainBinding.bind(appBarLayout);

      id = R.id.membersComposeView;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.membersRecyclerView;
      RecyclerView membersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (membersRecyclerView == null) {
        break missingId;
      }

      id = R.id.membersTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.membersCountText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // This ID uses a snake_case resource name, unlike the camelCase IDs above, so the layout
      // must keep it spelled tv_tips for the lookup to succeed.
      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after every lookup has succeeded, so a root of
      // another type throws ClassCastException at this point.
      return new FragmentMeetingMembersListBinding((FrameLayout) rootView, binding_appBarLayout,
          composeView, membersRecyclerView, titleText, countText, tvTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
