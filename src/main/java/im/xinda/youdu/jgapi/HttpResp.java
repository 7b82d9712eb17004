/*
 * Describes a read-only view of an HTTP response whose data lives in native code. Every accessor
 * on the nested CppProxy passes the stored handle to a private native method and returns its
 * result. Nothing is cached on the Java side, so each call crosses into native code again. The
 * static LastErrorCode reads a value from native code without any response object. The proxy frees
 * its native object at most once, through destroy or finalize.
 */
package im.xinda.youdu.jgapi;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpResp {

    /**
     * Static, so it can be read without a response object or handle.
     */
    public static native int LastErrorCode();

    /**
     * Body returns a String while RawBody returns bytes; both come straight from the native
     * response.
     */
    public abstract String Body();

    public abstract int CUrlCode();

    public abstract String CUrlErrorMessage();

    public abstract int ErrorCode();

    public abstract String ErrorMessage();

    public abstract String HeaderForKey(String key);

    public abstract boolean IsHttpOk();

    public abstract boolean IsJsonResponse();

    public abstract boolean IsJsonStatusCodeOk();

    public abstract int JsonStatusCode();

    public abstract String JsonStatusMessage();

    public abstract int ParseJsonError();

    public abstract int ParseJsonStatus();

    public abstract byte[] RawBody();

    public abstract int StatusCode();

    private static final class CppProxy extends HttpResp
    {
        /**
         * Nonzero handle shared by every accessor. It is final, so one proxy always reads the same
         * native response.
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
            // The flag makes release idempotent. A first call reads false and runs nativeDestroy;
            // a repeat call or the later finalize reads true and stops.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public String Body()
        {
            // Each call fetches the body again from native code, so store the result if it is
            // needed more than once.
            return native_Body(this.nativeRef);
        }
        private native String native_Body(long _nativeRef);

        @Override
        public int CUrlCode()
        {
            return native_CUrlCode(this.nativeRef);
        }
        private native int native_CUrlCode(long _nativeRef);

        @Override
        public String CUrlErrorMessage()
        {
            return native_CUrlErrorMessage(this.nativeRef);
        }
        private native String native_CUrlErrorMessage(long _nativeRef);

        @Override
        public int ErrorCode()
        {
            return native_ErrorCode(this.nativeRef);
        }
        private native int native_ErrorCode(long _nativeRef);

        @Override
        public String ErrorMessage()
        {
            return native_ErrorMessage(this.nativeRef);
        }
        private native String native_ErrorMessage(long _nativeRef);

        @Override
        public String HeaderForKey(String key)
        {
            // The key is forwarded as given. How it is matched, and what comes back for an absent
            // key, is decided in native code.
            return native_HeaderForKey(this.nativeRef, key);
        }

        private native String native_HeaderForKey(long _nativeRef, String key);

        @Override
        public boolean IsHttpOk()
        {
            return native_IsHttpOk(this.nativeRef);
        }
        private native boolean native_IsHttpOk(long _nativeRef);

        @Override
        public boolean IsJsonResponse()
        {
            return native_IsJsonResponse(this.nativeRef);
        }
        private native boolean native_IsJsonResponse(long _nativeRef);

        @Override
        public boolean IsJsonStatusCodeOk()
        {
            return native_IsJsonStatusCodeOk(this.nativeRef);
        }
        private native boolean native_IsJsonStatusCodeOk(long _nativeRef);

        @Override
        public int JsonStatusCode()
        {
            return native_JsonStatusCode(this.nativeRef);
        }
        private native int native_JsonStatusCode(long _nativeRef);

        @Override
        public String JsonStatusMessage()
        {
            return native_JsonStatusMessage(this.nativeRef);
        }
        private native String native_JsonStatusMessage(long _nativeRef);

        @Override
        public int ParseJsonError()
        {
            return native_ParseJsonError(this.nativeRef);
        }
        private native int native_ParseJsonError(long _nativeRef);

        @Override
        public int ParseJsonStatus()
        {
            return native_ParseJsonStatus(this.nativeRef);
        }
        private native int native_ParseJsonStatus(long _nativeRef);

        @Override
        public byte[] RawBody()
        {
            // A fresh native call each time; the returned array is whatever native code hands
            // back.
            return native_RawBody(this.nativeRef);
        }
        private native byte[] native_RawBody(long _nativeRef);

        @Override
        public int StatusCode()
        {
            return native_StatusCode(this.nativeRef);
        }
        private native int native_StatusCode(long _nativeRef);
    }
}
