// Host side, part of the core's stand-in (see StandInHttp): the area of settings (the common configuration, push and alert settings).
// The common configuration is one store, kept between starts (KeptState), key -> value as the program
// reads them, each with a version that counts up on every change; it is seeded from
// stubs/host/jgapi-config.properties (or -Djgapi.config=<file>) and shared with the HTTP
// replacement server (im.xinda.youdu.server), where the program asks the same configuration over HTTP.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class SettingsArea {
    /** Status codes of the configuration paths, as CommonConfigManager reads them. */
    static final int VERSION_CONFLICT = 6000;
    static final int VERSION_NOT_CHANGED = 6001;
    static final int KEY_NOT_EXIST = 6002;
    /** Keys under this prefix make up the enterprise's configuration (ent.common.cfg.get), one field each. */
    static final String ENTERPRISE_PREFIX = "ent.common.cfg.";

    /** key -> {"value", "version"}. */
    private static Map<String, JSONObject> config;

    private SettingsArea() {
    }

    /** Registers this area's paths with StandInHttp.register. */
    static void register() {
        StandInHttp.register("/v3/api/jginfo/get.common.cfg", (http, req) -> get(req));
        StandInHttp.register("/v3/api/jginfo/get.ent.common.cfg.single", (http, req) -> get(req));
        StandInHttp.register("/v3/api/jginfo/set.common.cfg", (http, req) -> set(req));
        StandInHttp.register("/v3/api/jginfo/ent.common.cfg.get", (http, req) -> StandInHttp.ok(enterpriseConfig()));
    }

    /** A key's entry, {"value", "version"}, or null when the store has none. */
    public static synchronized JSONObject config(String key) {
        JSONObject entry = store().get(key);
        return entry == null ? null : (JSONObject) entry.clone();
    }

    /** The enterprise's configuration: each field of the prefix as a JSON value. */
    static synchronized JSONObject enterpriseConfig() {
        JSONObject all = new JSONObject();
        store().forEach((key, entry) -> {
            if (key.startsWith(ENTERPRISE_PREFIX)) all.put(key.substring(ENTERPRISE_PREFIX.length()), JSON.parse(entry.getString("value")));
        });
        return all;
    }

    /** The value of the key, or 6001 when the asker holds its version already, 6002 when there is none. */
    private static synchronized HttpResp get(JSONObject req) {
        JSONObject entry = store().get(req.getString("key"));
        if (entry == null) return new StandInHttp.Resp(KEY_NOT_EXIST, "no such key");
        if (entry.getLongValue("version") == req.getLongValue("version")) {
            return new StandInHttp.Resp(VERSION_NOT_CHANGED, "version not changed");
        }
        return StandInHttp.ok((JSONObject) entry.clone());
    }

    /** Keeps the value under the next version, if the asker's version is the stored one (0 for a new key). */
    private static synchronized HttpResp set(JSONObject req) {
        String key = req.getString("key");
        JSONObject entry = store().get(key);
        long version = entry == null ? 0 : entry.getLongValue("version");
        if (req.getLongValue("version") != version) return new StandInHttp.Resp(VERSION_CONFLICT, "version conflict");
        store().put(key, new JSONObject().fluentPut("value", req.getString("value")).fluentPut("version", version + 1));
        return StandInHttp.ok(new JSONObject().fluentPut("version", version + 1));
    }

    static Map<String, JSONObject> store() {
        if (config == null) {
            Properties seed = new Properties();
            String path = System.getProperty("jgapi.config", "stubs/host/jgapi-config.properties");
            try (InputStream in = new FileInputStream(path)) {
                seed.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("no configuration for the core stand-in: " + path, e);
            }
            config = new LinkedHashMap<>();
            for (String key : seed.stringPropertyNames()) {
                config.put(key, new JSONObject().fluentPut("value", seed.getProperty(key)).fluentPut("version", 1L));
            }
        }
        return config;
    }
}
