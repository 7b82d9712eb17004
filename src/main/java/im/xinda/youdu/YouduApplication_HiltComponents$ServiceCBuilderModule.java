/*
 * Dagger module that registers the service subcomponent as a child of whichever component includes
 * it.
 */
package im.xinda.youdu;

import dagger.hilt.migration.DisableInstallInCheck;

@dagger.Module(
    subcomponents = YouduApplication_HiltComponents$ServiceC.class
)
@DisableInstallInCheck
interface YouduApplication_HiltComponents$ServiceCBuilderModule {
}
