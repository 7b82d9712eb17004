/*
 * Packs selected chat messages and their attachments into a gzip-compressed zip, uploads it as a
 * multipart form to the upload URL, and reports the outcome through notifications. uploadMessages
 * runs on the global executor and loads the MessageInfo records. createUploadPackage writes
 * chat.json and decrypted copies of the attachments into a fresh folder, zips that folder and
 * gzips the zip. uploadFile then posts the .gzip file. A single lazily created instance owns the
 * OkHttpClient and its cookie jar, which reads and writes cookies through CookieManager. The
 * instance also remembers the last uploaded path, so a kNotificationRetryUpload notification can
 * resend it.
 */
package im.xinda.youdu.ui.utils;

import android.util.Log;

import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import app.activity.SdkBootstrap;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.CustomChatMenuItem;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.utils.ExpressionUtils;
import im.xinda.youdu.ui.activities.WebActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

public class UploadHelper {

    /**
     * Created on the first getInstance call, together with the HTTP client.
     */
    private static UploadHelper instance = null;
    /**
     * Stays null if setupHttpClient throws, because that exception is only logged.
     */
    private OkHttpClient httpClient;

    /**
     * 上次上传的文件路径，用于重传
     */
    private String lastFilePath;
    /**
     * The store WebCookieJar reads from and writes to, taken from CookieManager.getInstance when
     * the client is set up.
     */
    private CookieManager cookieManager;
    private WebCookieJar cookieJar;

    private UploadHelper() {
        setupHttpClient();
    }


