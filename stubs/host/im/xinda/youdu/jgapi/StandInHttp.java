// Host side: plain stand-in for the native core's cipher http channel and the server behind it,
// handed out by StandInApi.CreateCipherHttp. Each path goes to the handler that an area registers
// (one file an area beside this one: SessionsArea, OrgArea, FilesArea, SettingsArea, AccountArea),
// which answers it from the deployment's data (StandInApi.deployment()) and from what the jobs
// change, kept between starts (KeptState). A path that no area serves answers a JSON status error.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class StandInHttp extends CipherHttp {
    /** Status code of the reply to a path that no area serves. */
    static final int NOT_SERVED = 404;

    /** One area's answer to a path: the reply to the request's "req" object, or to its whole body when it has none. */
    interface Handler {
        HttpResp answer(StandInHttp http, JSONObject req);
    }

    private static final Map<String, Handler> handlers = new HashMap<>();

    static {
        SessionsArea.register();
        OrgArea.register();
        FilesArea.register();
        SettingsArea.register();
        AccountArea.register();
        GroupsArea.register();
        CollectArea.register();
        ProfileArea.register();
        ServersArea.register();
        AppsArea.register();
        ReceiptsArea.register();
        VoipArea.register();
        PushArea.register();
        QrcodeArea.register();
    }

    /** An area's handler for a path; one path has one handler. */
    static void register(String path, Handler handler) {
        if (handlers.put(path, handler) != null) throw new IllegalStateException("two handlers of " + path);
    }

    final StandInApi api;
    final String url;
    final long gid;
    private final String sequence = UUID.randomUUID().toString();
    private String requestId = "";

    StandInHttp(StandInApi api, String url, long gid) {
        this.api = api;
        this.url = url;
        this.gid = gid;
    }

    @Override
    public HttpResp Post(String json) {
        JSONObject parsed = JSONObject.parseObject(json);
        // The request's "req" object, or the whole body where a path sends no such object.
        JSONObject req = parsed == null ? new JSONObject() : parsed.getJSONObject("req") == null ? parsed : parsed.getJSONObject("req");
        return answer(req);
    }

    /** The area's answer to the request; a file sent or fetched is the request's "file" (a download's id its "requestId"). */
    private HttpResp answer(JSONObject req) {
        Handler handler = handlers.get(url);
        if (handler == null) return new Resp(NOT_SERVED, "not served: " + url);
        synchronized (StandInHttp.class) {
            HttpResp resp = handler.answer(this, req);
            KeptState.save();
            return resp;
        }
    }

    static Resp ok(JSONObject body) {
        return new Resp(0, body.fluentPut("errcode", 0).fluentPut("errmsg", "ok").toJSONString());
    }

    @Override
    public HttpResp PostWithReqId(String json, String reqid) {
        requestId = reqid;
        return Post(json);
    }

    @Override
    public HttpResp DownFile(String requestId, String path, String param) {
        JSONObject parsed = param.isEmpty() ? new JSONObject() : JSONObject.parseObject(param);
        HttpResp resp = answer(parsed.fluentPut("file", path).fluentPut("requestId", requestId));
        // A file that was written comes back as a raw (not JSON) reply, as a download does.
        return resp.JsonStatusCode() == 0 ? new Resp(0, "", false) : resp;
    }

    @Override
    public HttpResp PostFile(String path, String fileName, String contentType, String fileKey) {
        return answer(new JSONObject().fluentPut("file", path).fluentPut("name", fileName));
    }

    /** A file sent into a session: the callers pass (session, path, name, content type, key). */
    @Override
    public HttpResp PostSessionFile(String sessionId, String path, String fileName, String contentType, String fileKey) {
        return answer(new JSONObject().fluentPut("file", path).fluentPut("name", fileName).fluentPut("sessionId", sessionId));
    }

    /** A video with its preview frame: the callers pass (path, preview path, name, content type, key). */
    @Override
    public HttpResp PostVideo(String path, String previewPath, String fileName, String contentType, String fileKey) {
        return answer(new JSONObject().fluentPut("file", path).fluentPut("name", fileName).fluentPut("preview", previewPath));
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
        private final boolean json;

        Resp(int status, String body) {
            this(status, body, true);
        }

        Resp(int status, String body, boolean json) {
            this.json = json;
            this.status = status;
            this.body = status == 0 ? body
                    : new JSONObject().fluentPut("errcode", status).fluentPut("errmsg", body).toJSONString();
        }

        @Override public String Body() { return body; }
        @Override public int CUrlCode() { return 0; }
        @Override public String CUrlErrorMessage() { return ""; }
        @Override public int ErrorCode() { return 0; }
        @Override public String ErrorMessage() { return ""; }
        @Override public String HeaderForKey(String key) { return "Content-Type".equalsIgnoreCase(key) && json ? "application/json" : ""; }
        @Override public boolean IsHttpOk() { return true; }
        @Override public boolean IsJsonResponse() { return json; }
        @Override public boolean IsJsonStatusCodeOk() { return status == 0; }
        @Override public int JsonStatusCode() { return status; }
        @Override public String JsonStatusMessage() { return JSONObject.parseObject(body).getString("errmsg"); }
        @Override public int ParseJsonError() { return 0; }
        @Override public int ParseJsonStatus() { return status; }
        @Override public byte[] RawBody() { return body.getBytes(java.nio.charset.StandardCharsets.UTF_8); }
        @Override public int StatusCode() { return 200; }
    }
}
