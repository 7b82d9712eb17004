// Host side, part of the core's stand-in (see StandInHttp): the receipts and recall area, over the
// messages that SessionsArea keeps. A sender recalls a message of its own: the stored message
// becomes a recalled one (msgType 20) and each other member gets a recall event (event.list, 11)
// with the notice that tells its client to fetch its events. A receipt message keeps each
// member's read state; a member's receipt.mset marks it read, counts the deployment's receipt
// version up and tells the sender (the core's notice of type 5 that carries a receipt, 6), and
// receipt.new and receipt.status answer from those states. serverinfo answers the deployment's
// server version and type.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReceiptsArea {
    /** Status code of the reply when the message is not one that the sender may recall. */
    static final int NOT_SENDER = 1008;
    /** Event type of a recalled message, and the core's notice types that tell a client. */
    static final int EVENT_RECALL = 11;
    static final int NOTICE_EVENTS = 4;
    static final int NOTICE_SERVER = 5;
    static final int NOTICE_RECEIPT = 6;

    /** Each member's events, by gid, and the last event id that each has read. */
    static final Map<Long, List<JSONObject>> events = new LinkedHashMap<>();
    static final Map<Long, Long> eventsRead = new LinkedHashMap<>();
    static long lastEventId;
    /** Receipts read, in the order of the receipt version: sessionId, msgId, sender, reader, version. */
    static final List<JSONObject> reads = new ArrayList<>();

    private ReceiptsArea() {
    }

    static void register() {
        StandInHttp.register("/v3/api/jgmsg/client.message.revoke", ReceiptsArea::recall);
        StandInHttp.register("/v3/api/jgrca/msgrevoke", ReceiptsArea::recall);
        StandInHttp.register("/v3/api/jginfo/event.list", (http, req) -> {
            JSONArray list = new JSONArray();
            for (JSONObject event : events.getOrDefault(http.gid, List.of())) {
                if (event.getLongValue("id") > eventsRead.getOrDefault(http.gid, 0L)) list.add(event);
            }
            return StandInHttp.ok(new JSONObject().fluentPut("events", list));
        });
        StandInHttp.register("/v3/api/jginfo/event.read", (http, req) -> {
            eventsRead.merge(http.gid, req.getLongValue("id"), Math::max);
            return StandInHttp.ok(new JSONObject());
        });
        StandInHttp.register("/v3/api/jgmsg/receipt.mset", (http, req) -> {
            String sessionId = req.getString("sessionId");
            if (!SessionsArea.member(http.gid, sessionId)) return new StandInHttp.Resp(SessionsArea.NO_SESSION, "no such session");
            for (Long msgId : req.getJSONArray("msgIds").toJavaList(Long.class)) read(sessionId, msgId, http.gid);
            return StandInHttp.ok(new JSONObject());
        });
        StandInHttp.register("/v3/api/jgmsg/receipt.new", (http, req) -> {
            long version = req.getLongValue("version");
            JSONArray list = new JSONArray();
            for (JSONObject read : reads) {
                if (read.getLongValue("sender") != http.gid || read.getLongValue("version") <= version) continue;
                version = read.getLongValue("version");
                list.add(new JSONObject().fluentPut("sessionId", read.getString("sessionId")).fluentPut("msgId", read.getLongValue("msgId"))
                        .fluentPut("read", new JSONArray().fluentAdd(read.getLongValue("gid"))));
            }
            return StandInHttp.ok(new JSONObject().fluentPut("version", version).fluentPut("list", list));
        });
        StandInHttp.register("/v3/api/jgmsg/receipt.status", (http, req) -> {
            JSONObject msg = message(req.getString("sessionId"), req.getLongValue("msgId"));
            if (msg == null || !SessionsArea.member(http.gid, req.getString("sessionId"))) return new StandInHttp.Resp(SessionsArea.NO_SESSION, "no such message");
            JSONArray read = new JSONArray();
            JSONObject receipt = msg.getJSONObject("receipt");
            if (receipt != null) for (String gid : receipt.keySet()) if (receipt.getBooleanValue(gid)) read.add(Long.parseLong(gid));
            return StandInHttp.ok(new JSONObject().fluentPut("read", read));
        });
        StandInHttp.register("/v3/api/jginfo/serverinfo", (http, req) -> StandInHttp.ok(new JSONObject().fluentPut("ack",
                new JSONObject().fluentPut("type", StandInApi.deployment().getProperty("server.type"))
                        .fluentPut("version", Long.parseLong(StandInApi.deployment().getProperty("server.version"))))));
    }

    static JSONObject message(String sessionId, long msgId) {
        for (JSONObject msg : SessionsArea.messages.getOrDefault(sessionId, List.of())) {
            if (msg.getLongValue("msgId") == msgId) return msg;
        }
        return null;
    }

    /** The sender's own message becomes a recalled one; the other members are told with an event. */
    private static HttpResp recall(StandInHttp http, JSONObject req) {
        String sessionId = req.getString("sessionId");
        long msgId = req.getLongValue("msgId");
        JSONObject msg = message(sessionId, msgId);
        if (!SessionsArea.member(http.gid, sessionId) || msg == null) return new StandInHttp.Resp(SessionsArea.NO_SESSION, "no such message");
        if (msg.getLongValue("sender") != http.gid) return new StandInHttp.Resp(NOT_SENDER, "only the sender may recall a message");
        JSONObject recalled = new JSONObject().fluentPut("msgType", 20).fluentPut("text", new JSONArray()).fluentPut("adminRevoke", false);
        msg.put("content", Base64.getEncoder().encodeToString(recalled.toJSONString().getBytes(StandardCharsets.UTF_8)));
        for (Long member : SessionsArea.sessions.get(sessionId).getJSONObject("commSession").getJSONArray("member").toJavaList(Long.class)) {
            if (member == http.gid) continue;
            JSONObject content = new JSONObject().fluentPut("sessionId", sessionId).fluentPut("msgId", msgId).fluentPut("adminRevoke", false);
            events.computeIfAbsent(member, gid -> new ArrayList<>())
                    .add(new JSONObject().fluentPut("id", ++lastEventId).fluentPut("eventType", EVENT_RECALL).fluentPut("content", content));
            StandInApi.notice(member, NOTICE_EVENTS, new JSONObject());
        }
        return StandInHttp.ok(new JSONObject());
    }

    /** The reader's receipt of a receipt message: the sender's client is told with the new receipt version. */
    static void read(String sessionId, long msgId, long gid) {
        JSONObject msg = message(sessionId, msgId);
        JSONObject receipt = msg == null ? null : msg.getJSONObject("receipt");
        if (receipt == null || !receipt.containsKey(String.valueOf(gid)) || receipt.getBooleanValue(String.valueOf(gid))) return;
        receipt.put(String.valueOf(gid), true);
        long sender = msg.getLongValue("sender");
        JSONObject read = new JSONObject().fluentPut("sessionId", sessionId).fluentPut("msgId", msgId).fluentPut("gid", gid)
                .fluentPut("version", reads.size() + 1L);
        reads.add(read.clone().fluentPut("sender", sender));
        StandInApi.notice(sender, NOTICE_SERVER, new JSONObject().fluentPut("type", NOTICE_RECEIPT).fluentPut("content", read));
    }

    /** Another client of the user reads its sessions: to their last message, and each receipt message that asks the user. */
    static void readAll(long gid) {
        for (String sessionId : SessionsArea.sessions.keySet()) {
            if (!SessionsArea.member(gid, sessionId)) continue;
            SessionsArea.lastRead.merge(sessionId + "/" + gid, SessionsArea.sessions.get(sessionId).getJSONObject("commSession").getLongValue("maxMsgId"), Math::max);
            for (JSONObject msg : new ArrayList<>(SessionsArea.messages.get(sessionId))) read(sessionId, msg.getLongValue("msgId"), gid);
        }
        KeptState.save();
    }
}
