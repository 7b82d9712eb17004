/*
 * Dagger module that registers the activity-retained subcomponent as a child of whichever
 * component includes it.
 */
package im.xinda.youdu;

import dagger.hilt.migration.DisableInstallInCheck;

@dagger.Module(
    subcomponents = YouduApplication_HiltComponents$ActivityRetainedC.class
)
@DisableInstallInCheck
interface YouduApplication_HiltComponents$ActivityRetainedCBuilderModule {
}
