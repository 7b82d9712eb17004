// Host side, part of the core's stand-in (see StandInHttp): the broadcast and system sessions. Each
// account has its own broadcast session ("broadcast-<gid>", type 2) and system session
// ("system-<gid>", type 3), kept with the other sessions in SessionsArea, so that their info and
// messages are answered there. At a login the server sends the deployment's broadcasts that the
// account has not had yet (broadcast.<n>.sender, .title, .text, .receivers in
// jgapi-deployment.properties) and a system notice of the login, and pushes them as it does any
// message.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

final class BroadcastArea {
    static final int BROADCAST_SESSION = 2;
    static final int SYSTEM_SESSION = 3;
    /** Message types of a broadcast and of a system notice. */
    static final int BROADCAST_MSG = 5;
    static final int SYSTEM_MSG = 6;

    private BroadcastArea() {
    }

    /** The messages that the server sends an account at its login. */
    static void loggedIn(StandInApi api, long gid) {
        synchronized (StandInHttp.class) {
            Properties d = StandInApi.deployment();
            String broadcasts = session("broadcast-" + gid, BROADCAST_SESSION, gid);
            List<JSONObject> had = SessionsArea.messages.get(broadcasts);
            for (int n = had.size() + 1; d.getProperty("broadcast." + n + ".title") != null; n++) {
                JSONObject content = message(BROADCAST_MSG, d.getProperty("broadcast." + n + ".title"), d.getProperty("broadcast." + n + ".text"))
                        .fluentPut("displayReceivers", d.getProperty("broadcast." + n + ".receivers"));
                send(api, Long.parseLong(d.getProperty("broadcast." + n + ".sender")), broadcasts, content);
            }
            String text = String.format(d.getProperty("system.login.text"), StandInApi.userName(gid),
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            send(api, 0, session("system-" + gid, SYSTEM_SESSION, gid), message(SYSTEM_MSG, d.getProperty("system.login.title"), text));
        }
    }

    /** The account's own session of the type, made empty at its first use. */
    private static String session(String sessionId, int type, long gid) {
        if (!SessionsArea.sessions.containsKey(sessionId)) {
            JSONObject comm = new JSONObject().fluentPut("sessionId", sessionId).fluentPut("type", type).fluentPut("isGroup", false)
                    .fluentPut("maxMsgId", 0L).fluentPut("activeTime", System.currentTimeMillis()).fluentPut("version", 1)
                    .fluentPut("title", "").fluentPut("initiator", gid).fluentPut("right", 0).fluentPut("member", new JSONArray().fluentAdd(gid));
            SessionsArea.sessions.put(sessionId, new JSONObject().fluentPut("commSession", comm).fluentPut("lastReadMsgId", 0L)
                    .fluentPut("firstMsgId", 0L).fluentPut("sessionRight", 0).fluentPut("visibility", 0));
            SessionsArea.messages.put(sessionId, new ArrayList<>());
        }
        return sessionId;
    }

    private static JSONObject message(int msgType, String title, String text) {
        return new JSONObject().fluentPut("msgType", msgType).fluentPut("title", title)
                .fluentPut("text", new JSONArray().fluentAdd(new JSONObject().fluentPut("txt", text)));
    }

    private static void send(StandInApi api, long sender, String sessionId, JSONObject content) {
        SessionsArea.send(api, sender, new JSONObject().fluentPut("sessionId", sessionId)
                .fluentPut("content", Base64.getEncoder().encodeToString(content.toJSONString().getBytes(StandardCharsets.UTF_8))));
    }
}
