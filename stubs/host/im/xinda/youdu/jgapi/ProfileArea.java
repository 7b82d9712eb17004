// Host side, part of the core's stand-in (see StandInHttp): the area of the own profile and the
// account's devices. It keeps between starts (KeptState) what the profile jobs change (the fields
// of userinfo.update, the signature and its version, the avatar files), which OrgArea's
// user.detail applies with apply(), and the account's logins as the core reports them
// (loggedIn), besides the earlier logins of the deployment (login.<gid>.<n> in
// jgapi-deployment.properties). Wiping a device takes it off the list and puts the account on
// that device's wipe list. A group's own avatar, which a member uploads, is kept among the avatar
// files under the group's session id, which get.session.avatar answers.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

final class ProfileArea {
    /** Status code of the reply to an update that would leave the user without a name. */
    static final int EMPTY_NAME = 1046;
    /** Status code of the reply to a device or file that the server does not know. */
    static final int UNKNOWN = 404;

    /** Per gid, the userInfo fields (as user.detail names them) that the user has changed. */
    static final Map<Long, JSONObject> changed = new HashMap<>();
    /** Per gid, the positions ({deptId, position}) that the user has changed. */
    static final Map<Long, Map<Long, String>> positions = new HashMap<>();
    /** Per gid, the signature {value, version}. */
    static final Map<Long, JSONObject> signatures = new HashMap<>();
    /** Per gid, the file id of the avatar; per file id, the picture's bytes. */
    static final Map<Long, String> avatars = new HashMap<>();
    static final Map<String, byte[]> avatarFiles = new HashMap<>();
    /** Per session id, the file id of the group's own avatar (its picture among avatarFiles). */
    static final Map<String, String> sessionAvatars = new HashMap<>();
    /** Per gid, the logins by device id; per device id, the accounts ({buin, gid}) to wipe there. */
    static final Map<Long, Map<String, JSONObject>> logins = new HashMap<>();
    static final Map<String, JSONArray> wipes = new HashMap<>();

    private ProfileArea() {
    }

    static void register() {
        StandInHttp.register("/v3/api/jgorg/userinfo.update", ProfileArea::update);
        StandInHttp.register("/v3/api/jginfo/sign", (http, req) -> {
            JSONObject signature = signatures.computeIfAbsent(http.gid, gid -> new JSONObject().fluentPut("version", 0L));
            signature.fluentPut("value", req.getString("sign")).fluentPut("version", signature.getLongValue("version") + 1);
            return StandInHttp.ok(new JSONObject().fluentPut("version", signature.getLongValue("version")));
        });
        StandInHttp.register("/v3/api/jginfo/sign.list", (http, req) -> {
            JSONArray items = new JSONArray();
            for (Object item : req.getJSONArray("gidList")) {
                long gid = ((JSONObject) item).getLongValue("gid");
                JSONObject signature = signatures.get(gid);
                if (signature != null) items.add(((JSONObject) signature.clone()).fluentPut("gid", gid));
            }
            return StandInHttp.ok(new JSONObject().fluentPut("itemList", items));
        });
        StandInHttp.register("/v3/api/jginfo/get.avatar.switch", (http, req) -> StandInHttp.ok(new JSONObject().fluentPut("switch", 1)));
        StandInHttp.register("/v3/api/jgfile/upload.client.avatar", (http, req) -> {
            String fileId = keep(req.getString("file"));
            if (fileId == null) return new StandInHttp.Resp(UNKNOWN, "no such file: " + req.getString("file"));
            avatars.put(http.gid, fileId);
            return StandInHttp.ok(new JSONObject().fluentPut("fileId", fileId));
        });
        StandInHttp.register("/v3/api/jgfile/upload.group.client.avatar", (http, req) -> {
            String sessionId = req.getString("sessionId");
            if (!SessionsArea.member(http.gid, sessionId)) return new StandInHttp.Resp(SessionsArea.NO_SESSION, "no such session");
            String fileId = keep(req.getString("file"));
            if (fileId == null) return new StandInHttp.Resp(UNKNOWN, "no such file: " + req.getString("file"));
            sessionAvatars.put(sessionId, fileId);
            return StandInHttp.ok(new JSONObject().fluentPut("fileId", fileId));
        });
        // A group without an avatar of its own answers no fileId, which the program takes as nothing to download.
        StandInHttp.register("/v3/api/jgfile/get.session.avatar", (http, req) -> {
            String sessionId = req.getString("sessionId");
            if (!SessionsArea.member(http.gid, sessionId)) return new StandInHttp.Resp(SessionsArea.NO_SESSION, "no such session");
            return StandInHttp.ok(new JSONObject().fluentPut("fileId", sessionAvatars.get(sessionId)));
        });
        StandInHttp.register("/v3/api/jgfile/avatar.fileid.list", (http, req) -> {
            JSONArray list = new JSONArray();
            for (Object gid : req.getJSONArray("gids")) {
                String fileId = avatars.get(((Number) gid).longValue());
                if (fileId != null) list.add(new JSONObject().fluentPut("gid", gid).fluentPut("fileId", fileId));
            }
            return StandInHttp.ok(new JSONObject().fluentPut("list", list));
        });
        StandInHttp.register("/v3/api/jgfile/download.client.avatar.small", ProfileArea::download);
        StandInHttp.register("/v3/api/jgfile/download.client.avatar.large", ProfileArea::download);
        StandInHttp.register("/v3/api/jginfo/login.devicelist", (http, req) ->
                StandInHttp.ok(new JSONObject().fluentPut("items", new JSONArray(new java.util.ArrayList<>(logins(http.gid).values())))));
        StandInHttp.register("/v3/api/jginfo/device.setwipe", (http, req) -> {
            if (logins(http.gid).remove(req.getString("deviceId")) == null) return new StandInHttp.Resp(UNKNOWN, "no such device");
            wipes.computeIfAbsent(req.getString("deviceId"), id -> new JSONArray())
                    .add(new JSONObject().fluentPut("buin", http.api.GetLastAccountInfo().GetBuin()).fluentPut("gid", http.gid));
            return StandInHttp.ok(new JSONObject());
        });
        StandInHttp.register("/v3/api/jginfo/device.wipelist", (http, req) ->
                StandInHttp.ok(new JSONObject().fluentPut("items", wipes.getOrDefault(req.getString("deviceId"), new JSONArray()))));
        StandInHttp.register("/v3/api/jginfo/device.loginwiped", (http, req) -> {
            JSONArray wipe = wipes.get(req.getString("deviceId"));
            if (wipe != null) wipe.removeIf(item -> ((JSONObject) item).getLongValue("gid") == req.getLongValue("gid"));
            return StandInHttp.ok(new JSONObject());
        });
    }

