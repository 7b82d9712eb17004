// Host side: Robolectric shadow of the native messaging core's entry points (libjgapi_android is
// served by no registry and is not rebuilt). CreateApi hands out the stand-in StandInApi where the
// native core would be created. Registered by shadows=im.xinda.youdu.jgapi.ShadowApi in
// src/test/resources/robolectric.properties.
package im.xinda.youdu.jgapi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Api.class, isInAndroidSdk = false)
public class ShadowApi {

    @Implementation
    protected static Api CreateApi(PlatformApi platform_api, ApiCallback callback) {
        // The phone's key store, which the program's token store needs, is the host's to give.
        im.xinda.youdu.host.AndroidKeyStoreStandIn.install(
                new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getDataDir(), "keystore"));
        return new StandInApi(platform_api, callback);
    }

    @Implementation
    protected static void SetCloudDnsAddress(String domain, String address, int timeout) {
    }
}
