/*
 * Talks to the upload service through encrypted HTTP requests and passes file uploads to the cloud
 * storage client's UploadManager. Each request method builds a small JSON body, sends it with
 * CipherHttpRequests and turns the response into a return value inside a YDHttpCallback, so the
 * method returns whatever the callback produces. moveFileToSessionSpace is the exception: it runs
 * on the global executor and reports through NotificationCenter. The upload API type is fetched
 * once and kept in cachedApiType for later calls.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;

public class QiniuUploadModel extends YDUploadModel {
    private final ModelManager owner;
    private UploadManager uploadManager;
    /**
     * Null means the type has not been fetched yet; it is filled by uploadApiType or directly by a
     * successful fetch.
     */
    UPLOAD_API_TYPE cachedApiType;
    protected QiniuUploadModel(ModelManager owner) {
        this.owner = owner;
        // If constructing UploadManager throws, the error is only logged and uploadManager stays
        // null.
        try {
            uploadManager = new UploadManager();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Asks the server which upload backend to use. A type of "qiniu" in any letter case gives
     * QINIU. An empty, null or other type, or a failed request, gives YOUDU. For example, "Qiniu"
     * maps to QINIU, while "youdu" or "" maps to YOUDU. Success also writes cachedApiType itself.
     */
    private UPLOAD_API_TYPE fetchUploadApiType() {
        return CipherHttpRequests.get(YDURL.QINIUUPLOAD.UPLOAD_API_TYPE, new YDHttpCallback<UPLOAD_API_TYPE>() {
            @Override
            public UPLOAD_API_TYPE onFailure(YDHttpResponse resp) {
                return UPLOAD_API_TYPE.YOUDU;
            }

            @Override
            public UPLOAD_API_TYPE onSuccess(YDHttpResponse resp) {
                String declaredType = resp.getJson().getString("type");
                if (!StringUtils.isEmptyOrNull(declaredType)){
                    if ("qiniu".equalsIgnoreCase(declaredType)) {
                        cachedApiType = UPLOAD_API_TYPE.QINIU;
                    } else {
                        cachedApiType = UPLOAD_API_TYPE.YOUDU;
                    }
                } else {
                    cachedApiType = UPLOAD_API_TYPE.YOUDU;
                }
                return cachedApiType;
            }
        });
    }

    @Override
    public Pair getDownloadUrlAndKey(final String fileID) {
        JSONObject requestInfo = new JSONObject();
        requestInfo.put("fileId", fileID);
        return CipherHttpRequests.post(YDURL.QINIUUPLOAD.QINIU_GET_DOWNLOAD_URL, requestInfo.toJSONString(), new YDHttpCallback<Pair>() {
            @Override
            public Pair onFailure(YDHttpResponse resp) {
                return null;
            }

            @Override
            public Pair onSuccess(YDHttpResponse resp) {
                // The whole response is serialized to JSON only when debug logging is on, so the
                // cost is skipped otherwise.
                if (Logger.DEBUG) {
                    Logger.debug("resp " + JSON.toJSONString(resp));
                }
                JSONObject obj = resp.getJson().getJSONObject("rsp");
                String url = obj.getString("url");
                String enKey = obj.getString("enKey");
                return new Pair<>(url, enKey);
            }
        });
    }

    @Override
    public Pair getUploadToken(final String fileId) {
        JSONObject requestInfo = new JSONObject();
        requestInfo.put("fileId", fileId);
        return CipherHttpRequests.post(YDURL.QINIUUPLOAD.QINIU_UPLOAD_TOKEN, requestInfo.toJSONString(), new YDHttpCallback<Pair>() {
            @Override
            public Pair onFailure(YDHttpResponse resp) {
                // Failures have three outcomes. Status 1001 gives Pair(false, null). Status 1003
                // posts SERVER_EXCEED_LIMIT and gives null. Any other status gives null. Callers
                // can therefore tell 1001 apart from other failures by the non-null pair.
                int errorCode = resp.getJsonStatusCodeFromResponse();
                if (errorCode == 1001) {
                    return new Pair(false, null);
                } else if (errorCode == 1003) {
                    NotificationCenter.post("SERVER_EXCEED_LIMIT");
                }
                return null;
            }

            @Override
            public Pair onSuccess(YDHttpResponse resp) {
                JSONObject obj = resp.getJson().getJSONObject("rsp");
                String token = obj.getString("token");
                String key = obj.getString("key");
                return new Pair(true, new Pair(key, token));
            }
        });
    }

    @Override
    public void moveFileToSessionSpace(final String bucketId, final String fileId, final String fileName) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                JSONObject reqBody = new JSONObject();
                reqBody.put("fileId", fileId);
                reqBody.put("bucketId", bucketId);
                reqBody.put("fileName", fileName);
                CipherHttpRequests.post(YDURL.SessionSpace.MoveTo, reqBody.toJSONString(), new YDHttpCallback<Boolean>() {
                    @Override
                    public Boolean onFailure(YDHttpResponse resp) {
                        Logger.info("move file to session space errorcode:" + resp.getJsonStatusCodeFromResponse());
                        NotificationCenter.post("NOTIFICATION_NAME_MOVE_TO_GROUP_ZONE_DONE",
                                false, resp.getJsonStatusCodeFromResponse());
                        return null;
                    }

                    @Override
                    public Boolean onSuccess(YDHttpResponse resp) {
                        resp.getJson().getString("fileGuid");
                        NotificationCenter.post("NOTIFICATION_NAME_MOVE_TO_GROUP_ZONE_DONE", true, 0);
                        return null;
                    }
                });
            }
        });

    }

    @Override
    public boolean qiniuUploadRecord(String fileId, long size, String fileName, String enKey) {
        JSONObject reqBody = new JSONObject();
        reqBody.put("fileId", fileId);
        reqBody.put("size", size);
        reqBody.put("name", fileName);
        reqBody.put("enKey", enKey);
        JSONObject requestInfo = new JSONObject();
        requestInfo.put("req", reqBody);
        return CipherHttpRequests.post(YDURL.QINIUUPLOAD.QINIU_UPLOAD_RECORD, requestInfo.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse resp) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse resp) {
                return true;
            }
        });
    }

    @Override
    public UPLOAD_API_TYPE uploadApiType() {
        if (cachedApiType == null) {
            cachedApiType = fetchUploadApiType();
        }
        return cachedApiType;
    }

    @Override
    public void uploadFile(String path, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
        uploadManager.put(path, key, token, completionHandler, options);
    }
}
