/*
 * Exposes file encryption, zipping and file-id helpers as static native methods, plus an abstract
 * HTTP client whose calls each return an HttpResp. The nested CppProxy implements that client by
 * passing its stored native handle, with every argument, to a matching private native method. All
 * request, cancel and callback work therefore happens on the native side. A callback object given
 * to SetCallback is handed to native code with the same handle. The proxy's native object is
 * released at most once, by destroy or by finalize.
 */
package im.xinda.youdu.jgapi;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CipherHttp {

    /**
     * The static methods need no instance or handle and can be called before any CipherHttp object
     * exists.
     */
    public static native boolean DecryptAndUnzipFile(String zipPath, String savePath, String dirName);

    public static native boolean DecryptFile(String path, String savePath, String key);

    public static native byte[] DecryptFileToBinary(String path, String key);

    public static native boolean EncryptFile(String path, String savePath, String key);

    public static native String EncryptKey();

    public static native String FileId(String path);

    public static native String FileIdFromBinary(byte[] buffer);

    public static native String ZipAesBase64(String path, String dirName);

    public static native boolean ZipAndEncryptFile(String path, String savePath, String dirName);

    public abstract void Cancel();

    public abstract HttpResp DownFile(String filename, String urlpath, String recvdir);

    public abstract HttpResp Post(String apiUrl);

    public abstract HttpResp PostFile(String apiUrl, String path, String valueName, String inputName);

    public abstract HttpResp PostSessionFile(String apiUrl, String sessionType, String sessionId, String valueName, String inputName);

    public abstract HttpResp PostVideo(String url1, String url2, String sessionName, String value, String file);

    public abstract HttpResp PostWithReqId(String url, String reqid);

    public abstract String RandomSequence();

    public abstract String RequestId();

    public abstract void SetCallback(CipherHttpCallback callback);

    private static final class CppProxy extends CipherHttp
    {
        /**
         * Native handle, checked nonzero in the constructor and sent as the first argument of
         * every instance call.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet makes the release happen once. The first call reads false and frees the
            // native object; any later call reads true and skips it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Runs destroy when the object is collected, in case no one called it. The flag keeps this
         * from freeing the native object twice.
         */
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void Cancel()
        {
            // Forwarded with the handle only; the Java side keeps no request state to reset.
            native_Cancel(this.nativeRef);
        }
        private native void native_Cancel(long _nativeRef);

        @Override
        public HttpResp DownFile(String filename, String urlpath, String recvdir)
        {
            // Returns whatever HttpResp the native side builds. The Java layer adds no status
            // check, so callers inspect the result through HttpResp methods.
            return native_DownFile(this.nativeRef, filename, urlpath, recvdir);
        }
        private native HttpResp native_DownFile(long _nativeRef, String filename, String urlpath, String recvdir);

        @Override
        public HttpResp Post(String apiUrl)
        {
            return native_Post(this.nativeRef, apiUrl);
        }
        private native HttpResp native_Post(long _nativeRef, String apiUrl);

        @Override
        public HttpResp PostFile(String apiUrl, String path, String valueName, String inputName)
        {
            return native_PostFile(this.nativeRef, apiUrl, path, valueName, inputName);
        }
        private native HttpResp native_PostFile(long _nativeRef, String apiUrl, String path, String valueName, String inputName);

        @Override
        public HttpResp PostSessionFile(String apiUrl, String sessionType, String sessionId, String valueName, String inputName)
        {
            return native_PostSessionFile(this.nativeRef, apiUrl, sessionType, sessionId, valueName, inputName);
        }
        private native HttpResp native_PostSessionFile(long _nativeRef, String apiUrl, String sessionType, String sessionId, String valueName, String inputName);

        @Override
        public HttpResp PostVideo(String url1, String url2, String sessionName, String value, String file)
        {
            return native_PostVideo(this.nativeRef, url1, url2, sessionName, value, file);
        }
        private native HttpResp native_PostVideo(long _nativeRef, String url1, String url2, String sessionName, String value, String file);

        @Override
        public HttpResp PostWithReqId(String url, String reqid)
        {
            return native_PostWithReqId(this.nativeRef, url, reqid);
        }
        private native HttpResp native_PostWithReqId(long _nativeRef, String url, String reqid);

        @Override
        public String RandomSequence()
        {
            return native_RandomSequence(this.nativeRef);
        }
        private native String native_RandomSequence(long _nativeRef);

        @Override
        public String RequestId()
        {
            return native_RequestId(this.nativeRef);
        }

        private native String native_RequestId(long _nativeRef);

        @Override
        public void SetCallback(CipherHttpCallback cb)
        {
            // The callback reference goes to native code unchanged; the Java proxy does not keep
            // it in a field.
            native_SetCallback(this.nativeRef, cb);
        }
        private native void native_SetCallback(long _nativeRef, CipherHttpCallback cb);
    }
}
