// Host side, part of the HTTP replacement server (see ReplacementServer): the statistics server
// (/v3/api/jgstatisc/...: AnalyticsManager's report.download, report.status/client, reserve and
// report, and what the core's "statisc" channel posts). Each report is kept in memory for the
// process; report.download hands out no requests for data, reserve allows an upload.
package im.xinda.youdu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class StatisticsArea {
    static final List<String> reports = new ArrayList<>();

    private StatisticsArea() {
    }

    static void register() {
        ReplacementServer.register("/v3/api/jgstatisc/", StatisticsArea::report);
        ReplacementServer.register("/v3/api/jgstatisc/report.download", exchange -> ReplacementServer.json(exchange,
                ok().fluentPut("data", new JSONArray())));
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("errcode", 0).fluentPut("errmsg", "ok").fluentPut("code", 0)
                .fluentPut("status", new JSONObject().fluentPut("code", 0).fluentPut("message", "ok"));
    }

    private static void report(HttpExchange exchange) throws IOException {
        String body = ReplacementServer.body(exchange);
        synchronized (reports) {
            reports.add(exchange.getRequestURI().getPath() + " " + body);
        }
        ReplacementServer.json(exchange, ok());
    }
}
