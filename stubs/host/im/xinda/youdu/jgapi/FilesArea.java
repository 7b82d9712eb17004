// Host side, part of the core's stand-in (see StandInHttp): the area of files. It keeps each
// uploaded file (upload.* through CipherHttp PostFile, PostSessionFile and PostVideo), between starts
// too (KeptState), under its file id, the id CipherHttp.FileId gives its content (ShadowCipherHttp),
// answers whether a file id is kept (search.image, search.file, search.audio) and writes a kept
// file to the path that a download asks for (DownFile on the download.* paths; the resized and
// preview images of a video are its preview frame). An unknown file id answers the server's "no
// such file" status.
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

final class FilesArea {
    /** Status code of a download or upload of a file that the server does not hold. */
    static final int NO_FILE = 1000;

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
        for (String path : new String[]{"upload.file", "upload.audio", "upload.original.image", "upload.video"}) {
            StandInHttp.register("/v3/api/jgfile/" + path, (http, req) -> upload(req.getString("file"), req.getString("preview")));
        }
        for (String path : new String[]{"download", "download.video", "download.original.image"}) {
            StandInHttp.register("/v3/api/jgfile/" + path, (http, req) -> download(files.get(req.getString("fileId")), req));
        }
        for (String path : new String[]{"download.resize.image", "download.preview.image"}) {
            StandInHttp.register("/v3/api/jgfile/" + path, (http, req) -> download(previews.getOrDefault(req.getString("fileId"),
                    files.get(req.getString("fileId"))), req));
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

    /** Writes the kept content to the request's "file", the path that the download asks for. */
    static HttpResp download(byte[] content, JSONObject req) {
        if (content == null) return new StandInHttp.Resp(NO_FILE, "no such file: " + req.getString("fileId"));
        try {
            Files.write(Paths.get(req.getString("file")), content);
            return StandInHttp.ok(new JSONObject());
        } catch (IOException e) {
            return new StandInHttp.Resp(NO_FILE, "cannot write " + req.getString("file"));
        }
    }
}
