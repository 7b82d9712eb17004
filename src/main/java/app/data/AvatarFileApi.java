/*
 * Wraps the avatar HTTP calls: looking up avatar file ids for sessions and for users, reading the
 * avatar feature switch, and uploading user or group avatar images. Each method passes a JSON body
 * or file to HttpRequester or CipherHttpRequests and returns whatever its callback builds from the
 * response, so failures show up as null, a marker value or a default instead of exceptions.
 */
package app.data;

import android.util.LongSparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.model.HttpRequester;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;

import java.util.List;

public class AvatarFileApi {

    /**
     * Held from construction; not read by any method here.
     */
    private final AccountDataManager manager;

    protected AvatarFileApi(AccountDataManager manager) {
        this.manager = manager;
    }

    /**
     * Posts {"sessionId": ...} and returns the fileId field of the reply, or null on failure.
     */
    public String getSessionFileId(String sessionId) {
        JSONObject param = new JSONObject();
        param.put("sessionId", sessionId);
        return HttpRequester.post(
                YDURL.Avatar.GetSessionFileId,
                param.toJSONString(),
                new YDHttpCallback<String>() {
                    @Override
                    public String onFailure(YDHttpResponse httpResponse) {
                        return null;
                    }

                    @Override
                    public String onSuccess(YDHttpResponse httpResponse) {
                        JSONObject object = httpResponse.getJson();
                        String fileId = object.getString("fileId");
                        return fileId;
                    }
                });
    }

    /**
     * Posts {"gids": [...]} and shares the response handling of requestUserFileIds.
     */
    public LongSparseArray getUserFileIds(List<Long> gids) {
        JSONObject param = new JSONObject();
        param.put("gids", gids);

        return requestUserFileIds(gids,param);
    }

    /**
     * Parses a "list" array of {gid, fileId} objects into a map from gid to fileId. A failed
     * request returns a one-entry map with key -11 and value "error", while a success without JSON
     * returns null, so callers can tell the two apart.
     */
    public LongSparseArray requestUserFileIds(final List<Long> gids, final JSONObject param) {
        return HttpRequester.post(
                YDURL.Avatar.UserFileIdList,
                param.toJSONString(),
                new YDHttpCallback<LongSparseArray>() {
                    @Override
                    public LongSparseArray onFailure(YDHttpResponse httpResponse) {
                        Logger.error(httpResponse.getErrorString());
                        LongSparseArray result = new LongSparseArray(1);
                        result.put(-11, "error");

                        return result;
                    }

                    @Override
                    public LongSparseArray onSuccess(YDHttpResponse httpResponse) {
                        if (httpResponse.getJson() != null) {
                            JSONArray fileIdArray = httpResponse.getJson().getJSONArray("list");
                            // Sized to the list length; a reply of two entries yields two keys,
                            // later duplicates of a gid overwriting earlier ones.
                            LongSparseArray fileIdMap = new LongSparseArray(fileIdArray.size());
                            for (int i = 0; i < fileIdArray.size(); i++) {

                                fileIdMap.put(fileIdArray.getJSONObject(i).getLongValue("gid"),
                                        fileIdArray.getJSONObject(i).getString("fileId"));
                            }
                            return fileIdMap;
                        }
                        return null;
                    }
                }
        );
    }

    /**
     * Same request as getUserFileIds with an extra "opttype" field carrying type.
     */
    public LongSparseArray getUserFileIdsByOpt(List<Long> gids, String type) {
        JSONObject param = new JSONObject();
        param.put("gids", gids);
        param.put("opttype", type);
        return requestUserFileIds(gids,param);
    }

    /**
     * A failed request counts as switched on; on success only a "switch" value of 1 means on.
     */
    public boolean isAvatarSwitchOn() {
        return CipherHttpRequests.get(
                YDURL.Avatar.Switch,
                new YDHttpCallback<Boolean>() {
                    @Override
                    public Boolean onFailure(YDHttpResponse httpResponse) {
                        return true;
                    }

                    @Override
                    public Boolean onSuccess(YDHttpResponse httpResponse) {
                        return httpResponse.getJson().getInteger("switch") == 1;
                    }
                });
    }


    /**
     * Uploads the file with no extra argument and returns the server's fileId, or null on failure.
     */
    public String uploadAvatar(String filePath) {
        return HttpRequester.uploadFile(
                YDURL.Avatar.Upload,
                filePath,
                null,
                new YDHttpCallback<String>() {
                    @Override
                    public String onFailure(YDHttpResponse httpResponse) {
                        return null;
                    }

                    @Override
                    public String onSuccess(YDHttpResponse httpResponse) {
                        JSONObject object = httpResponse.getJson();
                        return object.getString("fileId");
                    }
                });
    }

    /**
     * Same upload to the group endpoint, passing sessionId as the extra argument.
     */
    public String uploadGroupAvatar(String filePath, String sessionId) {

        return HttpRequester.uploadFile(
                YDURL.Avatar.UploadGroup,
                filePath,
                sessionId,
                new YDHttpCallback<String>() {
                    @Override
                    public String onFailure(YDHttpResponse httpResponse) {
                        return null;
                    }

                    @Override
                    public String onSuccess(YDHttpResponse httpResponse) {
                        JSONObject object = httpResponse.getJson();
                        return object.getString("fileId");
                    }
                }
        );
    }

}
