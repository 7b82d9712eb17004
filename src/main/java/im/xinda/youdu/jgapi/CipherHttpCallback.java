package im.xinda.youdu.jgapi;

/**
 * Cipher Http 上传/下载进度回调
 */
public abstract class CipherHttpCallback {
    public abstract void OnProgress(double current, double total, double speed, double progress);
}