    /** Keeps the fields of the request; an empty name is refused. */
    private static HttpResp update(StandInHttp http, JSONObject req) {
        if (req.containsKey("name") && req.getString("name").trim().isEmpty()) {
            return new StandInHttp.Resp(EMPTY_NAME, "the name cannot be empty");
        }
        JSONObject fields = changed.computeIfAbsent(http.gid, gid -> new JSONObject());
        for (String key : new String[]{"mobile", "phone", "email", "gender", "shortCode", "customAttr"}) {
            if (req.containsKey(key)) fields.put(key, req.get(key));
        }
        if (req.containsKey("name")) fields.put("chsName", req.getString("name"));
        if (req.containsKey("posInfo")) {
            for (Object pos : JSONArray.parseArray(req.getString("posInfo"))) {
                positions.computeIfAbsent(http.gid, gid -> new HashMap<>())
                        .put(((JSONObject) pos).getLongValue("deptId"), ((JSONObject) pos).getString("position"));
            }
        }
        return StandInHttp.ok(new JSONObject());
    }

    /**
     * The user's changes over a user.detail answer's userDetail: its userInfo fields and the
     * position of each of its positions.
     */
    static JSONObject apply(long gid, JSONObject userDetail) {
        JSONObject fields = changed.get(gid);
        if (fields != null) userDetail.put("userInfo", ((JSONObject) userDetail.getJSONObject("userInfo").clone()).fluentPutAll(fields));
        Map<Long, String> jobs = positions.get(gid);
        JSONArray list = userDetail.getJSONArray("positions");
        if (jobs != null && list != null) {
            for (int i = 0; i < list.size(); i++) {
                String job = jobs.get(list.getJSONObject(i).getLongValue("deptId"));
                if (job != null) list.set(i, ((JSONObject) list.getJSONObject(i).clone()).fluentPut("position", job));
            }
        }
        return userDetail;
    }

    /** Keeps the picture at path under a new file id and answers the id, or null when there is no such file. */
    private static String keep(String path) {
        try {
            String fileId = UUID.randomUUID().toString();
            avatarFiles.put(fileId, Files.readAllBytes(Paths.get(path)));
            return fileId;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the avatar file that the request names to the path that the program receives it at. */
    private static HttpResp download(StandInHttp http, JSONObject req) {
        byte[] bytes = avatarFiles.get(req.getString("fileId"));
        if (bytes == null) return new StandInHttp.Resp(UNKNOWN, "no such avatar");
        try {
            Files.write(Paths.get(req.getString("file")), bytes);
            return StandInHttp.ok(new JSONObject());
        } catch (IOException e) {
            return new StandInHttp.Resp(UNKNOWN, "cannot write " + req.getString("file"));
        }
    }

    /** The account's logins: the deployment's earlier ones, then those the core reported. */
    static Map<String, JSONObject> logins(long gid) {
        return logins.computeIfAbsent(gid, key -> {
            Map<String, JSONObject> known = new LinkedHashMap<>();
            Properties deployment = StandInApi.deployment();
            for (int n = 1; deployment.getProperty("login." + gid + "." + n) != null; n++) {
                String[] login = deployment.getProperty("login." + gid + "." + n).split(",");
                known.put(login[0], device(login[0], login[1], login[2], Long.parseLong(login[3])));
            }
            return known;
        });
    }

    /** A login of the account from this client, as the core reports it to its server. */
    static void loggedIn(long gid, ApiClient client) {
        synchronized (StandInHttp.class) {
            logins(gid).put(client.DeviceId(), device(client.DeviceId(), client.DeviceName(), client.LabelName(), System.currentTimeMillis()));
        }
    }

    static JSONObject device(String id, String name, String label, long time) {
        return new JSONObject().fluentPut("deviceId", id).fluentPut("deviceName", name)
                .fluentPut("deviceLabel", label).fluentPut("loginTime", time).fluentPut("flag", 0);
    }
}
