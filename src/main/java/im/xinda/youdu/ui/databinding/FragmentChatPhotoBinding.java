/*
 * Binds the chat photo fragment layout: inflate builds the tree from R.layout.fragment_chat_photo
 * without attaching it, optionally adds it to the parent, and hands the root to bind. bind
 * resolves the button, image button, placeholder and DispatchViewPager children and wraps them,
 * with the root, in one immutable holder. A missing child ends in a NullPointerException, so
 * callers get either a fully populated binding or none at all.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.ui.widget.DispatchViewPager;

import im.xinda.youdu.R;

public final class FragmentChatPhotoBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final Button button;

  public final ImageButton imageButton;

  public final View placeholderView;

  /**
   * Not a separate child: bind fills it with the root RelativeLayout itself, so container and
   * getRoot return the same view.
   */
  public final RelativeLayout container;

  public final DispatchViewPager viewPager;

  private FragmentChatPhotoBinding(RelativeLayout rootView, Button button,
      ImageButton imageButton, View placeholderView,
      RelativeLayout container, DispatchViewPager viewPager) {
    this.rootView = rootView;
    this.button = button;
    this.imageButton = imageButton;
    this.placeholderView = placeholderView;
    this.container = container;
    this.viewPager = viewPager;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentChatPhotoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentChatPhotoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout's own root, which bind
    // needs, rather than the parent; attaching is done by hand below, and parent must be non-null
    // when attachToParent is true or addView throws.
    View root = inflater.inflate(R.layout.fragment_chat_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentChatPhotoBinding bind(View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.chatPhotoButton;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.chatPhotoImageButton;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.chatPhotoPlaceholder;
      View placeholderView = ViewBindings.findChildViewById(rootView, id);
      if (placeholderView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a RelativeLayout throws
      // ClassCastException here instead of the missing-view error.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.chatPhotoViewPager;
      DispatchViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentChatPhotoBinding((RelativeLayout) rootView, button, imageButton,
          placeholderView, container, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
