package im.xinda.youdu.sdk.broadcastreceiver;

import im.xinda.youdu.bridge.IVoIPService;

/**
 * Sets the injected fields of YDHonorMsgService.
 */
public final class YDHonorMsgServiceFieldInjector {
  private YDHonorMsgServiceFieldInjector() {
  }

  public static void injectVoIPService(YDHonorMsgService instance, IVoIPService voIPService) {
    instance.voIPService = voIPService;
  }
}
