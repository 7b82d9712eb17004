/*
 * Inflates the member_item layout and binds its root ConstraintLayout plus five child views into
 * final fields, so callers reach each child without repeated lookups. inflate builds the view tree
 * and passes it to bind. bind looks up every required child by id and then either builds the
 * binding or throws an exception naming the first absent id.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.ui.widget.RoundedCornerImageView;

import im.xinda.youdu.R;

public final class MemberItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedCornerImageView avatarImageView;

  @NonNull
  public final ImageView ivSelect;

  @NonNull
  public final ImageView moreImageView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView tvPresenterBadge;

  private MemberItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedCornerImageView avatarImageView, @NonNull ImageView ivSelect,
      @NonNull ImageView moreImageView, @NonNull TextView firstText, @NonNull TextView tvPresenterBadge) {
    this.rootView = rootView;
    this.avatarImageView = avatarImageView;
    this.ivSelect = ivSelect;
    this.moreImageView = moreImageView;
    this.firstText = firstText;
    this.tvPresenterBadge = tvPresenterBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout params. The view is
    // added afterwards only when attachToParent is true, so parent must be non-null in that case
    // or addView throws.
    View root = inflater.inflate(R.layout.member_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id into id before searching, so a break leaves id naming the missing
    // view. For example, if second_image is absent, the exception message names that resource, and
    // any lookups after the first miss are skipped.
    missingId: {
      id = R.id.avatar_view;
      RoundedCornerImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.first_image;
      ImageView ivSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivSelect == null) {
        break missingId;
      }

      id = R.id.second_image;
      ImageView moreImageView = ViewBindings.findChildViewById(rootView, id);
      if (moreImageView == null) {
        break missingId;
      }

      id = R.id.first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.second_text;
      TextView tvPresenterBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvPresenterBadge == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type makes this line
      // throw ClassCastException.
      return new MemberItemBinding((ConstraintLayout) rootView, avatarImageView, ivSelect, moreImageView,
          firstText, tvPresenterBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
