// Host side, part of the core's stand-in (see StandInHttp): the area of the organisation and its users (departments, users, user details, the enterprise's name, the organisation database, favourite departments and contacts).
// It answers from the deployment's data (StandInApi.deployment()) and keeps what the jobs change (the
// favourites) between starts (KeptState). The organisation database's root row, department 0, is the enterprise.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class OrgArea {
    /** Status code of the reply about a user that the organisation does not hold. */
    static final int NO_USER = 1009;

    /** Departments by id: id, pid (0: the enterprise's root), name, sortId. */
    static final Map<Long, JSONObject> departments = new LinkedHashMap<>();
    /** Users by gid, in the shape of the server's user info; user.detail and userinfo.list answer from here. */
    static final Map<Long, JSONObject> users = new LinkedHashMap<>();
    /** Each user's positions: deptId, position, weight. */
    static final Map<Long, List<JSONObject>> positions = new LinkedHashMap<>();
    /** Each user's favourite departments and contacts, and the version of each list. */
    static final Map<Long, Favourites> favouriteDepts = new LinkedHashMap<>();
    static final Map<Long, Favourites> favouriteContacts = new LinkedHashMap<>();

    private OrgArea() {
    }

    /** Registers this area's paths with StandInHttp.register. */
    static void register() {
        load(StandInApi.deployment());
        StandInHttp.register("/v3/api/jgorg/dept.expand", (http, req) -> StandInHttp.ok(
                new JSONObject().fluentPut("deptExpandAck", expand(req.getLongValue("deptId")))));
        StandInHttp.register("/v3/api/jgorg/userinfo.list", (http, req) -> {
            JSONArray found = new JSONArray();
            JSONArray absence = new JSONArray();
            for (Long gid : req.getJSONArray("gids").toJavaList(Long.class)) {
                if (users.containsKey(gid)) found.add(users.get(gid));
                else absence.add(gid);
            }
            return StandInHttp.ok(new JSONObject().fluentPut("userInfoListAck",
                    new JSONObject().fluentPut("user", found).fluentPut("absence", absence)));
        });
        StandInHttp.register("/v3/api/jgorg/user.detail", (http, req) -> {
            long gid = req.getLongValue("gid");
            if (!users.containsKey(gid)) return new StandInHttp.Resp(NO_USER, "no such user");
            return StandInHttp.ok(new JSONObject().fluentPut("userDetail", detail(gid)));
        });
        StandInHttp.register("/v3/api/jginfo/get.ent.shortname", (http, req) -> StandInHttp.ok(
                new JSONObject().fluentPut("name", StandInApi.deployment().getProperty("enterprise.shortname"))));
        // The organisation database: org.db answers the file id of the organisation as it stands, download.org writes that file.
        StandInHttp.register("/v3/api/jgorg/org.db", (http, req) -> StandInHttp.ok(new JSONObject().fluentPut("fileId", orgDbFileId())));
        StandInHttp.register("/v3/api/jgfile/download.org", (http, req) -> {
            if (!orgDbFileId().equals(req.getString("requestId"))) {
                return new StandInHttp.Resp(FilesArea.NO_FILE, "no such file: " + req.getString("requestId"));
            }
            writeOrgDb(new File(req.getString("file")));
            return StandInHttp.ok(new JSONObject());
        });
        registerFavourites("freqdept", "depts", favouriteDepts, Long.class);
        registerFavourites("freqcontact", "gids", favouriteContacts, Long.class);
    }

    private static void load(Properties deployment) {
        for (String key : deployment.stringPropertyNames()) {
            if (key.startsWith("dept.") && key.endsWith(".name")) {
                long id = Long.parseLong(key.substring(5, key.length() - 5));
                departments.put(id, new JSONObject().fluentPut("id", id).fluentPut("name", deployment.getProperty(key))
                        .fluentPut("pid", Long.parseLong(deployment.getProperty("dept." + id + ".parent")))
                        .fluentPut("sortId", Integer.parseInt(deployment.getProperty("dept." + id + ".sort", "0"))));
            } else if (key.startsWith("user.") && key.endsWith(".account")) {
                long gid = Long.parseLong(key.substring(5, key.length() - 8));
                String account = deployment.getProperty(key);
                String prefix = "user." + gid + ".";
                users.put(gid, new JSONObject().fluentPut("gid", gid).fluentPut("account", account)
                        .fluentPut("chsName", StandInApi.accounts().getProperty(account + ".name", account))
                        .fluentPut("engName", account).fluentPut("gender", Integer.parseInt(deployment.getProperty(prefix + "gender", "0")))
                        .fluentPut("mobile", deployment.getProperty(prefix + "mobile", ""))
                        .fluentPut("email", deployment.getProperty(prefix + "email", "")).fluentPut("phone", ""));
                List<JSONObject> held = new ArrayList<>();
                held.add(new JSONObject().fluentPut("deptId", Long.parseLong(deployment.getProperty(prefix + "dept")))
                        .fluentPut("position", deployment.getProperty(prefix + "position", "")).fluentPut("weight", 0));
                positions.put(gid, held);
            }
        }
    }

    /** A user's detail as user.detail answers it: the user, the positions held with their departments' names, and the profile's changes. */
    private static JSONObject detail(long gid) {
        JSONArray held = new JSONArray();
        for (JSONObject position : positions.get(gid)) {
            held.add(new JSONObject(position).fluentPut("deptName",
                    departments.get(position.getLongValue("deptId")).getString("name")));
        }
        return ProfileArea.apply(gid, new JSONObject().fluentPut("userInfo", users.get(gid)).fluentPut("positions", held)
                .fluentPut("deleted", false).fluentPut("leave", false));
    }

    /** The organisation database's file id: the id of the organisation's content, so that a change gives a new file. */
    private static String orgDbFileId() {
        JSONArray details = new JSONArray();
        for (long gid : users.keySet()) details.add(detail(gid));
        return FilesArea.fileId((departments.values() + details.toJSONString()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the organisation database in the tables that the program reads: t_dept, t_user, t_deptuser, and t_search,
     * the values by which a user is found (SearchInfo's types: 0 account, 1 English name, 2 name).
     */
    private static void writeOrgDb(File file) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE t_dept (deptId INTEGER PRIMARY KEY, deptName TEXT, sortId INTEGER, parentId INTEGER)");
            db.execSQL("CREATE TABLE t_user (gid INTEGER PRIMARY KEY, account TEXT, chsName TEXT, engName TEXT, gender INTEGER,"
                    + " mobile TEXT, email TEXT, phone TEXT, deleted INTEGER NOT NULL DEFAULT 0, shortCode TEXT DEFAULT NULL,"
                    + " leave BIGINT NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE t_deptuser (deptId INTEGER NOT NULL, gid INTEGER NOT NULL, position TEXT NOT NULL,"
                    + " posWeight INTEGER NOT NULL, sortId INTEGER NOT NULL, PRIMARY KEY (deptId, gid))");
            db.execSQL("CREATE TABLE t_search (gid INTEGER NOT NULL, stype INTEGER NOT NULL, value TEXT NOT NULL)");
            // The root, department 0, is the enterprise; its parent is -1, as the program's root of another enterprise has.
            db.execSQL("INSERT INTO t_dept VALUES (?, ?, ?, ?)", new Object[]{0L, StandInApi.deployment().getProperty("enterprise.name"), 0, -1L});
            for (JSONObject dept : departments.values()) {
                db.execSQL("INSERT INTO t_dept VALUES (?, ?, ?, ?)", new Object[]{dept.getLongValue("id"), dept.getString("name"),
                        dept.getIntValue("sortId"), dept.getLongValue("pid")});
            }
            for (long gid : users.keySet()) {
                JSONObject detail = detail(gid);
                JSONObject user = detail.getJSONObject("userInfo");
                db.execSQL("INSERT INTO t_user VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0, ?, 0)", new Object[]{gid, user.getString("account"),
                        user.getString("chsName"), user.getString("engName"), user.getIntValue("gender"), user.getString("mobile"),
                        user.getString("email"), user.getString("phone"), user.getString("shortCode")});
                JSONArray held = detail.getJSONArray("positions");
                for (int i = 0; i < held.size(); i++) {
                    JSONObject position = held.getJSONObject(i);
                    db.execSQL("INSERT INTO t_deptuser VALUES (?, ?, ?, ?, ?)", new Object[]{position.getLongValue("deptId"), gid,
                            position.getString("position"), position.getIntValue("weight"), i + 1});
                }
                String[] values = {user.getString("account"), user.getString("engName"), user.getString("chsName")};
                for (int stype = 0; stype < values.length; stype++) {
                    if (values[stype] != null && !values[stype].isEmpty()) {
                        db.execSQL("INSERT INTO t_search VALUES (?, ?, ?)", new Object[]{gid, stype, values[stype]});
                    }
                }
            }
        } finally {
            db.close();
        }
    }

    /** A department's child departments, its users and their relations to it. */
    static JSONObject expand(long deptId) {
        JSONArray children = new JSONArray();
        for (JSONObject dept : departments.values()) {
            if (dept.getLongValue("pid") == deptId) children.add(dept);
        }
        JSONArray members = new JSONArray();
        JSONArray relations = new JSONArray();
        for (Map.Entry<Long, List<JSONObject>> held : positions.entrySet()) {
            for (JSONObject position : held.getValue()) {
                if (position.getLongValue("deptId") != deptId) continue;
                members.add(users.get(held.getKey()));
                relations.add(new JSONObject().fluentPut("gid", held.getKey()).fluentPut("position", position.getString("position"))
                        .fluentPut("weight", position.getIntValue("weight")).fluentPut("sortId", members.size()));
            }
        }
        return new JSONObject().fluentPut("dept", children).fluentPut("user", members).fluentPut("relation", relations);
    }

    /**
     * name.list answers the user's list under listKey with its version; name.add and name.rem change it and raise the version.
     * The ids are of the type given (gids and department ids, or session ids).
     */
    static void registerFavourites(String name, String listKey, Map<Long, Favourites> store, Class<?> type) {
        StandInHttp.register("/v3/api/jginfo/" + name + ".list", (http, req) -> {
            Favourites favourites = store.computeIfAbsent(http.gid, gid -> new Favourites());
            return StandInHttp.ok(new JSONObject().fluentPut(listKey, new JSONArray(new ArrayList<>(favourites.ids)))
                    .fluentPut("version", favourites.version));
        });
        StandInHttp.register("/v3/api/jginfo/" + name + ".add", (http, req) -> {
            Favourites favourites = store.computeIfAbsent(http.gid, gid -> new Favourites());
            favourites.ids.addAll(req.getJSONArray("add").toJavaList(type));
            return StandInHttp.ok(new JSONObject().fluentPut("version", ++favourites.version));
        });
        StandInHttp.register("/v3/api/jginfo/" + name + ".rem", (http, req) -> {
            Favourites favourites = store.computeIfAbsent(http.gid, gid -> new Favourites());
            favourites.ids.removeAll(req.getJSONArray("rem").toJavaList(type));
            return StandInHttp.ok(new JSONObject().fluentPut("version", ++favourites.version));
        });
    }

    static final class Favourites {
        final Set<Object> ids = new LinkedHashSet<>();
        long version;
    }
}
