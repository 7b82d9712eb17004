/*
 * Binds an app bar view tree whose root is itself the AppBarLayout. It has no inflate method, so
 * it is built from a view found inside an enclosing layout, as ActivityMeetingBinding does. bind
 * checks for the progress indicator and toolbar by ID and throws with the resource name of
 * whichever is absent first.
 */
package im.xinda.youdu.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import im.xinda.youdu.R;

public final class AppBarMainBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearProgressIndicator loadingView;

  @NonNull
  public final MaterialToolbar toolbar;

  private AppBarMainBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull LinearProgressIndicator loadingView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.loadingView = loadingView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is the app bar itself, so rootView and appBarLayout hold the same object; a root
      // of any other type throws ClassCastException here before any lookup runs.
      AppBarLayout appBarLayout = (AppBarLayout) rootView;

      id = R.id.progress_indicator;
      LinearProgressIndicator loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AppBarMainBinding((AppBarLayout) rootView, appBarLayout, loadingView,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
