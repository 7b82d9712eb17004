/*
 * Entry point installed in the singleton component. The component implements injectApplication to
 * fill the application's injected fields, and Hilt_YouduApplication.inject calls it.
 */
package im.xinda.youdu;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = YouduApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface YouduApplication_GeneratedInjector {
  void injectApplication(YouduApplication yodoApplication);
}
