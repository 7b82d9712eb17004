/*
 * Declares an HTTP client whose requests return HttpResp objects and which can collect multipart
 * text and file parts before sending. The nested CppProxy forwards every call, with its stored
 * native handle, to a private native method. Parts added through AddMultiTextPart and
 * AddMultiFilePart therefore live in the native object, not in Java fields. The native object is
 * released at most once, through destroy or finalize.
 */
package im.xinda.youdu.jgapi;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RedirectHttp {

    /**
     * Returns nothing; the part is kept by the native object behind the proxy.
     */
    public abstract void AddMultiFilePart(String name, String filepath);

    public abstract void AddMultiTextPart(String name, String value);

    public abstract HttpResp DownFile(String url, String path, String sid);

    public abstract HttpResp Post(String url);

    public abstract HttpResp PostFile(String path);

    public abstract HttpResp PostString(String str);

    public abstract String RandomSequence();

    public abstract String RequestId();

    private static final class CppProxy extends RedirectHttp
    {
        /**
         * Nonzero handle that every method passes to native code; all collected parts hang off it.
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
            // Only the first call reads false from getAndSet and frees the native object. Later
            // calls, including the one from finalize, skip it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void AddMultiFilePart(String name, String filepath) {
            native_AddMultiFilePart(this.nativeRef, name, filepath);
        }
        private native void native_AddMultiFilePart(long _nativeRef, String name, String filepath);

        @Override
        public void AddMultiTextPart(String name, String value) {
            native_AddMultiTextPart(this.nativeRef, name, value);
        }
        private native void native_AddMultiTextPart(long _nativeRef, String name, String value);

        @Override
        public HttpResp DownFile(String url, String path, String sid) {
            // The sid argument and the target path are passed through untouched; the HttpResp
            // returned comes from native code.
            return native_DownFile(this.nativeRef, url, path, sid);
        }
        private native HttpResp native_DownFile(long _nativeRef, String url, String path, String sid);

        @Override
        public HttpResp Post(String url) {
            return native_Post(this.nativeRef, url);
        }
        private native HttpResp native_Post(long _nativeRef, String url);

        @Override
        public HttpResp PostFile(String path) {
            return native_PostFile(this.nativeRef, path);
        }
        private native HttpResp native_PostFile(long _nativeRef, String path);

        @Override
        public HttpResp PostString(String json) {
            return native_PostString(this.nativeRef, json);
        }
        private native HttpResp native_PostString(long _nativeRef, String json);

        @Override
        public String RandomSequence() {
            return native_RandomSequence(this.nativeRef);
        }
        private native String native_RandomSequence(long _nativeRef);

        @Override
        public String RequestId() {
            return native_RequestId(this.nativeRef);
        }
        private native String native_RequestId(long _nativeRef);
    }
}
