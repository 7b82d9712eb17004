/*
 * Binds a layout with a RelativeLayout root to typed references for its content layout, image and
 * text children, and exposes the root a second time as container. Both inflate overloads inflate
 * R.layout.session_hidetop_view and hand the root to bind. bind resolves the children by ID in a
 * fixed order and constructs the binding only when all of them are present. A missing child makes
 * bind throw a NullPointerException naming the first absent ID.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.R;

public final class SessionHidetopViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  private SessionHidetopViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull RelativeLayout container,
      @NonNull ImageView imageView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.container = container;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionHidetopViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must place getRoot() into a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionHidetopViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself for bind. Adding it to the parent
    // afterwards means a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.session_hidetop_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionHidetopViewBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the exception after a break reports the exact ID that
    // was missing.
    int id;
    missingId: {
      id = R.id.hidetop_content;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The root view doubles as the container
      RelativeLayout container = (RelativeLayout) rootView;

      // Lookup order decides which ID is reported. If both image and text are absent, the message
      // names hidetop_image, because that lookup breaks first.
      id = R.id.hidetop_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.hidetop_text;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // rootView and container are the same object, so getRoot() and container are
      // interchangeable. The cast throws ClassCastException if the root is not a RelativeLayout.
      return new SessionHidetopViewBinding((RelativeLayout) rootView, contentLayout, container,
          imageView, textView);
    }
    // Only reachable via break missingId; the numeric id is resolved to its resource name for a
    // readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