    /**
     * Copies each attachment into pathName under a name made of fileId plus the suffix
     * FileUtils.getSuffix takes from the display name. decryptFileIfNeeded returns a directory
     * holding a plaintext copy named by fileId, and a null result aborts with false. That
     * temporary copy is deleted after the copy attempt, whether or not the copy succeeded. The
     * first failure stops the loop with false. A null or empty list gives true.
     */
    private boolean copyFileItems(String pathName, List<UploadFileItem> fileItems) {
        if (fileItems != null) {
            for (int i = 0; i < fileItems.size(); i++) {
                UploadFileItem item = fileItems.get(i);
                String tmpFileDir = FileUtils.decryptFileIfNeeded(item.file.getPath(), item.fileId);
                if (tmpFileDir == null) {
                    return false;
                }

                String newSrcFilePath = tmpFileDir + "/" + item.fileId;
                boolean success = FileUtils.copy(newSrcFilePath, FileUtils.combineFilePath(pathName, item.fileId + FileUtils.getSuffix(item.fileName)));
                FileUtils.deleteFile(newSrcFilePath);
                if (!success) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean writeChatJson(JSONArray resJson, String filePath) {
        String json = resJson.toJSONString();
        return FileUtils.writeStringToFile(json, filePath);
    }

    /**
     * Builds the chat.json entry for one message from its session id, sender display name, Base64
     * content, message id and send time, and collects the attachments to ship with it. Only rich
     * text (msgType 1) and the file types 3 and 11 produce attachments; every other type gives an
     * empty list. The content must parse as a JSON object, because contentJson is used without a
     * null check.
     */
    private static Pair<JSONObject, List<UploadFileItem>> buildMessageEntry(MessageInfo info) {
        JSONObject msgJson = new JSONObject();
        List<UploadFileItem> fileItems = new LinkedList<>();

        String content = info.getContent();
        JSONObject contentJson = JSON.parseObject(content);

        msgJson.put("sessionId", info.getSessionId());
        msgJson.put("sender", UIModel.getUserName(info.getSender()));
        msgJson.put("content", info.getBase64Content());
        msgJson.put("msgId", info.getMsgId());
        msgJson.put("sendTime", info.getSendTime());

        int msgType = contentJson.getIntValue("msgType");
        switch (msgType) {
            case 1: {//富文本
                JSONArray texts = contentJson.getJSONArray("text");
                // Only the attachment list is taken from the pair. The pair is null when the
                // message has no text array, and then no attachments are added.
                Pair<JSONArray, List<UploadFileItem>> pair = parseRichText(texts);
                if (pair != null) {
                    fileItems.addAll(pair.second);
                }
                break;
            }
            case 3: //文件
            case 11: {
                JSONObject fileInfo = buildFileInfo(contentJson);
                Attachment attach = YDApiClient.INSTANCE.getModelManager().getAttachmentModel().findAttachmentByFileId(fileInfo.getString("file_id"));
                // When no local attachment record is found for the file id, the file is left out
                // of the package, but the message entry is still kept.
                if (attach == null) {
                    break;
                }
                UploadFileItem fileItem = new UploadFileItem();
                fileItem.file = new File(attach.getFilePath());
                fileItem.fileId = attach.getFileId();
                fileItem.fileName = fileInfo.getString("name");
                fileItem.mimeType = FileUtils.getMimeType(attach.getFilePath());
                fileItems.add(fileItem);
                break;
            }
        }
        return new Pair<>(msgJson, fileItems);
    }

    /**
     * 创建上传用的压缩文件包
     */
    private File createUploadPackage(List<MessageInfo> msgs) {
        // Every failing step logs and returns null, and uploadMessages then returns without
        // uploading.
        if (msgs == null || msgs.isEmpty()) {
            Logger.error("UploadHelper: msgs is empty");
            return null;
        }
        JSONArray chatJsonArray = new JSONArray();
        List<UploadFileItem> fileItems = new LinkedList<>();
        for (int i = 0; i < msgs.size(); i++) {
            MessageInfo info = msgs.get(i);
            Pair<JSONObject, List<UploadFileItem>> entry = buildMessageEntry(info);
            chatJsonArray.add(entry.first);
            fileItems.addAll(entry.second);
        }

        // Each package gets a fresh directory. The zip and gzip are written next to it as siblings
        // named dir.zip and dir.gzip, which uploadFile relies on to find and delete all three.
        String fileDir = FileUtils.createNewPathForMessageInfo();
        String chatJsonFilePath = FileUtils.combineFilePath(fileDir, "chat.json");
        if (!writeChatJson(chatJsonArray, chatJsonFilePath)) {
            Logger.error("UploadHelper:  error occur while generating chat.json");
            return null;
        }

        // Attachments go into the file subfolder, so the archive holds chat.json at the top and
        // the attachments under file/.
        FileUtils.mkdirs(fileDir + "/file");
        if (!copyFileItems(fileDir + "/file/", fileItems)) {
            Logger.error("UploadHelper:  error occur while copying fileItems");
            return null;
        }

        String zipFileName = fileDir + ".zip";
        String gzipFileName = fileDir + ".gzip";

        File zipFile = zipFolder(fileDir, zipFileName);
        if (zipFile == null) {
            Logger.error("UploadHelper:  error occur while making zip file");
            return null;
        }
        // The gzip wraps the zip, and its File is what gets uploaded. A null here is logged and
        // returned as is.
        File gzipFile = compressGzip(zipFileName, gzipFileName);
        if (gzipFile == null) {
            Logger.error("UploadHelper:  error occur while making gzip file");
        }
        return gzipFile;
    }

    /**
     * Walks the rich-text segments. It skips @-mention entries, turns text and emoji into content
     * strings, and turns images into image objects, adding an attachment item when a matching
     * local record exists. A segment of any other kind contributes an empty string. A null array
     * returns null.
     */
    private static Pair<JSONArray, List<UploadFileItem>> parseRichText(JSONArray texts) {
        List<UploadFileItem> fileIds = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        JSONObject merged = null;

        if (texts == null) {
            return null;
        }

        for (int i = 0; i < texts.size(); i++) {
            JSONObject obj = texts.getJSONObject(i);
            if ((obj.containsKey("atList")) || (obj.containsKey("atUser"))) {
                continue;
            }

            String content;
            if (obj.containsKey("txt")) {
                content = obj.getString("txt");
            } else if (obj.containsKey("em")) {
                // An emoji segment contributes the text label ExpressionUtils gives for its code.
                content = ExpressionUtils.getExpressionLabel(obj.getString("em"));
            } else if (obj.containsKey("img")) {
                // Image fields are renamed for the output: id becomes image_id, and size, name,
                // isGif, width and height are copied over with numeric defaults where missing.
                JSONObject imageContent = new JSONObject();
                JSONObject imageObj = obj.getJSONObject("img");
                imageContent.put("size", imageObj.getLongValue("size"));
                imageContent.put("image_id", imageObj.getString("id"));
                imageContent.put("name", imageObj.getString("name"));
                imageContent.put("isGif", imageObj.getIntValue("isGif"));
                imageContent.put("width", imageObj.getIntValue("width"));
                imageContent.put("height", imageObj.getIntValue("height"));
                jsonArray.add(imageContent);
                // An image ends the current text run, so text after it starts a new merged object.
                merged = null;

                Attachment attachment = YDApiClient.INSTANCE.getModelManager().getAttachmentModel()
                        .findAttachmentByFileId(imageContent.getString("image_id"));
                if (attachment != null) {
                    UploadFileItem fileItem = new UploadFileItem();
                    fileItem.file = new File(attachment.getFilePath());
                    fileItem.fileId = attachment.getFileId();
                    fileItem.fileName = imageObj.getString("name");
                    fileItem.mimeType = FileUtils.getMimeType(attachment.getFilePath());
                    fileIds.add(fileItem);
                }
                continue;
            } else {
                content = "";
            }

            // Consecutive text and emoji segments build up one content string. For example, txt
            // "a", then an emoji, then txt "b" gives "a", then "a" plus the label, then "a" plus
            // the label plus "b".
            if (merged == null) {
                merged = new JSONObject();
            } else {
                content = merged.getString("content") + content;
            }
            merged.put("content", content);
            jsonArray.add(merged);
        }
        return new Pair<>(jsonArray, fileIds);
    }

    /**
     * Renames the message's id to file_id. buildMessageEntry looks up the attachment by that value
     * and takes the display name from name.
     */
    private static JSONObject buildFileInfo(JSONObject contentJson) {
        JSONObject jobject = new JSONObject();
        jobject.put("name", contentJson.getString("name"));
        jobject.put("size", contentJson.getLong("size"));
        jobject.put("file_id", contentJson.getString("id"));
        return jobject;
    }


    /**
     * The first call builds the HTTP client and registers the notification handlers. Later calls
     * return the same object.
     */
    public static UploadHelper getInstance() {
        if (instance == null) {
            instance = new UploadHelper();
        }
        return instance;
    }


    /**
     * scanHandlers receives this instance, whose onRetryUpload carries the NotificationHandler
     * annotation for kNotificationRetryUpload. The cookie jar has to exist before the builder
     * below takes it.
     */
    private void setupHttpClient() {
        NotificationCenter.scanHandlers(this);
        cookieManager = CookieManager.getInstance();
        cookieJar = new WebCookieJar();

        try {
            // Use the platform default trust manager to validate certificate chains
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store. The first
            // manager it returns is cast to X509TrustManager and given to OkHttp together with the
            // socket factory built from it.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            TrustManager[] trustManagers = new TrustManager[]{
                    trustManager
            };

            // Install the default trust manager
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            // Create an ssl socket factory with the default trust manager
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) {
                            // OkHttp calls this when a server answers 401. The same request is
                            // then resent with the current identify token as the Authorization
                            // header.
                            return response.request().newBuilder()
                                    .header("Authorization", YDApiClient.INSTANCE.getModelManager().getOtherModel().getIdentifyToken())
                                    .build();
                        }
                    })
                    .cookieJar(cookieJar)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession sslSession) {
                            // Host names are checked by the platform's default verifier for HTTPS
                            // connections.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                        }
                    }).sslSocketFactory(sslSocketFactory, trustManager).build();
        } catch (Exception e) {
            Logger.error(e);
        }

    }


    /**
     * Returns the gzip File on success, or null after logging if compressGZIP throws.
     */
    private File compressGzip(String zipFileName, String gzipFileName) {
        File file = new File(zipFileName);
        File gzipFile = new File(gzipFileName);
        try {
            FileUtils.compressGZIP(file, gzipFile);
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
        return gzipFile;
    }

    private File zipFolder(String path, String zipFileName) {
        File dir = new File(path);
        File zip = new File(zipFileName);
        FileUtils.ZipFolder(dir, zip);
        return zip;
    }

    /**
     * 将会话 中的指定消息列 表创建为一个Json数据里面包含一个msgList属性，
     */
    public static JSONObject buildMessageListJson(String sessionId, List<Long> msgIds) {
        List<MessageInfo> msgInfos = new ArrayList<>();
        List<JSONObject> msgList = new ArrayList<>();
        int size = msgIds.size();
        for (int i = 0; i < size; i++) {
            MessageInfo msgInfo = YDApiClient.INSTANCE.getModelManager().getMsgModel().findMessageInfo(sessionId, msgIds.get(i));
            if (msgInfo != null) {
                msgInfos.add(msgInfo);
                JSONObject msgJson = new JSONObject();
                String content = msgInfo.getContent();
                JSON.parseObject(content);
                msgJson.put("sessionId", msgInfo.getSessionId());
                msgJson.put("sender", UIModel.getUserName(msgInfo.getSender()));
                msgJson.put("content", msgInfo.getBase64Content());
                msgJson.put("msgId", msgInfo.getMsgId());
                msgJson.put("sendTime", msgInfo.getSendTime());
                msgList.add(msgJson);
            } else {
                Logger.error("UploadHelper: " + String.format("msgInfo is null: msgId:%d,sessionId:%s", msgIds.get(i), sessionId));
            }
        }

        JSONObject ret = new JSONObject();
        ret.put("msgList", msgList);
        return ret;
    }

    /**
     * Runs synchronously on the calling thread, and the callers post it to the global executor.
     * The file is sent as the form part named file, alongside a random requestId, the HTTP token
     * and the current time in milliseconds. The headers carry the file length and the identify
     * token.
     */
    private void uploadFile(File file) {
        // Stored before sending, so a failed upload can be resent through
        // kNotificationRetryUpload.
        lastFilePath = file.getPath();
        String url = YDURL.getUploadZipUrl();
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        b.addFormDataPart("requestId", UUID.randomUUID().toString());
        b.addFormDataPart("token", ApiWrapper.getInstance().getHttpToken());
        b.addFormDataPart("timestamp", String.valueOf(System.currentTimeMillis()));

        // The body streams the file as it is, because it is already gzip data, which is what the
        // Content-Encoding header announces.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        b.addFormDataPart("file", file.getName(), fileBody);
        RequestBody requestBody = b.build();

        Request httpRequest = new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .header("Accept-Encoding", "gzip")
                .header("File-Size", String.valueOf(file.length()))
                .header("Authorization", YDApiClient.INSTANCE.getModelManager().getOtherModel().getIdentifyToken())
                .post(requestBody).build();
        try {
            Response response = httpClient.newCall(httpRequest).execute();
            String responseStr = response.body().string();
            // A non-2xx status posts the failure notification with the generic request-failure
            // code and string.
            if (!response.isSuccessful()) {
                Logger.error("UploadHelper: " + responseStr);
                NotificationCenter.post("kNotificationMessageUploadResultFailed", new Object[]{YDHttpResponse.HttpError.HttpRequestFail.getErrorCode(), YDHttpResponse.HttpError.HttpRequestFail.getErrorString()});
            } else {
                Logger.info("UploadHelper: " + responseStr);
                String type = response.header("Content-Type");
                // Only JSON replies are parsed. Any other reply is only logged, and no result
                // notification is posted.
                if (type.contains("application/json")) {
                    JSONObject ret = JSON.parseObject(responseStr);
                    if (ret != null) {
                        // The identify token is added to the server's reply before the reply is
                        // broadcast as the upload result.
                        ret.put("token", YDApiClient.INSTANCE.getModelManager().getOtherModel().getIdentifyToken());
                        NotificationCenter.post("kNotificationMessageUploadResult", new Object[]{ret.toJSONString()});
                        if (ret.containsKey("code") && ret.getIntValue("code") == 0/*上传成功后删除已上传的文件*/) {
                            String filePath = file.getPath();
                            // Removing .gzip from the path gives the package directory, so
                            // /x/pkg.gzip yields /x/pkg. The directory, /x/pkg.zip and the gzip
                            // are then deleted, but only when the reply has code 0.
                            String fileDir = filePath.substring(0, filePath.length() - ".gzip".length());
                            FileUtils.deleteDirectory(new File(fileDir));
                            FileUtils.deleteFile(fileDir + ".zip");
                            FileUtils.deleteFile(filePath);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A network error and a malformed JSON reply both end in the same failure notification
            // as an HTTP error status.
            Logger.error("UploadHelper:  upload IOException ", e);
            NotificationCenter.post("kNotificationMessageUploadResultFailed", new Object[]{YDHttpResponse.HttpError.HttpRequestFail.getErrorCode(), YDHttpResponse.HttpError.HttpRequestFail.getErrorString()});
        } catch (JSONException e) {
            Logger.error("UploadHelper:  upload JSONException ", e);
            NotificationCenter.post("kNotificationMessageUploadResultFailed", new Object[]{YDHttpResponse.HttpError.HttpRequestFail.getErrorCode(), YDHttpResponse.HttpError.HttpRequestFail.getErrorString()});
        }
    }

    @NotificationHandler(name = "kNotificationRetryUpload")
    void onRetryUpload() {
        if (StringUtils.isEmptyOrNull(lastFilePath) || !FileUtils.isFileExists(lastFilePath)) {
            Logger.error("UploadHelper: file not exist");
            return;
        }
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                uploadFile(new File(lastFilePath));
            }
        });

    }

    /**
     * 上传一批聊天记录文件
     */
    public void uploadMessages(final CustomChatMenuItem menuItem, final String sessionId, final List<Long> msgIds) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
				
				/*
				1. 消息列表
				2. 附件
				3. 对于附件执行解密操作
				4. 生成chat.json文件，
				5. 执行压缩，
				6. 上传
				 */
                List<MessageInfo> msgInfos = new ArrayList<>();
                int size = msgIds.size();
                for (int i = 0; i < size; i++) {
                    MessageInfo msgInfo = YDApiClient.INSTANCE.getModelManager().getMsgModel().findMessageInfo(sessionId, msgIds.get(i));
                    if (msgInfo != null) {
                        msgInfos.add(msgInfo);
                    } else {
                        Logger.error("UploadHelper: " + String.format("msgInfo is null: msgId:%d,sessionId:%s", msgIds.get(i), sessionId));
                    }
                }
                File zipFile = createUploadPackage(msgInfos);
                if (zipFile == null) {
                    return;
                }
                // isMenuUploading is set to true for the duration of the blocking upload call and
                // set to false after it returns.
                WebActivity.isMenuUploading = true;
                uploadFile(zipFile);
                WebActivity.isMenuUploading = false;
            }
        });
    }

    public static class TrustAllCertificates implements X509TrustManager {
        public X509Certificate[] getAcceptedIssuers() {
            // Do nothing, just allow them all.
            return new X509Certificate[0];
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }
    }

    /**
     * Connects OkHttp's CookieJar to CookieManager through two helpers that work with header maps.
     * loadForRequest reads the cookie string for the URL and splits it into separate cookies.
     * saveFromResponse turns cookies back into Set-Cookie values and stores each one.
     */
    public class WebCookieJar implements CookieJar {

        public Map<String, List<String>> getCookiesForRequest(URI uri,
                                                              Map<String, List<String>> requestHeaders) throws IOException {
            if (uri == null || requestHeaders == null)
                throw new IllegalArgumentException("Argument is null");

            String url = uri.toString();

            Map<String, List<String>> res = new java.util.HashMap<String, List<String>>();

            // CookieManager returns every cookie for the URL as one string such as "a=1; b=2", or
            // null when there are none. In that case the returned map is empty.
            String cookie = cookieManager.getCookie(url);
            if (cookie != null)
                res.put("Cookie", Arrays.asList(cookie));

            return res;
        }

        public void saveCookies(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
            if (uri == null || responseHeaders == null)
                return;

            String url = uri.toString();

            for (String headerKey : responseHeaders.keySet()) {
                // Only Set-Cookie and Set-Cookie2 headers are stored, matched regardless of case.
                // A null key is skipped.
                if (headerKey == null || !(headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie")))
                    continue;

                for (String headerValue : responseHeaders.get(headerKey)) {
                    cookieManager.setCookie(url, headerValue);
                }
                // CookieSyncManager is created with the app context before getInstance, so there
                // is an instance to sync. A sync runs once per matching header.
                CookieSyncManager.createInstance(SdkBootstrap.getAppContext());
                CookieSyncManager.getInstance().sync();
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            try {
                Map<String, List<String>> headers = new HashMap<>();
                Map<String, List<String>> cookieMap = getCookiesForRequest(url.uri(), headers);
                for (List<String> cookie : cookieMap.values())
                    for (String c : cookie) {
                        // Splitting "a=1; b=2" on semicolons gives two parts, and each is parsed
                        // as its own cookie for the request URL.
                        String[] cString = c.split(";");
                        for (String aCString : cString)
                            cookies.add(Cookie.parse(url, aCString));
                    }
            } catch (IOException e) {
                Log.e("UploadHelper: ", "error making cookie!", e);
            }
            return cookies;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            Map<String, List<String>> cookieMap = new HashMap<>();
            List<String> cookieLst = new ArrayList<>();

            for (Cookie eC : cookies) {
                // Cookie.toString produces the Set-Cookie header form, including attributes such
                // as domain and path, which setCookie then takes one value at a time.
                cookieLst.add(eC.toString());
            }

            cookieMap.put("Set-Cookie", cookieLst);

            try {
                saveCookies(url.uri(), cookieMap);
            } catch (IOException e) {
                Log.e("UploadHelper: ", "Error adding cookies through okhttp", e);
            }
        }
    }

    /**
     * One attachment to package: the local, possibly encrypted file; the fileId used for
     * decryption and as the copied file's base name; the display name whose suffix is kept; and
     * the recorded MIME type.
     */
    private static class UploadFileItem {

        private String fileId;
        private String fileName;
        private String mimeType;
        private File file;

    }


}
