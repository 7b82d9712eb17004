// Host side, part of the HTTP replacement server (see ReplacementServer): the files that the upgrade
// server serves (the upgrade history page, package files), read from stubs/host/servers-files/
// and served under /files/; a name that the folder does not hold answers 404. get.upgrade.info
// offers a client older than the deployment's newest (stubs/host/servers-upgrade.properties) that
// version, its package and the history page.
package im.xinda.youdu.server;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

final class UpgradeArea {
    private UpgradeArea() {
    }

    static void register() {
        File folder = new File(System.getProperty("servers.files", "stubs/host/servers-files"));
        ReplacementServer.register("/files/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                ReplacementServer.reply(exchange, 404, "text/plain", "no such file");
                return;
            }
            String type = file.getName().endsWith(".html") ? "text/html; charset=utf-8"
                    : file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            ReplacementServer.reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
        });
        ReplacementServer.register("/v3/api/jgupgrade/get.upgrade.info", exchange -> {
            JSONObject info = JSONObject.parseObject(ReplacementServer.body(exchange)).getJSONObject("info");
            Properties newest = newest();
            int code = Integer.parseInt(newest.getProperty("version.code"));
            String name = newest.getProperty("version.name");
            String files = ReplacementServer.address() + "/files/";
            ReplacementServer.json(exchange, new JSONObject().fluentPut("errcode", 0).fluentPut("errmsg", "ok").fluentPut("rsp", new JSONObject()
                    .fluentPut("hasNewVersion", info.getIntValue("cVer") < code).fluentPut("verStr", name)
                    .fluentPut("url", files + newest.getProperty("version.package") + "?verName=" + name + "&verCode=" + code)
                    .fluentPut("descUrl", files + "history.html").fluentPut("hisUrl", files + "history.html")
                    .fluentPut("upDesc", newest.getProperty("version.desc"))
                    .fluentPut("isForce", Boolean.parseBoolean(newest.getProperty("version.force")))));
        });
    }

    private static Properties newest() throws IOException {
        Properties newest = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("servers.upgrade", "stubs/host/servers-upgrade.properties"))) {
            newest.load(in);
        }
        return newest;
    }
}
