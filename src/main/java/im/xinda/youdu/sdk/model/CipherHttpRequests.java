package im.xinda.youdu.sdk.model;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.CipherHttpCallback;

/**
 * HttpRequester under the name most callers use, with the request forms they call: the messaging
 * core's cipher http only posts, so a request without a body posts an empty JSON object, and a file
 * download is keyed by its file id so that cancelRequest(fileId) stops it.
 */
public final class CipherHttpRequests extends HttpRequester {

    public static <T> T get(YDURL.ID urlId, YDHttpCallback<T> callback) {
        return postEmptyJson(urlId, callback);
    }

    public static <T> T request(YDURL.ID urlId, YDHttpCallback<T> callback) {
        return postEmptyJson(urlId, callback);
    }

    public static <T> T requestWithBody(YDURL.ID urlId, String body, YDHttpCallback<T> callback) {
        return post(urlId, body, callback);
    }

    public static Boolean download(YDURL.ID urlId, String fileId, String deviceId, String path, YDHttpCallback callback,
                                   CipherHttpCallback cipherHttpCallback) {
        JSONObject param = new JSONObject();
        param.put("fileId", fileId);
        param.put("devId", deviceId);
        return downloadFileWithParam(urlId, fileId, param.toJSONString(), path, callback, cipherHttpCallback);
    }
}
