// Host side: plain stand-in for Agora's native engine (the native libraries of io.agora.rtc:full-sdk,
// which can't run on the JVM), at the place where the program creates it: WorkerThread's
// RtcEngine.create, which builds the SDK's RtcEngineImpl. robolectric.properties instruments
// RtcEngineImpl and registers this shadow: the native libraries count as loaded, and each native
// method of the engine does nothing and answers 0 (the SDK's success), so the engine joins no
// channel and sends or receives no media. Calls run in the media engine's room stand-in (livekit).
package im.xinda.youdu.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "io.agora.rtc.internal.RtcEngineImpl", isInAndroidSdk = false)
public class ShadowRtcEngine {
    /** The engine's native libraries: there is none to load, the stand-in's methods answer. */
    @Implementation
    protected static boolean initializeNativeLibs() {
        return true;
    }
}
