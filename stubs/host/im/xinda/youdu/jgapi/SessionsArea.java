// Host side, part of the core's stand-in (see StandInHttp): the sessions and messages area. A
// store kept between starts (KeptState) answers opening a single or multi-member session, listing
// sessions by id, sending a message, listing a session's messages by msgId range and marking a
// session read up to a msgId (each member's last read msgId, the sender's own messages read). Msg
// ids count up per session, times come from the clock. A sent message raises the new-message and
// session-changed events, as the core delivers its server's pushes. An unknown session or a sender
// outside it answers a JSON status error.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class SessionsArea {
    /** Status code of the reply when the session is unknown to the sender. */
    static final int NO_SESSION = 1007;
    /** The rights that a new session gives its members, as the server's default: edit the title, add members, leave. */
    static final int MEMBER_RIGHTS = 1 | 2 | 4;

    static final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    static final Map<String, List<JSONObject>> messages = new LinkedHashMap<>();
    /** Each member's last read msgId, keyed by session id and gid. */
    static final Map<String, Long> lastRead = new LinkedHashMap<>();

    private SessionsArea() {
    }

    static void register() {
        StandInHttp.register("/v3/api/jgmsg/client.session.open.single", SessionsArea::openSession);
        StandInHttp.register("/v3/api/jgmsg/client.session.open.multiple", SessionsArea::openSession);
        StandInHttp.register("/v3/api/jgmsg/client.session.info.list", (http, req) -> {
            JSONArray list = new JSONArray();
            for (Object id : req.getJSONArray("sessionIds")) {
                if (member(http.gid, String.valueOf(id))) list.add(seenBy(http.gid, String.valueOf(id)));
            }
            return StandInHttp.ok(new JSONObject().fluentPut("sessList", list));
        });
        StandInHttp.register("/v3/api/jgmsg/client.message.send", SessionsArea::sendMessage);
        StandInHttp.register("/v3/api/jgmsg/client.message.at.send", SessionsArea::sendMessage);
        StandInHttp.register("/v3/api/jgmsg/client.message.list", (http, req) -> {
            if (!member(http.gid, req.getString("sessionId"))) return new StandInHttp.Resp(NO_SESSION, "no such session");
            JSONArray found = new JSONArray();
            for (JSONObject msg : messages.get(req.getString("sessionId"))) {
                long msgId = msg.getLongValue("msgId");
                if (msgId >= req.getLongValue("from") && msgId <= req.getLongValue("to")) found.add(msg);
            }
            return StandInHttp.ok(new JSONObject().fluentPut("msgList", found));
        });
        StandInHttp.register("/v3/api/jgmsg/client.message.set.has.read", (http, req) -> {
            String sessionId = req.getString("sessionId");
            if (!member(http.gid, sessionId)) return new StandInHttp.Resp(NO_SESSION, "no such session");
            lastRead.merge(sessionId + "/" + http.gid, req.getLongValue("msgId"), Math::max);
            return StandInHttp.ok(new JSONObject());
        });
    }

    private static HttpResp openSession(StandInHttp http, JSONObject req) {
        String sessionId = open(http.gid, req).getJSONObject("commSession").getString("sessionId");
        return StandInHttp.ok(new JSONObject().fluentPut("sessInfo", seenBy(http.gid, sessionId)));
    }

    private static HttpResp sendMessage(StandInHttp http, JSONObject req) {
        return member(http.gid, req.getString("sessionId"))
                ? StandInHttp.ok(new JSONObject().fluentPut("result", send(http.api, http.gid, req)))
                : new StandInHttp.Resp(NO_SESSION, "no such session");
    }

    /** The single session of two users has the id both derive from their gids; others get a new id. */
    static JSONObject open(long gid, JSONObject req) {
        List<Long> member = new ArrayList<>(req.getJSONArray("member").toJavaList(Long.class));
        boolean single = !req.containsKey("title");
        String sessionId;
        if (single) {
            long other = member.get(0);
            sessionId = Math.min(gid, other) + "-" + Math.max(gid, other);
        } else {
            sessionId = "{" + UUID.randomUUID() + "}";
        }
        if (!member.contains(gid)) member.add(0, gid);
        JSONObject session = sessions.get(sessionId);
        if (session == null) {
            JSONObject comm = new JSONObject().fluentPut("sessionId", sessionId).fluentPut("type", single ? 0 : 1)
                    .fluentPut("isGroup", req.getBooleanValue("isGroup")).fluentPut("maxMsgId", 0L)
                    .fluentPut("activeTime", System.currentTimeMillis()).fluentPut("version", 1)
                    .fluentPut("title", single ? "" : req.getString("title")).fluentPut("initiator", gid)
                    .fluentPut("right", MEMBER_RIGHTS).fluentPut("member", member);
            session = new JSONObject().fluentPut("commSession", comm).fluentPut("lastReadMsgId", 0L)
                    .fluentPut("firstMsgId", 0L).fluentPut("sessionRight", 0).fluentPut("visibility", 0);
            sessions.put(sessionId, session);
            messages.put(sessionId, new ArrayList<>());
        }
        return session;
    }

    /** The session as the member gid sees it: with the last msgId that gid has read. */
    static JSONObject seenBy(long gid, String sessionId) {
        return sessions.get(sessionId).clone().fluentPut("lastReadMsgId", lastRead.getOrDefault(sessionId + "/" + gid, 0L));
    }

    static boolean member(long gid, String sessionId) {
        JSONObject session = sessions.get(sessionId);
        return session != null && session.getJSONObject("commSession").getJSONArray("member").toJavaList(Long.class).contains(gid);
    }

    /** Stores the message under the session's next msgId and pushes it and the session's new version. */
    static JSONObject send(StandInApi api, long gid, JSONObject req) {
        String sessionId = req.getString("sessionId");
        JSONObject comm = sessions.get(sessionId).getJSONObject("commSession");
        long msgId = comm.getLongValue("maxMsgId") + 1;
        long time = System.currentTimeMillis();
        int version = comm.getIntValue("version") + 1;
        comm.fluentPut("maxMsgId", msgId).fluentPut("activeTime", time).fluentPut("version", version);
        lastRead.put(sessionId + "/" + gid, msgId);
        messages.get(sessionId).add(new JSONObject().fluentPut("sessionId", sessionId).fluentPut("sender", gid)
                .fluentPut("content", req.getString("content")).fluentPut("msgId", msgId).fluentPut("sendTime", time)
                .fluentPut("receipt", req.getJSONObject("receipt")));
        KeptState.save();
        api.push(new PushMsgInfo(sessionId, version, msgId), new PushSessionInfo(sessionId, version));
        return new JSONObject().fluentPut("msgId", msgId).fluentPut("timex", time).fluentPut("version", version);
    }
}
