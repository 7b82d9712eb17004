// Host side, part of the HTTP replacement server (see ReplacementServer): the files that the upgrade
// server serves (the upgrade history page, package files), read from stubs/host/servers-files/
// and served under /files/; a name that the folder does not hold answers 404.
package im.xinda.youdu.server;

import java.io.File;
import java.nio.file.Files;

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
    }
}
