// Host side, part of the core's stand-in (see StandInHttp): the group sessions area. It changes the
// sessions that SessionsArea keeps: the title, the members (add, remove), the admins and the
// initiator, the rights, a member leaving and the session's end. Each change raises the session's
// version and reaches the logged-in member as the core tells it (OnSessionChanged); the reply is the
// session as it now stands. A sender outside the session answers NO_SESSION; admins' changes from
// a member who is no admin answer NOT_ADMIN.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class GroupsArea {
    /** Status code of the reply when a change that needs an admin comes from another member. */
    static final int NOT_ADMIN = 1001305;

    private GroupsArea() {
    }

    /** Changes the session with the request; answers the session as it then stands. */
    private interface Change {
        void apply(JSONObject comm, JSONObject req, long gid);
    }

    static void register() {
        StandInHttp.register("/v3/api/jgmsg/client.session.update.info", handler(false, (comm, req, gid) -> {
            if (req.containsKey("title")) comm.put("title", req.getString("title"));
        }));
        StandInHttp.register("/v3/api/jgmsg/client.session.update.member", handler(false, (comm, req, gid) -> {
            List<Long> member = members(comm);
            for (Long added : list(req, "add")) if (!member.contains(added)) member.add(added);
            member.removeAll(list(req, "rem"));
            comm.put("member", member);
        }));
        StandInHttp.register("/v3/api/jgmsg/session.updateadmin", handler(true, (comm, req, gid) -> {
            if (req.containsKey("initiator")) comm.put("initiator", req.getLongValue("initiator"));
            List<Long> admins = list(comm, "adminList");
            for (Long added : list(req, "addAdminList")) if (!admins.contains(added)) admins.add(added);
            admins.removeAll(list(req, "delAdminList"));
            comm.put("adminList", admins);
        }));
        StandInHttp.register("/v3/api/jgmsg/session.updateright", handler(true, (comm, req, gid) ->
                comm.put("right", req.getIntValue("right"))));
        StandInHttp.register("/v3/api/jgmsg/session.exit", handler(false, (comm, req, gid) -> {
            List<Long> member = members(comm);
            member.remove(gid);
            comm.put("member", member);
            if (comm.getLongValue("initiator") == gid && !member.isEmpty()) comm.put("initiator", member.get(0));
        }));
        StandInHttp.register("/v3/api/jgmsg/session.destroy", (http, req) -> {
            HttpResp refused = refused(http.gid, req.getString("sessionId"), true);
            if (refused != null) return refused;
            SessionsArea.sessions.remove(req.getString("sessionId"));
            SessionsArea.messages.remove(req.getString("sessionId"));
            return StandInHttp.ok(new JSONObject());
        });
    }

    private static StandInHttp.Handler handler(boolean adminOnly, Change change) {
        return (http, req) -> {
            String sessionId = req.getString("sessionId");
            HttpResp refused = refused(http.gid, sessionId, adminOnly);
            if (refused != null) return refused;
            JSONObject session = SessionsArea.sessions.get(sessionId);
            JSONObject comm = session.getJSONObject("commSession");
            change.apply(comm, req, http.gid);
            int version = comm.getIntValue("version") + 1;
            comm.fluentPut("version", version).fluentPut("isDeptGroup", false);
            if (SessionsArea.member(http.gid, sessionId)) http.api.push(new PushSessionInfo(sessionId, version));
            return StandInHttp.ok((JSONObject) session.clone());
        };
    }

    /** The refusal of a sender outside the session, or of one who is no admin where that is needed. */
    private static HttpResp refused(long gid, String sessionId, boolean adminOnly) {
        if (!SessionsArea.member(gid, sessionId)) return new StandInHttp.Resp(SessionsArea.NO_SESSION, "no such session");
        JSONObject comm = SessionsArea.sessions.get(sessionId).getJSONObject("commSession");
        boolean admin = comm.getLongValue("initiator") == gid || list(comm, "adminList").contains(gid);
        return adminOnly && !admin ? new StandInHttp.Resp(NOT_ADMIN, "not an admin of the session") : null;
    }

    private static List<Long> members(JSONObject comm) {
        return list(comm, "member");
    }

    /** A copy of the gid list under key, empty when the key is absent or null. */
    private static List<Long> list(JSONObject json, String key) {
        JSONArray array = json.getJSONArray(key);
        return array == null ? new ArrayList<>() : new ArrayList<>(array.toJavaList(Long.class));
    }
}
