/*
 * Wraps a native task object whose one operation is Execute. CppProxy forwards Execute with its
 * native handle and frees that handle at most once, through destroy or finalize.
 */
package im.xinda.youdu.jgapi;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask
{
    public abstract void Execute();

    private static final class CppProxy extends AsyncTask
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
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void Execute()
        {
            // Nothing in Java limits how often Execute runs; each call goes straight to
            // native_Execute.
            native_Execute(this.nativeRef);
        }
        private native void native_Execute(long _nativeRef);
    }
}
