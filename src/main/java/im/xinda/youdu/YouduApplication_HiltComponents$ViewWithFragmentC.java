/*
 * Subcomponent declaration for views inside a fragment. It adds no entry points and is built
 * through the fragment component's builder entry point.
 */
package im.xinda.youdu;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.internal.GeneratedComponent;

public abstract class YouduApplication_HiltComponents$ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
  @Subcomponent.Builder
  interface Builder extends ViewWithFragmentComponentBuilder {
  }
}
