// Host side, part of the HTTP replacement server (see ReplacementServer): plain web pages, the
// pages of the deployment's web apps, help and terms. A page's text comes from
// stubs/host/servers-pages.properties (path -> title|text); a path that it does not name answers 404.
package im.xinda.youdu.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

final class PagesArea {
    private static final Properties pages = new Properties();

    private PagesArea() {
    }

    static void register() {
        String path = System.getProperty("servers.pages", "stubs/host/servers-pages.properties");
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            pages.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("no pages for the replacement server: " + path, e);
        }
        ReplacementServer.register("/", exchange -> {
            String page = pages.getProperty(exchange.getRequestURI().getPath());
            if (page == null) {
                ReplacementServer.reply(exchange, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
                return;
            }
            String[] titleAndText = page.split("\\|", 2);
            ReplacementServer.reply(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + titleAndText[0]
                    + "</title></head><body><h1>" + titleAndText[0] + "</h1><p>" + titleAndText[1] + "</p></body></html>");
        });
    }
}
