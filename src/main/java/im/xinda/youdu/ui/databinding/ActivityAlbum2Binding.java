/*
 * View binding for an album screen laid out in a ConstraintLayout. bind looks up eight child views
 * by ID and wraps them, with the root, in one object whose public final fields hand them to the
 * caller. Callers inflate the layout themselves and pass its root to bind.
 */
package im.xinda.youdu.ui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.R;

public final class ActivityAlbum2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView albumListview;

  @NonNull
  public final Button albumPreview;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final View albumWrap;

  @NonNull
  public final ImageButton isOriginal;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvOrig;

  @NonNull
  public final View footerView;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * non-null.
   */
  private ActivityAlbum2Binding(@NonNull ConstraintLayout rootView, @NonNull ListView albumListview,
      @NonNull Button albumPreview, @NonNull Button secondButton, @NonNull View albumWrap,
      @NonNull ImageButton isOriginal, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvOrig, @NonNull View footerView) {
    this.rootView = rootView;
    this.albumListview = albumListview;
    this.albumPreview = albumPreview;
    this.secondButton = secondButton;
    this.albumWrap = albumWrap;
    this.isOriginal = isOriginal;
    this.recyclerView = recyclerView;
    this.tvOrig = tvOrig;
    this.footerView = footerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup first stores its ID in id. When a view is missing, the break leaves the block with
   * id still naming the first absent view, and the code after the block turns that into an error
   * message.
   */
  @NonNull
  public static ActivityAlbum2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.albumListView;
      // findChildViewById returns null when no child has this ID, and that null is what triggers
      // the break.
      ListView albumListview = ViewBindings.findChildViewById(rootView, id);
      if (albumListview == null) {
        break missingId;
      }

      id = R.id.albumFirstButton;
      Button albumPreview = ViewBindings.findChildViewById(rootView, id);
      if (albumPreview == null) {
        break missingId;
      }

      id = R.id.albumSecondButton;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.albumSeparatorView;
      View albumWrap = ViewBindings.findChildViewById(rootView, id);
      if (albumWrap == null) {
        break missingId;
      }

      // Field names do not follow the IDs: albumIconButton fills isOriginal, and later
      // albumTitleText fills tvOrig.
      id = R.id.albumIconButton;
      ImageButton isOriginal = ViewBindings.findChildViewById(rootView, id);
      if (isOriginal == null) {
        break missingId;
      }

      id = R.id.albumRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.albumTitleText;
      TextView tvOrig = ViewBindings.findChildViewById(rootView, id);
      if (tvOrig == null) {
        break missingId;
      }

      id = R.id.albumFooterView;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of another type throws ClassCastException
      // here.
      return new ActivityAlbum2Binding((ConstraintLayout) rootView, albumListview, albumPreview,
          secondButton, albumWrap, isOriginal, recyclerView, tvOrig, footerView);
    }
    // Reached only through a break. getResourceName gives the full resource name of the missing ID
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
