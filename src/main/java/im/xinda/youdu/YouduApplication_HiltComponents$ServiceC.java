/*
 * Service-scoped subcomponent declaration. Because it extends the two generated service injector
 * interfaces, it can inject those services, and its nested Builder creates it.
 */
package im.xinda.youdu;

import dagger.Subcomponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.internal.GeneratedComponent;

import im.xinda.youdu.sdk.broadcastreceiver.HuaweiPushService_GeneratedInjector;
import im.xinda.youdu.sdk.broadcastreceiver.YDHonorMsgService_GeneratedInjector;

public abstract class YouduApplication_HiltComponents$ServiceC implements ServiceComponent, GeneratedComponent, HuaweiPushService_GeneratedInjector, YDHonorMsgService_GeneratedInjector {
  @Subcomponent.Builder
  interface Builder extends ServiceComponentBuilder {
  }
}
