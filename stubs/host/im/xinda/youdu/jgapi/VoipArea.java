// Host side, part of the core's stand-in (see StandInHttp): the area of audio and video calls on the
// core's channel. client.voip.cfg answers the deployment's call engine settings (voip.appId and
// voip.cert in jgapi-deployment.properties), which AgoraModel reads as AgoraInfo; a deployment
// without voip.appId has calls turned off (no rsp).
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

final class VoipArea {
    private VoipArea() {
    }

    /** Registers this area's paths with StandInHttp.register. */
    static void register() {
        StandInHttp.register("/v3/api/jginfo/client.voip.cfg", (http, req) -> config());
    }

    private static HttpResp config() {
        String appId = StandInApi.deployment().getProperty("voip.appId");
        JSONObject body = new JSONObject();
        if (appId != null) {
            body.put("rsp", new JSONObject().fluentPut("appId", appId)
                    .fluentPut("cert", StandInApi.deployment().getProperty("voip.cert", "")));
        }
        return StandInHttp.ok(body);
    }
}
