/*
 * Wraps a native audio decoder behind an abstract Java API. The nested CppProxy holds a handle,
 * forwards Decode and IsHeaderValid to native methods, and frees the native object once.
 */
package im.xinda.youdu.jgapi;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AudioDecoder {

    /**
     * 解码
     */
    public abstract byte[] Decode(int maxLen);

    public abstract boolean IsHeaderValid();

    private static final class CppProxy extends AudioDecoder
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every proxy carries a nonzero one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the old flag, so only the first caller, whether an explicit call
            // or finalize, runs nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public byte[] Decode(int maxLen)
        {
            return native_Decode(this.nativeRef, maxLen);
        }
        private native byte[] native_Decode(long _nativeRef, int maxLen);

        @Override
        public boolean IsHeaderValid()
        {
            return native_IsHeaderValid(this.nativeRef);
        }
        private native boolean native_IsHeaderValid(long _nativeRef);
    }
}
