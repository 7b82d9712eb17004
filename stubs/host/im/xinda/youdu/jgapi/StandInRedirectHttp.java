// Host side, part of the core's stand-in (see StandInApi.CreateRedirectHttp): the core's redirect
// channel (feedback, helper, statistics, upgrade, and full URLs), which really sends to the server
// it names over HTTP (here the HTTP replacement server) and hands back the server's reply. Post
// sends JSON, PostString plain text, PostFile the parts added by AddMultiTextPart and
// AddMultiFilePart as a multipart form, and DownFile asks for a file by id and writes it to a path.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class StandInRedirectHttp extends RedirectHttp {
    /** The core's transfer error code when the server can't be reached. */
    static final int COULD_NOT_CONNECT = 7;

    private final String url;
    private final List<String[]> parts = new ArrayList<>();
    private final String sequence = UUID.randomUUID().toString();

    StandInRedirectHttp(String url) {
        this.url = url;
    }

    @Override
    public void AddMultiFilePart(String name, String filepath) {
        parts.add(new String[]{name, null, filepath});
    }

    @Override
    public void AddMultiTextPart(String name, String value) {
        parts.add(new String[]{name, value, null});
    }

    @Override
    public HttpResp Post(String json) {
        return send(url, "application/json", json.getBytes(StandardCharsets.UTF_8), null);
    }

    @Override
    public HttpResp PostString(String str) {
        return send(url, "text/plain; charset=utf-8", str.getBytes(StandardCharsets.UTF_8), null);
    }

    @Override
    public HttpResp PostFile(String path) {
        String boundary = "----" + sequence;
        try {
            return send(url + path, "multipart/form-data; boundary=" + boundary, form(boundary), null);
        } catch (IOException e) {
            return new Reply(COULD_NOT_CONNECT, String.valueOf(e), 0, "", new byte[0]);
        }
    }

    @Override
    public HttpResp DownFile(String id, String path, String sid) {
        AddMultiTextPart("fileId", id);
        String boundary = "----" + sequence;
        try {
            return send(url, "multipart/form-data; boundary=" + boundary, form(boundary), new File(path));
        } catch (IOException e) {
            return new Reply(COULD_NOT_CONNECT, String.valueOf(e), 0, "", new byte[0]);
        }
    }

    @Override
    public String RandomSequence() {
        return sequence;
    }

    @Override
    public String RequestId() {
        return sequence;
    }

    private byte[] form(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] part : parts) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\""
                    + (part[2] == null ? "" : "; filename=\"" + new File(part[2]).getName() + "\"") + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(part[2] == null ? part[1].getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(new File(part[2]).toPath()));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** Sends the body and reads the reply; a download's body goes to the file. */
    private static HttpResp send(String url, String type, byte[] body, File download) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            connection.getOutputStream().write(body);
            int status = connection.getResponseCode();
            byte[] reply;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                reply = in == null ? new byte[0] : in.readAllBytes();
            }
            String replyType = String.valueOf(connection.getContentType());
            if (download != null && status < 400) {
                download.getParentFile().mkdirs();
                Files.write(download.toPath(), reply);
            }
            return new Reply(0, "", status, replyType, reply);
        } catch (IOException e) {
            return new Reply(COULD_NOT_CONNECT, String.valueOf(e), 0, "", new byte[0]);
        }
    }

    /** The server's reply; a JSON body's status is its errcode (or code). */
    static final class Reply extends HttpResp {
        private final int curlCode;
        private final String curlError;
        private final int status;
        private final String type;
        private final byte[] body;
        private final JSONObject json;

        Reply(int curlCode, String curlError, int status, String type, byte[] body) {
            this.curlCode = curlCode;
            this.curlError = curlError;
            this.status = status;
            this.type = type;
            this.body = body;
            JSONObject parsed = null;
            if (type.contains("json")) {
                try {
                    parsed = JSONObject.parseObject(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    parsed = null;
                }
            }
            this.json = parsed;
        }

        @Override public String Body() { return new String(body, StandardCharsets.UTF_8); }
        @Override public int CUrlCode() { return curlCode; }
        @Override public String CUrlErrorMessage() { return curlError; }
        @Override public int ErrorCode() { return 0; }
        @Override public String ErrorMessage() { return ""; }
        @Override public String HeaderForKey(String key) { return "Content-Type".equalsIgnoreCase(key) ? type : ""; }
        @Override public boolean IsHttpOk() { return status == 200; }
        @Override public boolean IsJsonResponse() { return json != null; }
        @Override public boolean IsJsonStatusCodeOk() { return JsonStatusCode() == 0; }
        @Override public int JsonStatusCode() {
            return json == null ? 0 : json.containsKey("errcode") ? json.getIntValue("errcode") : json.getIntValue("code");
        }
        @Override public String JsonStatusMessage() { return json == null ? "" : String.valueOf(json.getString("errmsg")); }
        @Override public int ParseJsonError() { return 0; }
        @Override public int ParseJsonStatus() { return JsonStatusCode(); }
        @Override public byte[] RawBody() { return body; }
        @Override public int StatusCode() { return status; }
    }
}
