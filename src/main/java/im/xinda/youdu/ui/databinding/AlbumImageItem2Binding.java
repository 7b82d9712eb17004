/*
 * Gives typed access to the three image views of the album_image_item2 layout, stacked in a
 * FrameLayout root. inflate always inflates detached, adds the view to the parent only when asked,
 * and hands it to bind. bind looks up the top, middle and bottom images in that order and builds
 * the binding only when all three are found; otherwise it throws naming the first missing ID.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.R;

public final class AlbumImageItem2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView topImage;

  @NonNull
  public final ImageView middleImage;

  @NonNull
  public final ImageView bottomImage;

  private AlbumImageItem2Binding(@NonNull FrameLayout rootView, @NonNull ImageView topImage,
      @NonNull ImageView middleImage, @NonNull ImageView bottomImage) {
    this.rootView = rootView;
    this.topImage = topImage;
    this.middleImage = middleImage;
    this.bottomImage = bottomImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumImageItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater use the parent's layout params while
    // still returning the item's own root, which bind requires; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.album_image_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumImageItem2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.top_image;
      ImageView topImage = ViewBindings.findChildViewById(rootView, id);
      if (topImage == null) {
        break missingId;
      }

      id = R.id.middle_image;
      ImageView middleImage = ViewBindings.findChildViewById(rootView, id);
      if (middleImage == null) {
        break missingId;
      }

      id = R.id.bottom_image;
      ImageView bottomImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomImage == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new AlbumImageItem2Binding((FrameLayout) rootView, topImage, middleImage,
          bottomImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
