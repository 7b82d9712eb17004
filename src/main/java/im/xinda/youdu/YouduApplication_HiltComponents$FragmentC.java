/*
 * Fragment-scoped subcomponent declaration that exposes default view-model factories and the
 * builder for views inside a fragment. Its nested Builder creates it from an activity component.
 */
package im.xinda.youdu;

import dagger.Subcomponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class YouduApplication_HiltComponents$FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
  @Subcomponent.Builder
  interface Builder extends FragmentComponentBuilder {
  }
}
