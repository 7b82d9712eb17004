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

import res.ViewIds;

/**
 * Holds the album layout's root and eight required child views; all are non-null after bind.
 */
public final class ActivityAlbum2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final View separatorView;

  @NonNull
  public final ImageButton iconButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View footerView;

  private ActivityAlbum2Binding(@NonNull ConstraintLayout rootView, @NonNull ListView listView,
      @NonNull Button firstButton, @NonNull Button secondButton, @NonNull View separatorView,
      @NonNull ImageButton iconButton, @NonNull RecyclerView recyclerView,
      @NonNull TextView titleText, @NonNull View footerView) {
    this.rootView = rootView;
    this.listView = listView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.separatorView = separatorView;
    this.iconButton = iconButton;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.footerView = footerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlbum2Binding bind(@NonNull View rootView) {
    // This always holds the last id tried, so the exception can name exactly the view that was not
    // found.
    int id;
    // Any break jumps past the constructor to the throw below; the constructor runs only when
    // every lookup succeeded.
    missingId: {
      id = ViewIds.albumListView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = ViewIds.albumFirstButton;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = ViewIds.albumSecondButton;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = ViewIds.albumSeparatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = ViewIds.albumIconButton;
      ImageButton iconButton = ViewBindings.findChildViewById(rootView, id);
      if (iconButton == null) {
        break missingId;
      }

      id = ViewIds.albumRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.albumTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.albumFooterView;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityAlbum2Binding((ConstraintLayout) rootView, listView, firstButton,
          secondButton, separatorView, iconButton, recyclerView, titleText, footerView);
    }
    // The full resource name gives the error message a readable id instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
