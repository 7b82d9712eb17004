// Host side, part of the HTTP replacement server (see ReplacementServer): feedback and crash
// reports (FeedBackActivity's /v3/api/jgview/feedback/add, FeedbackModelImpl's
// jgstatisc/client.feedback and crash.feedback), sent as multipart forms. Each is kept in memory
// for the process, its text fields and the names and sizes of its files, and answered with code 0.
package im.xinda.youdu.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedbackArea {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
    private static final List<JSONObject> kept = new ArrayList<>();

    private FeedbackArea() {
    }

    static void register() {
        ReplacementServer.register("/v3/api/jgview/feedback/add", FeedbackArea::keep);
        ReplacementServer.register("/v3/api/jgstatisc/client.feedback", FeedbackArea::keep);
        ReplacementServer.register("/v3/api/jgstatisc/crash.feedback", FeedbackArea::keep);
    }

    /** The feedback kept so far, oldest first: each a "path" and its form's fields. */
    public static synchronized List<JSONObject> kept() {
        return new ArrayList<>(kept);
    }

    private static void keep(HttpExchange exchange) throws IOException {
        JSONObject fields = form(exchange);
        fields.put("path", exchange.getRequestURI().getPath());
        synchronized (FeedbackArea.class) {
            kept.add(fields);
        }
        ReplacementServer.json(exchange, new JSONObject().fluentPut("code", 0).fluentPut("errcode", 0).fluentPut("errmsg", "ok"));
    }

    /** A multipart form's fields: a text part's value, a file part's "filename (size bytes)". */
    static JSONObject form(HttpExchange exchange) throws IOException {
        JSONObject fields = new JSONObject();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        // ISO-8859-1 keeps each byte one char, so file sizes count bytes.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (at < 0) return fields;
        for (String part : body.split("--" + type.substring(at + "boundary=".length()))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher name = PART_NAME.matcher(part.substring(0, split));
            if (!name.find()) continue;
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            fields.put(name.group(1), name.group(3) == null
                    ? new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
                    : name.group(3) + " (" + value.length() + " bytes)");
        }
        return fields;
    }
}
