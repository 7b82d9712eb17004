/*
 * Abstract contract for a file-upload backend: get an upload token, resolve a download URL and
 * key, upload a file with the two handlers and record an upload. uploadApiType tells callers which
 * of the two upload types an implementation is.
 */
package im.xinda.youdu.model;

import android.util.Pair;

/*
* [抽象类]
* 说明：文件上传模块，分 qiniu 与 youdu 两种上传方式。
* */


public abstract class YDUploadModel {
    protected YDUploadModel() {
        super();
    }

    // 获取上传Token
    public abstract Pair getUploadToken(String bucket);

    // 获取下载路径与key
    public abstract Pair getDownloadUrlAndKey(String serviceKey);

    // 上传文件
    public abstract void uploadFile(String uploadKey, String utoken, String fileName, com.qiniu.android.b.p uHandler, com.qiniu.android.b.x pHandler);

    // 上传记录
    public abstract boolean qiniuUploadRecord(String uploadUrl, long fileSize, String serviceKey, String utoken);

    // 确定上传方式
    public abstract UPLOAD_API_TYPE uploadApiType();

    public enum UPLOAD_API_TYPE {
        QINIU,
        YOUDU;
    }
}
