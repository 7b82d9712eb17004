// Host side, part of the HTTP replacement server (see ReplacementServer): the configuration over
// HTTP (YouduApiService.getConfig and getSingleConfig), answered from the same in-memory store as
// the core's channel (SettingsArea.config), in the shape ConfigResponseDeserializer reads: version,
// the value as JSON text, and a status (6002 for a key that the store does not hold).
package im.xinda.youdu.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import im.xinda.youdu.jgapi.SettingsArea;

import java.io.IOException;

final class ConfigArea {
    static final int KEY_NOT_EXIST = 6002;

    private ConfigArea() {
    }

    static void register() {
        ReplacementServer.register("/v3/api/jginfo/get.common.cfg", ConfigArea::get);
        ReplacementServer.register("/v3/api/jginfo/get.ent.common.cfg.single", ConfigArea::get);
    }

    private static void get(HttpExchange exchange) throws IOException {
        JSONObject req = JSONObject.parseObject(ReplacementServer.body(exchange));
        JSONObject entry = SettingsArea.config(req == null ? null : req.getString("key"));
        JSONObject status = new JSONObject().fluentPut("code", entry == null ? KEY_NOT_EXIST : 0)
                .fluentPut("message", entry == null ? "no such key" : "ok");
        ReplacementServer.json(exchange, new JSONObject().fluentPut("version", entry == null ? 0 : entry.getLongValue("version"))
                .fluentPut("value", entry == null ? "[]" : entry.getString("value")).fluentPut("status", status));
    }
}
