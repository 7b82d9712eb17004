// Host side, part of the core's stand-in (see StandInHttp): the favourite messages area. Each user's
// favourites (session id, msg id, time) are kept (KeptState, between starts) under a version that
// each change raises; adding answers the new version, listing answers the version with the whole
// list, removing answers the new version. A message of a session that the user is not in answers
// SessionsArea.NO_SESSION.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class CollectArea {
    /** Each user's favourites and their version, by gid. */
    static final Map<Long, JSONObject> favourites = new HashMap<>();

    private CollectArea() {
    }

    static void register() {
        StandInHttp.register("/v3/api/jginfo/collect.msg.add", (http, req) -> {
            JSONArray list = of(http.gid).getJSONArray("list");
            for (Object item : req.getJSONArray("add")) {
                JSONObject msg = (JSONObject) item;
                if (!SessionsArea.member(http.gid, msg.getString("sessionId"))) {
                    return new StandInHttp.Resp(SessionsArea.NO_SESSION, "no such session");
                }
                list.removeIf(old -> same((JSONObject) old, msg));
                list.add(msg);
            }
            return changed(http.gid);
        });
        StandInHttp.register("/v3/api/jginfo/collect.msg.list", (http, req) ->
                StandInHttp.ok((JSONObject) of(http.gid).clone()));
        StandInHttp.register("/v3/api/jginfo/collect.msg.rem", (http, req) -> {
            JSONArray list = of(http.gid).getJSONArray("list");
            for (Object item : req.getJSONArray("rem")) list.removeIf(old -> same((JSONObject) old, (JSONObject) item));
            return changed(http.gid);
        });
    }

    private static JSONObject of(long gid) {
        return favourites.computeIfAbsent(gid, g -> new JSONObject().fluentPut("version", 0L).fluentPut("list", new JSONArray()));
    }

    private static boolean same(JSONObject a, JSONObject b) {
        return a.getString("sessionId").equals(b.getString("sessionId")) && a.getLongValue("msgId") == b.getLongValue("msgId");
    }

    private static HttpResp changed(long gid) {
        JSONObject mine = of(gid);
        long version = mine.getLongValue("version") + 1;
        mine.put("version", version);
        return StandInHttp.ok(new JSONObject().fluentPut("version", version));
    }
}
