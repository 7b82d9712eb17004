/*
 * Inflates the popup_window_meeting_set_host layout and binds its FrameLayout root together with
 * one FrameLayout child whose id is layout. inflate delegates with no parent, while
 * inflateWithParent inflates the layout and optionally attaches it. Both end in bind, which throws
 * an exception naming the id if that child is absent.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.R;

public final class PopupWindowMeetingSetHostBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout layout;

  private PopupWindowMeetingSetHostBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layout) {
    this.rootView = rootView;
    this.layout = layout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowMeetingSetHostBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attach false means the inflated root gets no parent layout params
    // and stays detached.
    return inflateWithParent(inflater, null, false);
  }

  @NonNull
  public static PopupWindowMeetingSetHostBinding inflateWithParent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.popup_window_meeting_set_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowMeetingSetHostBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout;
      FrameLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout for this cast to succeed.
      return new PopupWindowMeetingSetHostBinding((FrameLayout) rootView, layout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
