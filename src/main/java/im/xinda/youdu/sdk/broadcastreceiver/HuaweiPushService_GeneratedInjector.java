package im.xinda.youdu.sdk.broadcastreceiver;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HuaweiPushService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface HuaweiPushService_GeneratedInjector {
  void inject(HuaweiPushService instance);
}
