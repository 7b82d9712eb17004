// Host side, part of the HTTP replacement server (see ReplacementServer): the meeting server
// (MeetingAuthApiService, MeetingApiService). Its login takes the identify secret that the core's
// identify.gen handed the account and gives access and refresh tokens; the other paths take the
// access token. Meetings are kept in memory for the process, seeded from
// stubs/host/servers-meetings.properties (-Dservers.meetings): id, title, organiser, who was in
// it and who is in its room now. join answers the room's address (this server, which the media
// engine's stand-in does not connect to) and a token that names the account and the room's other
// participants. An unknown meeting is refused with the server's error 110001, an ended one 110003.
package im.xinda.youdu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import im.xinda.youdu.jgapi.StandInApi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public final class MeetingArea {
    static final int NOT_EXIST = 110001;
    static final int ENDED = 110003;
    static final int STATE_OPEN = 1;
    static final int STATE_ENDED = 2;
    private static final long TOKEN_SECONDS = 2 * 3600;
    private static final SecureRandom random = new SecureRandom();
    /** Identify secrets, access and refresh tokens, each to the account it was given to. */
    private static final Map<String, String> secrets = new HashMap<>();
    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Map<String, String> refreshTokens = new HashMap<>();
    private static final Map<String, JSONObject> meetings = new LinkedHashMap<>();

    private MeetingArea() {
    }

    static void register() {
        seed();
        ReplacementServer.register("/v4/api/meeting", MeetingArea::handle);
    }

    /** The core's identify.gen gave the account this secret, which the meeting login takes. */
    public static synchronized void identified(String secret, String account) {
        secrets.put(secret, account);
    }

    /** The account of the request's access token (Authorization: Bearer), else null. */
    static synchronized String caller(HttpExchange exchange) {
        for (String value : exchange.getRequestHeaders().getOrDefault("Authorization", List.of())) {
            String account = accessTokens.get(value.substring(value.indexOf(' ') + 1));
            if (account != null) return account;
        }
        return null;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = ReplacementServer.body(exchange);
        JSONObject req = body.isEmpty() ? new JSONObject() : JSONObject.parseObject(body);
        if (path.endsWith("/login") || path.endsWith("/token/refresh")) {
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String account = (path.endsWith("/login") ? secrets : refreshTokens).get(auth.substring(auth.indexOf(' ') + 1));
            if (account == null) {
                error(exchange, 401, 401, "the token is not valid");
            } else {
                ReplacementServer.json(exchange, ok(tokens(account)));
            }
            return;
        }
        String account = caller(exchange);
        if (account == null) {
            error(exchange, 401, 401, "not logged in");
            return;
        }
        switch (method + " " + path.substring("/v4/api/meeting".length())) {
            case "GET /permission":
                ReplacementServer.json(exchange, ok(new JSONObject().fluentPut("isAdmin", false).fluentPut("permission",
                        new JSONObject().fluentPut("canCreateMeeting", true).fluentPut("canUseMeeting", true))));
                return;
            case "POST /list":
                list(exchange, account, req.getJSONObject("queryArgs"));
                return;
            case "POST /create": {
                JSONObject meeting = create(req.getJSONObject("meeting").getString("title"), account);
                ReplacementServer.json(exchange, ok(new JSONObject().fluentPut("meeting", shown(meeting, "id", "title",
                        "createTime", "organiserAcc", "presenter"))));
                return;
            }
            case "GET ": {
                JSONObject meeting = meetings.get(exchange.getRequestURI().getQuery());
                JSONArray found = new JSONArray();
                if (meeting != null) found.add(listed(meeting));
                ReplacementServer.json(exchange, ok(new JSONObject().fluentPut("meetings", found).fluentPut("counting", found.size())));
                return;
            }
            case "GET /member/avatar":
                ReplacementServer.json(exchange, ok(new JSONObject().fluentPut("avatar", "")));
                return;
            case "POST /event":
                ReplacementServer.json(exchange, ok(null));
                return;
            default:
        }
        String id = req.getString("meetingId");
        if (id == null && req.getJSONObject("meeting") != null) id = req.getJSONObject("meeting").getString("id");
        if (id == null && req.getJSONArray("meetingIds") != null) id = req.getJSONArray("meetingIds").getString(0);
        if (id == null) id = query(exchange, "meetingId");
        JSONObject meeting = id == null ? null : meetings.get(id);
        if (meeting == null) {
            error(exchange, 404, NOT_EXIST, "meeting " + id + " does not exist");
            return;
        }
        if (meeting.getIntValue("state") == STATE_ENDED) {
            error(exchange, 400, ENDED, "meeting " + id + " has ended");
            return;
        }
        List<String> inRoom = meeting.getJSONArray("inRoom").toJavaList(String.class);
        switch (method + " " + path.substring("/v4/api/meeting".length())) {
            case "POST /join":
                join(exchange, meeting, account);
                return;
            case "GET /link":
                ReplacementServer.json(exchange, ok(new JSONObject().fluentPut("meetingLink", "youdu://meeting?id=" + id)));
                return;
            case "POST /member/list": {
                JSONArray members = new JSONArray();
                for (String member : inRoom) {
                    members.add(new JSONObject().fluentPut("meetingId", id).fluentPut("gid", gid(member)).fluentPut("account", member)
                            .fluentPut("name", name(member)).fluentPut("joinTime", meeting.getLongValue("joined." + member))
                            .fluentPut("tracks", new JSONObject().fluentPut("typex", "audio")));
                }
                JSONObject info = new JSONObject().fluentPut("account", account).fluentPut("name", name(account))
                        .fluentPut("meeting", new JSONObject().fluentPut("title", meeting.getString("title"))
                                .fluentPut("presenter", meeting.getString("presenter"))
                                .fluentPut("presenterName", name(meeting.getString("presenter"))));
                ReplacementServer.json(exchange, ok(new JSONObject().fluentPut("members", members)
                        .fluentPut("counting", members.size()).fluentPut("info", info)));
                return;
            }
            case "POST /member/mute":
                meeting.put("muteAll", req.getIntValue("muteAction") == 1);
                ReplacementServer.json(exchange, ok(null));
                return;
            case "POST /member/remove":
                meeting.getJSONArray("inRoom").removeAll(req.getJSONArray("memberId"));
                ReplacementServer.json(exchange, ok(null));
                return;
            case "PUT ":
                meeting.put("presenter", req.getJSONObject("meeting").getString("presenter"));
                ReplacementServer.json(exchange, ok(null));
                return;
            case "DELETE ":
                meeting.put("state", STATE_ENDED);
                meeting.getJSONArray("inRoom").clear();
                ReplacementServer.json(exchange, ok(null));
                return;
            default:
                error(exchange, 404, 404, "no such path " + path);
        }
    }

    private static void list(HttpExchange exchange, String account, JSONObject args) throws IOException {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject meeting : meetings.values()) {
            if (meeting.getJSONArray("members").contains(account)) own.add(meeting);
        }
        own.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
        int size = args == null ? 20 : args.getIntValue("pageSize");
        int from = args == null ? 0 : (args.getIntValue("page") - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(own.size(), from + size); i++) page.add(listed(own.get(i)));
        ReplacementServer.json(exchange, ok(new JSONObject().fluentPut("meetings", page).fluentPut("counting", own.size())));
    }

    private static void join(HttpExchange exchange, JSONObject meeting, String account) throws IOException {
        JSONArray others = new JSONArray();
        for (String member : meeting.getJSONArray("inRoom").toJavaList(String.class)) {
            if (!member.equals(account)) others.add(new JSONObject().fluentPut("identity", member).fluentPut("name", name(member)));
        }
        if (!meeting.getJSONArray("inRoom").contains(account)) meeting.getJSONArray("inRoom").add(account);
        if (!meeting.getJSONArray("members").contains(account)) meeting.getJSONArray("members").add(account);
        meeting.put("joined." + account, System.currentTimeMillis() / 1000);
        long expire = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        ReplacementServer.json(exchange, ok(new JSONObject()
                .fluentPut("meeting", shown(meeting, "id", "title", "state", "createTime", "organiserAcc"))
                .fluentPut("token", roomToken(meeting.getString("id"), account, name(account), others, expire))
                .fluentPut("expireTime", expire).fluentPut("lkAddr", new JSONArray().fluentAdd(roomAddress()))));
    }

    /** The media server's address, this server's: nothing connects to it (see the engine's stand-in). */
    static String roomAddress() {
        return ReplacementServer.address().replace("http://", "ws://") + "/rtc";
    }

    /**
     * A room token in the shape of the media server's (header.payload.signature, base64url): the
     * payload names the room, the account (identity and name) and the participants already in it.
     */
    static String roomToken(String room, String identity, String name, JSONArray participants, long expire) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        JSONObject payload = new JSONObject().fluentPut("room", room).fluentPut("sub", identity).fluentPut("name", name)
                .fluentPut("participants", participants).fluentPut("exp", expire);
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.toJSONString().getBytes(StandardCharsets.UTF_8)) + "."
                + UUID.randomUUID().toString().replace("-", "");
    }

    static JSONObject create(String title, String organiser) {
        String id;
        do {
            id = String.valueOf(100_000_000 + random.nextInt(900_000_000));
        } while (meetings.containsKey(id));
        JSONObject meeting = new JSONObject().fluentPut("id", id).fluentPut("title", title)
                .fluentPut("createTime", System.currentTimeMillis() / 1000).fluentPut("organiserAcc", organiser)
                .fluentPut("presenter", organiser).fluentPut("state", STATE_OPEN)
                .fluentPut("members", new JSONArray().fluentAdd(organiser)).fluentPut("inRoom", new JSONArray());
        meetings.put(id, meeting);
        return meeting;
    }

    private static JSONObject tokens(String account) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        return new JSONObject().fluentPut("accessToken", access).fluentPut("refreshToken", refresh)
                .fluentPut("expire", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
    }

    private static JSONObject listed(JSONObject meeting) {
        List<String> names = new ArrayList<>();
        for (String member : meeting.getJSONArray("members").toJavaList(String.class)) names.add(name(member));
        return shown(meeting, "id", "title", "createTime").fluentPut("members", names)
                .fluentPut("organiserName", name(meeting.getString("organiserAcc")));
    }

    private static JSONObject shown(JSONObject meeting, String... keys) {
        JSONObject shown = new JSONObject();
        for (String key : keys) shown.put(key, meeting.get(key));
        return shown;
    }

    static String name(String account) {
        return StandInApi.accounts().getProperty(account + ".name", account);
    }

    static long gid(String account) {
        return Long.parseLong(StandInApi.accounts().getProperty(account + ".gid", "0"));
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        return null;
    }

    static JSONObject ok(JSONObject data) {
        return new JSONObject().fluentPut("code", 0).fluentPut("msg", "ok").fluentPut("data", data);
    }

    /** The meeting server's error: HTTP status, and the body that ResponseErrorHandler reads. */
    static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        ReplacementServer.reply(exchange, status, "application/json", new JSONObject().fluentPut("code", code)
                .fluentPut("message", message).fluentPut("createdAt", String.valueOf(System.currentTimeMillis() / 1000))
                .fluentPut("traceId", UUID.randomUUID().toString()).toJSONString());
    }

    /** meeting.N=title|organiser|members who were in it (,)|members in its room now (,) */
    private static void seed() {
        Properties seeds = new Properties();
        String path = System.getProperty("servers.meetings", "stubs/host/servers-meetings.properties");
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            seeds.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("no meetings for the replacement server: " + path, e);
        }
        for (int n = 1; seeds.getProperty("meeting." + n) != null; n++) {
            String[] fields = seeds.getProperty("meeting." + n).split("\\|");
            JSONObject meeting = create(fields[0], fields[1]);
            meeting.put("members", new JSONArray(new ArrayList<>(List.of(fields[2].split(",")))));
            meeting.put("inRoom", new JSONArray(new ArrayList<>(List.of(fields[3].split(",")))));
            meeting.put("createTime", meeting.getLongValue("createTime") - 3600L * n);
            if (fields.length > 4) { // the meeting's number, where the seed gives one
                meetings.remove(meeting.getString("id"));
                meetings.put(fields[4], meeting.fluentPut("id", fields[4]));
            }
        }
    }
}
