// Host side, part of the core's stand-in (see StandInHttp): the area of files. It keeps each
// uploaded file (upload.* through CipherHttp PostFile, PostSessionFile and PostVideo) in memory for
// the process under its file id, the id CipherHttp.FileId gives its content (ShadowCipherHttp),
// answers whether a file id is kept (search.image, search.file, search.audio) and writes a kept
// file to the path that a download asks for (DownFile on the download.* paths). An unknown file id
// answers the server's "no such file" status.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class FilesArea {
    /** Status code of a download or upload of a file that the server does not hold. */
    static final int NO_FILE = 1000;
    /** The paths that download a kept file; a video's preview frame answers the preview paths. */
    static final Set<String> DOWNLOADS = Set.of("/v3/api/jgfile/download", "/v3/api/jgfile/download.video",
            "/v3/api/jgfile/download.original.image", "/v3/api/jgfile/download.resize.image",
            "/v3/api/jgfile/download.preview.image");

    static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, byte[]> previews = new HashMap<>();

    private FilesArea() {
    }

    /** Registers this area's paths with StandInHttp.register. */
    static void register() {
        for (String kind : new String[]{"image", "file", "audio"}) {
            StandInHttp.register("/v3/api/jgfile/search." + kind, (http, req) -> StandInHttp.ok(new JSONObject()
                    .fluentPut("exist", files.containsKey(req.getString("fileId"))).fluentPut("exceed", false)));
        }
    }

    /** The id of a file's content: its MD5 in hex, as the core's FileId gives one id to one content. */
    static String fileId(byte[] content) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the file at path (and the video's preview frame, if any) and answers its file id. */
    static HttpResp upload(String path, String previewPath) {
        try {
            byte[] content = Files.readAllBytes(Paths.get(path));
            String fileId = fileId(content);
            files.put(fileId, content);
            if (previewPath != null && Files.isRegularFile(Paths.get(previewPath))) {
                previews.put(fileId, Files.readAllBytes(Paths.get(previewPath)));
            }
            return StandInHttp.ok(new JSONObject().fluentPut("fileId", fileId));
        } catch (IOException e) {
            return new StandInHttp.Resp(NO_FILE, "no file to upload: " + path);
        }
    }

    /** Writes the kept file that the request's fileId names to path. */
    static HttpResp download(String url, String path, String param) {
        if (!DOWNLOADS.contains(url)) return new StandInHttp.Resp(StandInHttp.NOT_SERVED, "not served: " + url);
        String fileId = JSONObject.parseObject(param).getString("fileId");
        byte[] content = url.endsWith(".preview.image") || url.endsWith(".resize.image")
                ? previews.getOrDefault(fileId, files.get(fileId)) : files.get(fileId);
        if (content == null) return new StandInHttp.Resp(NO_FILE, "no such file: " + fileId);
        try {
            Files.write(Paths.get(path), content);
        } catch (IOException e) {
            return new StandInHttp.Resp(NO_FILE, "cannot write " + path);
        }
        return new FileResp();
    }

    /** The reply to a download over HTTP 200: the file's bytes, not JSON. */
    static final class FileResp extends HttpResp {
        @Override public String Body() { return ""; }
        @Override public int CUrlCode() { return 0; }
        @Override public String CUrlErrorMessage() { return ""; }
        @Override public int ErrorCode() { return 0; }
        @Override public String ErrorMessage() { return ""; }
        @Override public String HeaderForKey(String key) { return "Content-Type".equalsIgnoreCase(key) ? "application/octet-stream" : ""; }
        @Override public boolean IsHttpOk() { return true; }
        @Override public boolean IsJsonResponse() { return false; }
        @Override public boolean IsJsonStatusCodeOk() { return true; }
        @Override public int JsonStatusCode() { return 0; }
        @Override public String JsonStatusMessage() { return ""; }
        @Override public int ParseJsonError() { return 0; }
        @Override public int ParseJsonStatus() { return 0; }
        @Override public byte[] RawBody() { return new byte[0]; }
        @Override public int StatusCode() { return 200; }
    }
}
