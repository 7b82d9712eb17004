// Host side: one small HTTP replacement for the servers beside the messaging core (the server list,
// configuration, statistics, feedback, web pages, help and terms, upgrade files; meetings and VoIP
// add their areas here), on the JDK's HttpServer. The core's stand-in starts it on first use
// (StandInApi.GetServerAddr, GetFullUrl, CreateRedirectHttp), so the start command and every test
// have it. It listens on 127.0.0.1, on the port that the program's server setting takes by default
// (7080) when that is free, else on any free port; the program learns the address only through its
// own routing: the server list of /v3/api/jgdns/service.query, the core's GetServerAddr, or the
// server setting. Each area's endpoints are in a file of their own beside this one, registered by
// one line in the static block below; what jobs send is kept in memory for the process.
package im.xinda.youdu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class ReplacementServer {
    /** The port that the server setting takes when none is typed (ServerSettingActivity). */
    static final int DEFAULT_PORT = 7080;
    /** The service names that the program asks the server list and GetServerAddr for. */
    static final String[] SERVICES = {"jgapp", "jgauth", "jgdns", "jginfo", "jgstatisc", "jgview", "jgupgrade",
            "meeting", "ngrtc", "sysKnowledge", "feedback", "helper", "statisc", "upgrade"};

    private static HttpServer server;

    static {
        start();
        register("/v3/api/jgdns/service.query", exchange -> json(exchange, serverList()));
        ConfigArea.register();
        StatisticsArea.register();
        FeedbackArea.register();
        PagesArea.register();
        UpgradeArea.register();
        MeetingArea.register();
        VoipArea.register();
    }

    private ReplacementServer() {
    }

    private static void start() {
        // A plain HTTP server drops a connection that opens with a TLS handshake, which it cannot read
        // (the program tries https first, then http); the JDK's server would wait for a request line,
        // so a request that is not answered within 2 s is dropped.
        System.setProperty("sun.net.httpserver.maxReqTime", "2");
        try {
            InetAddress local = InetAddress.getLoopbackAddress();
            try {
                server = HttpServer.create(new InetSocketAddress(local, DEFAULT_PORT), 0);
            } catch (IOException taken) {
                server = HttpServer.create(new InetSocketAddress(local, 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException("the replacement server could not listen", e);
        }
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "replacement-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The server's address, "http://127.0.0.1:port"; the first call starts it. */
    public static String address() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** An area's handler of the paths under path. */
    static void register(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** The server list as service.query answers it: every service on this server, proto http. */
    public static JSONObject serverList() {
        JSONArray list = new JSONArray();
        for (String name : SERVICES) {
            JSONObject node = new JSONObject().fluentPut("host", server.getAddress().getAddress().getHostAddress())
                    .fluentPut("port", server.getAddress().getPort()).fluentPut("proto", "http");
            list.add(new JSONObject().fluentPut("name", name).fluentPut("nodes", new JSONArray().fluentAdd(node)));
        }
        return new JSONObject().fluentPut("result", 0).fluentPut("list", list)
                .fluentPut("status", new JSONObject().fluentPut("code", 0).fluentPut("message", "ok"));
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void json(HttpExchange exchange, JSONObject body) throws IOException {
        reply(exchange, 200, "application/json", body.toJSONString());
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
