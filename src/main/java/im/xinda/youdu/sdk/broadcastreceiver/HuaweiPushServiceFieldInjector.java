package im.xinda.youdu.sdk.broadcastreceiver;

import im.xinda.youdu.bridge.IVoIPService;

/**
 * Sets the injected fields of HuaweiPushService.
 */
public final class HuaweiPushServiceFieldInjector {
  private HuaweiPushServiceFieldInjector() {
  }

  public static void injectVoIPService(HuaweiPushService instance, IVoIPService voIPService) {
    instance.voIPService = voIPService;
  }
}
