// Host side, part of the core's stand-in (see StandInHttp): the area of the servers beside the core.
// The server list (/v3/api/jgdns/service.query) names the HTTP replacement server for every service
// (ReplacementServer.serverList); identify.gen hands the logged-in account a new identify secret,
// which the program passes to the web pages it opens and the meeting server's login takes (MeetingArea).
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.server.MeetingArea;
import im.xinda.youdu.server.ReplacementServer;

import java.util.UUID;

final class ServersArea {
    private ServersArea() {
    }

    static void register() {
        StandInHttp.register("/v3/api/jgdns/service.query", (http, req) -> StandInHttp.ok(ReplacementServer.serverList()));
        StandInHttp.register("/v3/api/jginfo/identify.gen", (http, req) -> {
            String secret = UUID.randomUUID().toString();
            MeetingArea.identified(secret, StandInApi.userName(http.gid));
            return StandInHttp.ok(new JSONObject().fluentPut("secret", secret));
        });
    }
}
