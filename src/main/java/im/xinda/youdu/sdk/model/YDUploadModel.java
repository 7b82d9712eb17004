/*
 * Abstract contract for uploads. It covers sending a file through Qiniu completion handlers and
 * options, moving an uploaded file into a session's space, looking up download URLs, keys and
 * tokens, reporting which upload API is in use, and recording Qiniu uploads. It also defines
 * shared notification and error strings and the numeric net-disk error codes.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

/**
 * Manage upload relative tasks.
 */
public abstract class YDUploadModel {

    public static final String NOTIFICATION_NAME_MOVE_TO_GROUP_ZONE_DONE = "NOTIFICATION_NAME_MOVE_TO_GROUP_ZONE_DONE";

    public static final String LOCAL_FILE_IS_NOT_EXIST = "LOCAL_FILE_IS_NOT_EXIST";
    public static final String SERVER_EXCEED_LIMIT = "SERVER_EXCEED_LIMIT";

    protected YDUploadModel() {
    }

    public abstract void uploadFile(String path, String sessionId, String key, UpCompletionHandler upCompleteHandler, UploadOptions uploadOptions);

    public abstract void moveFileToSessionSpace(String downloadUrl, String sessionId, String msgId);

    public abstract Pair<String, String> getDownloadUrlAndKey(String sessionId);

    public abstract Pair<Boolean, Pair<String, String>> getUploadToken(String domain);

    /**
     * Implementations choose between the QINIU and YOUDU values of UPLOAD_API_TYPE.
     */
    public abstract UPLOAD_API_TYPE uploadApiType();

    public abstract boolean qiniuUploadRecord(String path, long size, String downloadKey, String metaInfoKey);

    public static enum UPLOAD_API_TYPE {
        QINIU, YOUDU
    }


    /**
     * Each constant keeps its numeric error code, which getCode returns: NOT_ENOUGH_STORAGE gives
     * 1101 and INVALID_PARAMS gives 2.
     */
    public enum NetDiskError {
        INVALID_PARAMS(2), //非法参数
        FILE_NOT_EXISTS(1000), //文件不存在
        STORAGE_ERROR(1100), //请求存储服务错误
        NOT_ENOUGH_STORAGE(1101), //空间不足
        CHECK_FILE_EXISTS_ERROR(1102), //无法得知要上传的文件是否已存在
        ERROR_SAVING_FILE(1103), //保存文件到网盘时发生错误
        FILE_NAME_EXISTS(1105), //文件同名
        ERROR_DETECTING_UPLOAD_RIGHT(1106), //无法确认是否有权限上传(修改)文件
        NO_RIGHT_TO_UPLOAD_OR_MODIFY(1107); //无权限上传(修改)文件

        private int code;

        NetDiskError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }
}
