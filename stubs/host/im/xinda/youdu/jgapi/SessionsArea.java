// Host side, part of the core's stand-in (see StandInHttp): the sessions and messages area. A
// store kept between starts (KeptState) answers opening a single or multi-member session, listing
// sessions by id, sending a message, listing a session's messages by msgId range and marking a
// session read up to a msgId (each member's last read msgId, the sender's own messages read). Msg
// ids count up per session, times come from the clock. A sent message raises the new-message and
// session-changed events, as the core delivers its server's pushes. An unknown session or a sender
// outside it answers a JSON status error. It also keeps each user's favourite sessions (the frequent
// chats, favosession) and lists the user's groups (freqsession): the sessions flagged as groups,
// among them the deployment's groups (group.<n>.title, .members in jgapi-deployment.properties), made
// at the first login to a new server. It lists a member's sessions as snippets, which the client
// pulls (history.snippet: newest first, active since a time; unread.list.snippet: those not read).
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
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
    /** Each user's favourite sessions and the list's version. */
    static final Map<Long, OrgArea.Favourites> favouriteSessions = new LinkedHashMap<>();
    /** Whether the deployment's groups have been made (a group that is then destroyed stays so). */
    static boolean groupsMade;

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
        StandInHttp.register("/v3/api/jgmsg/client.session.history.snippet",
                (http, req) -> snippets(http.gid, req.getLongValue("from"), req.getIntValue("count"), false));
        StandInHttp.register("/v3/api/jgmsg/client.session.unread.list.snippet",
                (http, req) -> snippets(http.gid, req.getLongValue("from"), Integer.MAX_VALUE, true));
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
        OrgArea.registerFavourites("favosession", "ssnes", favouriteSessions, String.class);
        // The user's groups; the version follows the listed groups' versions.
        StandInHttp.register("/v3/api/jginfo/freqsession.list", (http, req) -> {
            JSONArray groups = new JSONArray();
            long version = 0;
            for (JSONObject session : sessions.values()) {
                JSONObject comm = session.getJSONObject("commSession");
                if (!comm.getBooleanValue("isGroup") || !member(http.gid, comm.getString("sessionId"))) continue;
                groups.add(comm.getString("sessionId"));
                version += comm.getIntValue("version");
            }
            return StandInHttp.ok(new JSONObject().fluentPut("ssnes", groups).fluentPut("version", version));
        });
    }

    /**
     * At a login, makes the deployment's groups once (at the first login to a new server), each under an id of its
     * number, the first member its initiator, who sends its first text; the account logging in is told of those it is in.
     */
    static void makeGroups(StandInApi api, long gid) {
        synchronized (StandInHttp.class) {
            if (groupsMade) return;
            groupsMade = true;
            Properties d = StandInApi.deployment();
            for (int n = 1; d.getProperty("group." + n + ".title") != null; n++) {
                List<Long> member = new ArrayList<>();
                for (String id : d.getProperty("group." + n + ".members").split(",")) member.add(Long.parseLong(id.trim()));
                String sessionId = "{" + UUID.nameUUIDFromBytes(("group." + n).getBytes(StandardCharsets.UTF_8)) + "}";
                create(sessionId, member.get(0), member, 1, d.getProperty("group." + n + ".title"), true);
                send(member.contains(gid) ? api : null, member.get(0), new JSONObject().fluentPut("sessionId", sessionId)
                        .fluentPut("content", StandInApi.textContent(d.getProperty("group." + n + ".text"))));
            }
        }
    }

    /**
     * The member's sessions active since from (a time), newest first, at most count of them (or only those with
     * messages that gid has not read), each as a snippet: its ids, time and version and gid's read mark.
     */
    private static HttpResp snippets(long gid, long from, int count, boolean unread) {
        List<JSONObject> found = new ArrayList<>();
        for (String sessionId : sessions.keySet()) {
            if (!member(gid, sessionId)) continue;
            JSONObject seen = seenBy(gid, sessionId);
            JSONObject comm = seen.getJSONObject("commSession");
            if (comm.getLongValue("activeTime") < from || unread && seen.getLongValue("lastReadMsgId") >= comm.getLongValue("maxMsgId")) continue;
            found.add(new JSONObject().fluentPut("sessionId", sessionId).fluentPut("maxMsgId", comm.getLongValue("maxMsgId"))
                    .fluentPut("activeTime", comm.getLongValue("activeTime")).fluentPut("version", comm.getIntValue("version"))
                    .fluentPut("lastReadMsgId", seen.getLongValue("lastReadMsgId")).fluentPut("firstMsgId", seen.getLongValue("firstMsgId"))
                    .fluentPut("visibility", seen.getIntValue("visibility")));
        }
        found.sort((a, b) -> Long.compare(b.getLongValue("activeTime"), a.getLongValue("activeTime")));
        return StandInHttp.ok(new JSONObject().fluentPut("sessList", new JSONArray().fluentAddAll(found.subList(0, Math.min(count, found.size())))));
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
        return session != null ? session
                : create(sessionId, gid, member, single ? 0 : 1, single ? "" : req.getString("title"), req.getBooleanValue("isGroup"));
    }

    /** A new session of the type (0 single, 1 multi-member), with no messages yet. */
    private static JSONObject create(String sessionId, long initiator, List<Long> member, int type, String title, boolean isGroup) {
        JSONObject comm = new JSONObject().fluentPut("sessionId", sessionId).fluentPut("type", type)
                .fluentPut("isGroup", isGroup).fluentPut("maxMsgId", 0L)
                .fluentPut("activeTime", System.currentTimeMillis()).fluentPut("version", 1)
                .fluentPut("title", title).fluentPut("initiator", initiator)
                .fluentPut("right", MEMBER_RIGHTS).fluentPut("member", member);
        JSONObject session = new JSONObject().fluentPut("commSession", comm).fluentPut("lastReadMsgId", 0L)
                .fluentPut("firstMsgId", 0L).fluentPut("sessionRight", 0).fluentPut("visibility", 0);
        sessions.put(sessionId, session);
        messages.put(sessionId, new ArrayList<>());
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

    /** Stores the message under the session's next msgId and pushes it and the session's new version (to api, if any). */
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
        if (api != null) api.push(new PushMsgInfo(sessionId, version, msgId), new PushSessionInfo(sessionId, version));
        return new JSONObject().fluentPut("msgId", msgId).fluentPut("timex", time).fluentPut("version", version);
    }
}
