/*
 * Static helpers for server traffic built on CipherHttp instances from ApiWrapper. They post JSON,
 * download to a file and upload files or videos. Each helper wraps the raw HttpResp in a
 * YDHttpResponse and returns whatever the caller's YDHttpCallback returns from onSuccess or
 * onFailure. Timings and outcomes are sent to ApiStatisticsReporter. Downloads are registered by
 * request id in the shared runningRequests map while they run, so cancelRequest can stop them from
 * another thread. fetchText and checkUrlAvailable bypass CipherHttp and use HttpURLConnection and
 * OkHttp instead.
 */
package im.xinda.youdu.sdk.model;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.jgapi.CipherHttpCallback;
import im.xinda.youdu.jgapi.HttpResp;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;

import statistics.ApiStatisticsReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpRequester {

    // 正在执行的请求
    private static ConcurrentHashMap<String, CipherHttp> runningRequests = new ConcurrentHashMap<>();

    /**
     * Entries exist only between the put and remove in downloadToFile, so an unknown or already
     * finished id is silently ignored.
     */
    public static void cancelRequest(String requestId) {
        CipherHttp r = runningRequests.get(requestId);
        if (r != null) {
            r.Cancel();
        }
    }

    /**
     * 文件下载
     *
     * @param urlId        url路径
     * @param requestId    requestId
     * @param path         存储路径
     * @param result       回调
     * @param cipherHttpcallback 回调
     * @return Boolean
     */
    public static Boolean downloadFile(YDURL.ID urlId, String requestId, String path, YDHttpCallback result, CipherHttpCallback cipherHttpcallback) {

        // The null param becomes an empty string inside downloadToFile.
        return downloadToFile(urlId, requestId, null, path, result, cipherHttpcallback);
    }

    /**
     * 下载文件带请求参数
     */
    public static Boolean downloadFileWithParam(YDURL.ID urlId, String requestId, String param, String path, YDHttpCallback result,
                                                CipherHttpCallback cipherHttpcallback) {
        return downloadToFile(urlId, requestId, param, path, result, cipherHttpcallback);
    }

    /**
     * 下载到文件
     *
     * @param urlId              url路径
     * @param requestId          requestId
     * @param param              请求参数
     * @param path               存储路径
     * @param result             回调
     * @param cipherHttpcallback 回调
     * @return Boolean
     */
    private static Boolean downloadToFile(YDURL.ID urlId, String requestId, String param, String path, YDHttpCallback result, CipherHttpCallback cipherHttpcallback) {
        // Downloads into a temporary file next to path and renames it into place only on success.
        // The Boolean returned is whatever the callback returns, cast from its raw result, so the
        // callback must return a Boolean.
        boolean isDebug = Logger.DEBUG;
        if (isDebug)
            Logger.debug("YDCipherHttp- " + "fetch " + urlId.getUrl());

        YDHttpResponse response = new YDHttpResponse(urlId.getUrl());
        CipherHttp cipherHttp = ApiWrapper.getInstance().createCipherHttp(urlId.getUrl());
        if (cipherHttp != null) {
            // Registered before the blocking DownFile call so cancelRequest can reach it while the
            // transfer is still running.
            runningRequests.put(requestId, cipherHttp);
            if (cipherHttpcallback != null) {
                cipherHttp.SetCallback(cipherHttpcallback);
            }
            if (isDebug)
                Logger.debug("YDCipherHttp- " + urlId.getUrl() + " path:" + path);
            File filePath = new File(path);
            // 先下载到随机的名字路径
            String tempPath = path + "_" + UUID.randomUUID().toString();
            File tempPathFile = new File(tempPath);
            // With path "/d/a.jpg" the data lands in "/d/a.jpg_" plus a random UUID. A failed or
            // cancelled transfer therefore never leaves a partial file at "/d/a.jpg".
            HttpResp resp = cipherHttp.DownFile(requestId, tempPath, param == null ? "" : param);
            // Removed whatever the outcome, so the map does not keep finished requests.
            runningRequests.remove(requestId);
            response.setResponseInfo(resp);
            // Success needs both an OK raw response and a successful rename; if either fails the
            // temp file is deleted and onFailure is used.
            if (response.isRawResponseOk() && tempPathFile.renameTo(filePath)) {
                // Downloads report with 2 here, where uploadFile and uploadVideo pass 1.
                ApiStatisticsReporter.getInstance().reportFileTransfer(null, filePath, 2);
                return (Boolean) result.onSuccess(response);
            }
            tempPathFile.delete();
            Logger.error("YDCipherHttp:" + urlId.getUrl() + "," + resp.ErrorMessage() + "," + cipherHttp.RandomSequence() + "," + resp.Body() + "," + path + ", requestId:" + cipherHttp.RequestId());
            return (Boolean) result.onFailure(response);
        } else {
            // No request is sent and nothing is registered, so cancelRequest has nothing to cancel
            // for this id.
            response.handleError(YDHttpResponse.HttpError.CipherHttpIsNull);
            return (Boolean) result.onFailure(response);
        }
    }

    /**
     * Plain GET without CipherHttp. It returns the body with every line, including the last,
     * ending in "\r\n", "ERROR:" plus the status for non-200 replies (e.g. "ERROR:404"), or the
     * exception's toString on an IOException. All three outcomes are non-null strings, so callers
     * must tell them apart by content.
     */
    public static String fetchText(String httpUrl) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream;
        int responseCode;

        try {
            URL url = new URL(httpUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                // 将InputStream转换成String
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer sb = new StringBuffer();
                String line;
                while (((line = reader.readLine()) != null)) {
                    sb.append(line + "\r\n");
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                reader.close();
                urlConnection.disconnect();

                return sb.toString();
            } else {
                return "ERROR:" + responseCode;
            }

        } catch (IOException e) {
            return e.toString();
        } finally {
            // Runs on every path, including non-200 replies and exceptions thrown after the
            // connection was opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * 地址可用性检测
     */
    public static String checkUrlAvailable(String mToken, String path) {
        // Sends a GET with OkHttp and judges only the body text: the status code is not consulted.
        // It returns "success" unless the body contains "beego application error" or "Page Not
        // Found", or an IOException occurs, in which case it returns null.
        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, "");
        Request request = new Request.Builder()
                .url(path)
                .method("GET", null)
                .addHeader("Content-Type", "application/json")
                .addHeader("Cookie", "beegosessionID=<SESSION_ID>")
                .build();
        try {
            Response response = httpClient.newCall(request).execute();
            String resDataStr = response.body().string();
            if (resDataStr.contains("beego application error") || resDataStr.contains("Page Not Found")) {
                return null;
            }
            response.close();
            return "success";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 以空JSON对象作为参数发起请求
     */
    public static <T> T postEmptyJson(YDURL.ID urlId, YDHttpCallback<T> callback) {
        // An empty fastjson object serializes to "{}", which is sent as the parameter.
        JSONObject jsonObject = new JSONObject();
        return post(urlId, jsonObject.toJSONString(), callback);
    }

    public static <T> T post(YDURL.ID urlId, String param, YDHttpCallback<T> callback) {

        // A null request id makes postWithRequestId use the plain Post call.
        return postWithRequestId(urlId, param, null, callback);
    }

    /**
     * Checks run in this order: a null callback throws NullPointerException, and a missing
     * CipherHttp or null param returns onFailure without sending anything. After the blocking
     * call, the random sequence and request id are copied into the response for tracing. Success
     * is decided by isJsonSuccess, and statistics are reported for both outcomes.
     */
    public static <T> T postWithRequestId(YDURL.ID urlId, String param, String requestId, YDHttpCallback<T> callback) {
        final boolean isDebug = Logger.DEBUG;
        if (isDebug)
            Logger.debug("YDCipherHttp fetch " + urlId.getUrl());

        YDHttpResponse response = new YDHttpResponse(urlId.getUrl());

        if (callback == null) {
            response.handleError(YDHttpResponse.HttpError.CallbackIsNull);
            throw new NullPointerException("YDHttpCallback is null");
        }
        CipherHttp cipherHttp = ApiWrapper.getInstance().createCipherHttp(urlId.getUrl());

        if (cipherHttp == null) {
            response.handleError(YDHttpResponse.HttpError.CipherHttpIsNull);
            return callback.onFailure(response);
        }
        if (param == null) {
            response.handleError(YDHttpResponse.HttpError.RequestIsNull);
            return callback.onFailure(response);
        }
        long sTime = System.currentTimeMillis();
        HttpResp resp = null;
        // PostWithReqId is used only when the caller supplied an id, letting the request be
        // correlated with that id.
        if (requestId == null) {
            resp = cipherHttp.Post(param);
        } else {
            resp = cipherHttp.PostWithReqId(param, requestId);
        }
        long eTime = System.currentTimeMillis();
        response.handleResponse(resp);
        response.setRandomSequence(cipherHttp.RandomSequence());
        response.setRequestId(cipherHttp.RequestId());
        // Elapsed milliseconds are narrowed to int for the statistics report.
        int spendTime = (int) (eTime - sTime);
        response.setRetryCount(spendTime);
        if (isDebug)
            Logger.debug("YDCipherHttp(" + urlId.getUrl() + ", random sequence :" + cipherHttp.RandomSequence() + ") spend time:" + (eTime - sTime) + "ms");
        if (response.isJsonSuccess()) {
            ApiStatisticsReporter.getInstance().reportRequest(param, response, true, spendTime);
            return callback.onSuccess(response);
        }
        ApiStatisticsReporter.getInstance().reportRequest(param, response, false, spendTime);
        return callback.onFailure(response);
    }

    /**
     * Same flow as postWithRequestId without a request id, but the CipherHttp comes from
     * createCipherHttpIgnoreAuthed. The random sequence is not copied into the response; on
     * failure it is written to the error log together with the request id.
     */
    public static <T> T postAlternate(YDURL.ID urlId, String param, YDHttpCallback<T> callback) {
        final boolean isDebug = Logger.DEBUG;
        if (isDebug)
            Logger.debug("YDCipherHttp fetch " + urlId.getUrl());

        YDHttpResponse response = new YDHttpResponse(urlId.getUrl());

        if (callback == null) {
            response.handleError(YDHttpResponse.HttpError.CallbackIsNull);
            throw new NullPointerException("YDHttpCallback is null");
        }
        CipherHttp cipherHttp = ApiWrapper.getInstance().createCipherHttpIgnoreAuthed(urlId.getUrl());

        if (cipherHttp == null) {
            response.handleError(YDHttpResponse.HttpError.CipherHttpIsNull);
            return callback.onFailure(response);
        }
        if (param == null) {
            response.handleError(YDHttpResponse.HttpError.RequestIsNull);
            return callback.onFailure(response);
        }
        long sTime = System.currentTimeMillis();
        HttpResp resp = cipherHttp.Post(param);
        long eTime = System.currentTimeMillis();
        response.handleResponse(resp);
        int spendTime = (int) (eTime - sTime);
        response.setRetryCount(spendTime);
        if (isDebug)
            Logger.debug("YDCipherHttp(" + urlId.getUrl() + ", random id :" + cipherHttp.RandomSequence() + ") spend time:" + (eTime - sTime) + "ms");
        if (response.isJsonSuccess()) {
            ApiStatisticsReporter.getInstance().reportRequest(param, response, true, spendTime);
            return callback.onSuccess(response);
        }
        Logger.error("http request failed with random id : " + cipherHttp.RandomSequence() + ", requestId:" + cipherHttp.RequestId());
        ApiStatisticsReporter.getInstance().reportRequest(param, response, false, spendTime);
        return callback.onFailure(response);
    }

    /**
     * 上传文件
     *
     * @param urlId    路径
     * @param filePath 文件
     * @param callback 回调
     */
    public static <T> T uploadFile(YDURL.ID urlId, String filePath, String sessionId, YDHttpCallback<T> callback, CipherHttpCallback... cipherHttpCallback) {
        // Uploads one file. Encrypted local files send the current key as fileKey, others send an
        // empty string. A non-empty sessionId selects the session-scoped upload. Only the first
        // extra CipherHttpCallback is attached.
        boolean isDebug = Logger.DEBUG;
        if (isDebug)
            Logger.debug("YDCipherHttp- " + "upload " + urlId.getUrl());

        YDHttpResponse response = new YDHttpResponse(urlId.getUrl());
        CipherHttp cipherHttp = ApiWrapper.getInstance().createCipherHttp(urlId.getUrl());
        if (cipherHttp == null) {
            response.handleError(YDHttpResponse.HttpError.CipherHttpIsNull);
            return callback.onFailure(response);
        }
        // The varargs parameter lets callers omit the progress callback; any beyond the first are
        // ignored.
        if (cipherHttpCallback != null && cipherHttpCallback.length > 0) {
            cipherHttp.SetCallback(cipherHttpCallback[0]);
        }
        if (isDebug)
            Logger.debug("YDCipherHttp- " + urlId.getUrl() + " path:" + filePath);
        // 上传文件
        long sTime = System.currentTimeMillis();
        HttpResp resp;
        String fileKey = "";
        String fileName = FileUtils.getFileName(filePath);
        if (FileUtils.isEncryptionFile(filePath)) {
            fileKey = FileUtils.getCurrentKey();
        }
        // Both null and empty sessionId fall back to the plain PostFile call.
        if (StringUtils.isEmptyOrNull(sessionId)) {
            resp = cipherHttp.PostFile(filePath, fileName,
                    "application/octet-stream", fileKey);
        } else {
            resp = cipherHttp.PostSessionFile(sessionId, filePath,
                    fileName, "application/octet-stream", fileKey);
        }
        long eTime = System.currentTimeMillis();
        if (isDebug)
            Logger.debug("YDCipherHttp- " + urlId.getUrl() + " spend time:"
                    + (eTime - sTime) + "ms");
        response.handleResponse(resp);
        // Uploads use isSuccess rather than the isJsonSuccess check of the post helpers, and
        // statistics are reported only on success.
        if (response.isSuccess()) {
            ApiStatisticsReporter.getInstance().reportFileTransfer(null, new File(filePath), 1);
            return callback.onSuccess(response);
        }
        return callback.onFailure(response);
    }

    /**
     * 上传文件
     *
     * @param urlId    路径
     * @param filePath 文件
     * @param callback 回调
     */
    public static <T> T uploadVideo(YDURL.ID urlId, String filePath, String sessionId, YDHttpCallback<T> callback, CipherHttpCallback... cipherHttpCallback) {
        // Same as uploadFile except that PostVideo is always used and sessionId is passed through
        // as given, even when empty or null.
        boolean isDebug = Logger.DEBUG;
        if (isDebug)
            Logger.debug("YDCipherHttp- " + "upload " + urlId.getUrl());

        YDHttpResponse response = new YDHttpResponse(urlId.getUrl());
        CipherHttp cipherHttp = ApiWrapper.getInstance().createCipherHttp(urlId.getUrl());
        if (cipherHttp == null) {
            response.handleError(YDHttpResponse.HttpError.CipherHttpIsNull);
            return callback.onFailure(response);
        }
        if (cipherHttpCallback != null && cipherHttpCallback.length > 0) {
            cipherHttp.SetCallback(cipherHttpCallback[0]);
        }
        if (isDebug)
            Logger.debug("YDCipherHttp- " + urlId.getUrl() + " path:" + filePath);
        // 上传文件
        long sTime = System.currentTimeMillis();
        HttpResp resp;
        String fileKey = "";
        String fileName = FileUtils.getFileName(filePath);
        if (FileUtils.isEncryptionFile(filePath)) {
            fileKey = FileUtils.getCurrentKey();
        }
        resp = cipherHttp.PostVideo(filePath, sessionId,
                fileName, "application/octet-stream", fileKey);
        long eTime = System.currentTimeMillis();
        if (isDebug)
            Logger.debug("YDCipherHttp- " + urlId.getUrl() + " spend time:"
                    + (eTime - sTime) + "ms");
        response.handleResponse(resp);
        if (response.isSuccess()) {
            ApiStatisticsReporter.getInstance().reportFileTransfer(null, new File(filePath), 1);
            return callback.onSuccess(response);
        }
        return callback.onFailure(response);
    }
}
