// Host side: plain stand-in for the native core's cipher http channel and the server behind it,
// handed out by StandInApi.CreateCipherHttp. It answers the paths of the chat job from a store
// kept in memory for the process: opening a single or multi-member session, sending a message,
// listing sessions by id and a session's messages by msgId range. Msg ids count up per session,
// times come from the clock. A sent message raises the new-message and session-changed events
// through ApiCallback on the main loop, as the core delivers its server's pushes. Any other path,
// an unknown session or a sender outside it answers a JSON status error.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class StandInHttp extends CipherHttp {
    /** Status codes of the replies: the path is not served, the session is unknown to the sender. */
    static final int NOT_SERVED = 404;
    static final int NO_SESSION = 1007;

    private static final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private static final Map<String, List<JSONObject>> messages = new LinkedHashMap<>();

    private final StandInApi api;
    private final String url;
    private final long gid;
    private final String sequence = UUID.randomUUID().toString();
    private String requestId = "";

    StandInHttp(StandInApi api, String url, long gid) {
        this.api = api;
        this.url = url;
        this.gid = gid;
    }

    @Override
    public HttpResp Post(String json) {
        JSONObject req = JSONObject.parseObject(json).getJSONObject("req");
        synchronized (sessions) {
            switch (url) {
                case "/v3/api/jgmsg/client.session.open.single":
                case "/v3/api/jgmsg/client.session.open.multiple":
                    return ok(new JSONObject().fluentPut("sessInfo", open(req)));
                case "/v3/api/jgmsg/client.session.info.list":
                    JSONArray list = new JSONArray();
                    for (Object id : req.getJSONArray("sessionIds")) {
                        if (member(String.valueOf(id))) list.add(sessions.get(String.valueOf(id)));
                    }
                    return ok(new JSONObject().fluentPut("sessList", list));
                case "/v3/api/jgmsg/client.message.send":
                case "/v3/api/jgmsg/client.message.at.send":
                    return member(req.getString("sessionId")) ? ok(new JSONObject().fluentPut("result", send(req)))
                            : new Resp(NO_SESSION, "no such session");
                case "/v3/api/jgmsg/client.message.list":
                    if (!member(req.getString("sessionId"))) return new Resp(NO_SESSION, "no such session");
                    JSONArray found = new JSONArray();
                    for (JSONObject msg : messages.get(req.getString("sessionId"))) {
                        long msgId = msg.getLongValue("msgId");
                        if (msgId >= req.getLongValue("from") && msgId <= req.getLongValue("to")) found.add(msg);
                    }
                    return ok(new JSONObject().fluentPut("msgList", found));
                default:
                    return new Resp(NOT_SERVED, "not served: " + url);
            }
        }
    }

    /** The single session of two users has the id both derive from their gids; others get a new id. */
    private JSONObject open(JSONObject req) {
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
                    .fluentPut("right", 0).fluentPut("member", member);
            session = new JSONObject().fluentPut("commSession", comm).fluentPut("lastReadMsgId", 0L)
                    .fluentPut("firstMsgId", 0L).fluentPut("sessionRight", 0).fluentPut("visibility", 0);
            sessions.put(sessionId, session);
            messages.put(sessionId, new ArrayList<>());
        }
        return session;
    }

    private boolean member(String sessionId) {
        JSONObject session = sessions.get(sessionId);
        return session != null && session.getJSONObject("commSession").getJSONArray("member").contains(gid);
    }

    /** Stores the message under the session's next msgId and pushes it and the session's new version. */
    private JSONObject send(JSONObject req) {
        String sessionId = req.getString("sessionId");
        JSONObject comm = sessions.get(sessionId).getJSONObject("commSession");
        long msgId = comm.getLongValue("maxMsgId") + 1;
        long time = System.currentTimeMillis();
        int version = comm.getIntValue("version") + 1;
        comm.fluentPut("maxMsgId", msgId).fluentPut("activeTime", time).fluentPut("version", version);
        messages.get(sessionId).add(new JSONObject().fluentPut("sessionId", sessionId).fluentPut("sender", gid)
                .fluentPut("content", req.getString("content")).fluentPut("msgId", msgId).fluentPut("sendTime", time));
        api.push(new PushMsgInfo(sessionId, version, msgId), new PushSessionInfo(sessionId, version));
        return new JSONObject().fluentPut("msgId", msgId).fluentPut("timex", time).fluentPut("version", version);
    }

    private static Resp ok(JSONObject body) {
        return new Resp(0, body.fluentPut("errcode", 0).fluentPut("errmsg", "ok").toJSONString());
    }

    @Override
    public HttpResp PostWithReqId(String json, String reqid) {
        requestId = reqid;
        return Post(json);
    }

    @Override
    public HttpResp DownFile(String filename, String urlpath, String recvdir) {
        return new Resp(NOT_SERVED, "not served: " + url);
    }

    @Override
    public HttpResp PostFile(String apiUrl, String path, String valueName, String inputName) {
        return new Resp(NOT_SERVED, "not served: " + url);
    }

    @Override
    public HttpResp PostSessionFile(String apiUrl, String sessionType, String sessionId, String valueName, String inputName) {
        return new Resp(NOT_SERVED, "not served: " + url);
    }

    @Override
    public HttpResp PostVideo(String url1, String url2, String sessionName, String value, String file) {
        return new Resp(NOT_SERVED, "not served: " + url);
    }

    @Override
    public void Cancel() {
    }

    @Override
    public String RandomSequence() {
        return sequence;
    }

    @Override
    public String RequestId() {
        return requestId;
    }

    @Override
    public void SetCallback(CipherHttpCallback callback) {
    }

    /** A JSON reply over HTTP 200: status 0 with the body, or a status code with its message. */
    static final class Resp extends HttpResp {
        private final int status;
        private final String body;

        Resp(int status, String body) {
            this.status = status;
            this.body = status == 0 ? body
                    : new JSONObject().fluentPut("errcode", status).fluentPut("errmsg", body).toJSONString();
        }

        @Override public String Body() { return body; }
        @Override public int CUrlCode() { return 0; }
        @Override public String CUrlErrorMessage() { return ""; }
        @Override public int ErrorCode() { return 0; }
        @Override public String ErrorMessage() { return ""; }
        @Override public String HeaderForKey(String key) { return "Content-Type".equalsIgnoreCase(key) ? "application/json" : ""; }
        @Override public boolean IsHttpOk() { return true; }
        @Override public boolean IsJsonResponse() { return true; }
        @Override public boolean IsJsonStatusCodeOk() { return status == 0; }
        @Override public int JsonStatusCode() { return status; }
        @Override public String JsonStatusMessage() { return JSONObject.parseObject(body).getString("errmsg"); }
        @Override public int ParseJsonError() { return 0; }
        @Override public int ParseJsonStatus() { return status; }
        @Override public byte[] RawBody() { return body.getBytes(java.nio.charset.StandardCharsets.UTF_8); }
        @Override public int StatusCode() { return 200; }
    }
}
