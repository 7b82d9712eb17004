/*
 * Dagger module that registers the activity subcomponent as a child of whichever component
 * includes it.
 */
package im.xinda.youdu;

import dagger.hilt.migration.DisableInstallInCheck;

@dagger.Module(
    subcomponents = YouduApplication_HiltComponents$ActivityC.class
)
@DisableInstallInCheck
interface YouduApplication_HiltComponents$ActivityCBuilderModule {
}
