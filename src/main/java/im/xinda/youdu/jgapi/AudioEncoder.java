/*
 * Wraps a native audio encoder. The nested CppProxy keeps a nonzero handle, forwards Encode with
 * the input array and maxLen to native code, and frees the native object at most once.
 */
package im.xinda.youdu.jgapi;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AudioEncoder {

    /**
     * 编码
     */
    public abstract int Encode(byte[] input, int maxLen);

    private static final class CppProxy extends AudioEncoder
    {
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
            // Only the first call flips the flag from false to true and so runs nativeDestroy.
            // Later calls, including the one from finalize, do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public int Encode(byte[] input, int maxLen)
        {
            return native_Encode(this.nativeRef, input, maxLen);
        }
        private native int native_Encode(long _nativeRef, byte[] input, int maxLen);
    }
}
