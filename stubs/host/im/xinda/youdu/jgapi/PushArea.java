// Host side, part of the core's stand-in (see StandInHttp): the push settings of each account, kept
// between starts (KeptState). pushmode get.android answers the account's message alert settings
// (detail: notifications show the text, sleep: all sessions silent, ssnList: the silent sessions),
// set.android changes the fields that it sends; msgalways get/set keep whether the phone is alerted
// while a computer client of the account is online. The vendors' push services issue no token here.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class PushArea {
    /** Each account's settings, by gid. */
    static final Map<Long, JSONObject> settings = new HashMap<>();

    private PushArea() {
    }

    static void register() {
        StandInHttp.register("/v3/api/jgpush/pushmode/get.android", (http, req) -> StandInHttp.ok(of(http.gid).clone()));
        StandInHttp.register("/v3/api/jgpush/pushmode/set.android", (http, req) -> set(http.gid, req, "detail", "sleep", "ssnList"));
        StandInHttp.register("/v3/api/jgpush/pushmode/msgalways.get", (http, req) ->
                StandInHttp.ok(new JSONObject().fluentPut("on", of(http.gid).getBooleanValue("on"))));
        StandInHttp.register("/v3/api/jgpush/pushmode/msgalways.set", (http, req) -> set(http.gid, req, "on"));
    }

    /** The account's settings; a new account shows the text, is not silent and is not alerted always. */
    private static JSONObject of(long gid) {
        return settings.computeIfAbsent(gid, g -> new JSONObject().fluentPut("detail", true).fluentPut("sleep", false)
                .fluentPut("ssnList", new JSONArray()).fluentPut("on", false));
    }

    private static StandInHttp.Resp set(long gid, JSONObject req, String... fields) {
        for (String field : fields) {
            if (req.containsKey(field)) of(gid).put(field, req.get(field));
        }
        return StandInHttp.ok(new JSONObject());
    }
}
