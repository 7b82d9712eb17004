// Host side, part of the core's stand-in (see StandInHttp): login by QR code. Another client of
// the deployment (qrcode.<uuid> in jgapi-deployment.properties) shows a login code; a phone that
// scans it (qrcode.scan) gets a scan id and holds the code; its confirm (qrcode.confirm, action 1)
// logs that client in to the phone's account, which then lists it among its logins (ProfileArea);
// action 0 refuses it. A code serves one login; an unknown or used code, or one that another
// account holds, is refused.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class QrcodeArea {
    /** Status code of the reply to a code that is unknown, used, or held by another account. */
    static final int NO_SUCH_CODE = 1050;

    /** The scanned codes: uuid -> the gid that holds it; and the codes already used. */
    static final Map<String, Long> scanned = new HashMap<>();
    static final Set<String> used = new HashSet<>();

    private QrcodeArea() {
    }

    static void register() {
        StandInHttp.register("/v3/api/jginfo/qrcode.scan", (http, req) -> {
            String uuid = req.getString("uuid");
            if (client(uuid) == null || used.contains(uuid) || scanned.getOrDefault(uuid, http.gid) != http.gid) {
                return new StandInHttp.Resp(NO_SUCH_CODE, "no such login code");
            }
            scanned.put(uuid, http.gid);
            return StandInHttp.ok(new JSONObject().fluentPut("scanId", scanned.size()));
        });
        StandInHttp.register("/v3/api/jginfo/qrcode.confirm", (http, req) -> {
            String uuid = req.getString("uuid");
            if (used.contains(uuid) || scanned.get(uuid) == null || scanned.get(uuid) != http.gid) {
                return new StandInHttp.Resp(NO_SUCH_CODE, "no such login code");
            }
            used.add(uuid);
            if (req.getIntValue("action") == 1) {
                String[] client = client(uuid).split(",");
                ProfileArea.logins(http.gid).put(client[0], ProfileArea.device(client[0], client[1], client[2], System.currentTimeMillis()));
            }
            return StandInHttp.ok(new JSONObject());
        });
    }

    /** The client that shows the code: deviceId,deviceName,deviceLabel; null for an unknown code. */
    private static String client(String uuid) {
        return uuid == null ? null : StandInApi.deployment().getProperty("qrcode." + uuid);
    }
}
