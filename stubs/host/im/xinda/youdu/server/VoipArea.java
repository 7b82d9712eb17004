// Host side, part of the HTTP replacement server (see ReplacementServer): the VoIP signalling server
// (VoIPService, /v4/api/ngrtc/voip/...). It knows the caller by the core's http token (the "token"
// header, StandInApi.gidOfToken) and keeps the calls and their events in memory for the process:
// create (the caller's members are called, event action 1), join (a room token of the media
// engine, whose participants are the members already in the call, each named by its gid as the
// program reads them, and the room's address; action 3), info, invite (action 1), close (the
// reason is the event's action; a call with no online member left, or one left and nobody called, ends, action 255) and event/list (the events of the caller's calls of the last
// preTimeInterval seconds). Another account's call (StandInApi.callAs) starts here through call().
package im.xinda.youdu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import im.xinda.youdu.jgapi.StandInApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class VoipArea {
    /** The server's errors, as VoipSessionManager reads them: a session already has a call; no such call. */
    static final int SESSION_HAS_CALL = 140001;
    static final int NO_SUCH_CALL = 140404;
    static final int ACTION_WAITING = 1;
    static final int ACTION_ALLOW = 3;
    static final int ACTION_END = 255;
    static final int STATE_OPEN = 1;
    static final int STATE_ENDED = 2;
    private static final long TOKEN_SECONDS = 2 * 3600;
    private static final Map<String, JSONObject> calls = new HashMap<>();
    private static final List<JSONObject> events = new ArrayList<>();

    private VoipArea() {
    }

    static void register() {
        ReplacementServer.register("/v4/api/ngrtc/voip", VoipArea::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/v4/api/ngrtc/voip".length());
        String body = ReplacementServer.body(exchange);
        JSONObject req = body.isEmpty() ? new JSONObject() : JSONObject.parseObject(body);
        long gid = StandInApi.gidOfToken(exchange.getRequestHeaders().getFirst("token"));
        if (gid == 0) {
            error(exchange, 401, 401, "not logged in");
            return;
        }
        if (path.equals("/create")) {
            String voipId = call(gid, req.getString("sessionId"), req.getJSONArray("members").toJavaList(Long.class),
                    req.getIntValue("voipType"));
            if (voipId == null) {
                error(exchange, 400, SESSION_HAS_CALL, "the session already has a call");
            } else {
                ReplacementServer.json(exchange, ok().fluentPut("voipId", voipId));
            }
            return;
        }
        if (path.equals("/event/list")) {
            long since = System.currentTimeMillis() / 1000 - req.getIntValue("preTimeInterval");
            JSONArray list = new JSONArray();
            for (JSONObject event : events) {
                JSONObject call = calls.get(event.getString("voipId"));
                if (event.getLongValue("createTime") >= since && call.getJSONArray("members").contains(gid)) {
                    list.add(new JSONObject().fluentPut("content", event.getString("content"))
                            .fluentPut("createTime", event.getIntValue("createTime")).fluentPut("eventType", 1));
                }
            }
            ReplacementServer.json(exchange, ok().fluentPut("eventList", list));
            return;
        }
        JSONObject call = calls.get(req.getString("voipId"));
        if (call == null || call.getIntValue("state") == STATE_ENDED) {
            error(exchange, 404, NO_SUCH_CALL, "no call " + req.getString("voipId"));
            return;
        }
        switch (path) {
            case "/join":
                ReplacementServer.json(exchange, join(call, gid));
                return;
            case "/info":
                ReplacementServer.json(exchange, ok().fluentPut("voipSession", shown(call)));
                return;
            case "/invite": {
                List<Long> members = req.getJSONArray("members").toJavaList(Long.class);
                for (Long member : members) {
                    if (!call.getJSONArray("members").contains(member)) call.getJSONArray("members").add(member);
                    if (!call.getJSONArray("callingMembers").contains(member)) call.getJSONArray("callingMembers").add(member);
                }
                event(call, ACTION_WAITING, gid, members);
                ReplacementServer.json(exchange, ok().fluentPut("voipId", call.getString("voipId")));
                return;
            }
            case "/close":
                call.getJSONArray("callingMembers").remove(gid);
                call.getJSONArray("onlineMembers").remove(gid);
                event(call, req.getIntValue("reasonCode"), gid, List.of());
                if (call.getJSONArray("onlineMembers").isEmpty()
                        || call.getJSONArray("onlineMembers").size() == 1 && call.getJSONArray("callingMembers").isEmpty()) {
                    call.put("state", STATE_ENDED);
                    event(call, ACTION_END, gid, List.of());
                }
                ReplacementServer.json(exchange, ok());
                return;
            default:
                error(exchange, 404, 404, "no such path " + path);
        }
    }

    /**
     * A call of the account gid in the session, to the members: its id, or null where the session
     * has an open call already. The caller is its first member, not yet in its room.
     */
    public static synchronized String call(long gid, String sessionId, List<Long> members, int voipType) {
        for (JSONObject call : calls.values()) {
            if (call.getString("sessionId").equals(sessionId) && call.getIntValue("state") == STATE_OPEN) return null;
        }
        String voipId = UUID.randomUUID().toString();
        JSONArray all = new JSONArray().fluentAdd(gid);
        all.addAll(members);
        JSONObject call = new JSONObject().fluentPut("voipId", voipId).fluentPut("sessionId", sessionId)
                .fluentPut("voipType", voipType).fluentPut("creator", gid).fluentPut("state", STATE_OPEN)
                .fluentPut("startTime", System.currentTimeMillis() / 1000).fluentPut("members", all)
                .fluentPut("callingMembers", new JSONArray(new ArrayList<>(members))).fluentPut("onlineMembers", new JSONArray());
        calls.put(voipId, call);
        event(call, ACTION_WAITING, gid, members);
        return voipId;
    }

    /** The account gid enters the call's room: the media engine's token and the room's address. */
    public static synchronized JSONObject join(String voipId, long gid) {
        return join(calls.get(voipId), gid);
    }

    private static JSONObject join(JSONObject call, long gid) {
        JSONArray others = new JSONArray();
        for (Long member : call.getJSONArray("onlineMembers").toJavaList(Long.class)) {
            if (member != gid) others.add(new JSONObject().fluentPut("identity", String.valueOf(member)).fluentPut("name", String.valueOf(member)));
        }
        call.getJSONArray("callingMembers").remove(gid);
        if (!call.getJSONArray("onlineMembers").contains(gid)) call.getJSONArray("onlineMembers").add(gid);
        event(call, ACTION_ALLOW, gid, List.of());
        long expire = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        return ok().fluentPut("token", MeetingArea.roomToken(call.getString("voipId"), String.valueOf(gid), String.valueOf(gid), others, expire))
                .fluentPut("livekitAddress", new JSONArray().fluentAdd(MeetingArea.roomAddress())).fluentPut("expireTime", expire);
    }

    private static void event(JSONObject call, int action, long initiator, List<Long> receiver) {
        JSONObject content = new JSONObject().fluentPut("action", action).fluentPut("sessionId", call.getString("sessionId"))
                .fluentPut("voipId", call.getString("voipId")).fluentPut("voipType", call.getIntValue("voipType"))
                .fluentPut("initiator", initiator).fluentPut("receiver", receiver);
        events.add(new JSONObject().fluentPut("voipId", call.getString("voipId")).fluentPut("content", content.toJSONString())
                .fluentPut("createTime", System.currentTimeMillis() / 1000));
    }

    private static JSONObject shown(JSONObject call) {
        JSONObject shown = new JSONObject();
        for (String key : new String[] {"voipId", "sessionId", "voipType", "creator", "state", "startTime",
                "callingMembers", "onlineMembers"}) {
            shown.put(key, call.get(key));
        }
        return shown;
    }


    private static JSONObject ok() {
        return new JSONObject().fluentPut("status", status(0, "ok"));
    }

    private static JSONObject status(int code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message)
                .fluentPut("createAt", System.currentTimeMillis() / 1000);
    }

    /** The server's error: HTTP status, and the body that VoipSessionManager reads (StatusResponse's status). */
    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        ReplacementServer.reply(exchange, status, "application/json",
                new JSONObject().fluentPut("status", status(code, message)).toJSONString());
    }
}
