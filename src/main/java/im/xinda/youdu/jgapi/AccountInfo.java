/*
 * Describes a signed-in account through getters and setters, implemented by CppProxy on top of a
 * native object. CppProxy keeps only a native handle and a destroyed flag. Each method forwards to
 * a matching native function with that handle first, so the Java object holds no account data of
 * its own and each read reflects the native state at that moment. The handle is freed at most
 * once, through destroy or, failing that, finalize.
 */
package im.xinda.youdu.jgapi;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 账号信息
 */
@SuppressWarnings("all")
public abstract class AccountInfo {
    /**
     * 用户名
     */
    public abstract String GetUserName();

    /**
     * 是否已登录
     */
    public abstract boolean IsAuthed();

    /**
     * 认证类型
     */
    public abstract int GetAuthType();

    /**
     * 服务器类型
     */
    public abstract String GetServerType();

    /**
     * Like every accessor here, this is read through the native handle on each call, with no
     * caching in Java.
     */
    public abstract String GetIdentifyToken();

    /**
     * 中文名
     */
    public abstract String GetChsName();

    /**
     * 英文名
     */
    public abstract String GetEngName();

    /**
     * Returns a long, unlike the int-valued buin and org id getters, so storing it in an int would
     * drop its high bits.
     */
    public abstract long GetGid();

    /**
     * buin
     */
    public abstract int GetBuin();

    /**
     * 公司标识符
     */
    public abstract int GetOrgId();
    
    /**
     * 上次登录使用的buin
     */
    public abstract int GetLastBuin();

    /**
     * 邮箱
     */
    public abstract String GetEmail();

    /**
     * 电话
     */
    public abstract String GetPhone();

    /**
     * 手机号码
     */
    public abstract String GetMobile();

    /**
     * 性别
     */
    public abstract int GetGender();

    /**
     * set 中文名
     */
    public abstract void SetChsName(String chs_name);

    /**
     * set 英文名
     */
    public abstract void SetEngName(String eng_name);

    /**
     * set 邮箱
     */
    public abstract void SetEmail(String email);

    /**
     * set 电话
     */
    public abstract void SetPhone(String phone);

    /**
     * set 手机号码
     */
    public abstract void SetMobile(String mobile);

    /**
     * set 性别
     */
    public abstract void SetGender(int gender);

    /**
     * 服务器协议版本号
     */
    public abstract int GetServerVer();

    /**
     * Each override passes nativeRef as the first argument so the native function can find its
     * object, then returns the native result unchanged.
     */
    private static final class CppProxy extends AccountInfo
    {
        /**
         * Opaque native pointer value; it is final, so the proxy always targets the same native
         * object.
         */
        private final long nativeRef;
        /**
         * Starts false and flips to true once; it keeps the native object from being freed twice
         * when destroy and finalize both run or when threads race.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero handle, so any constructed proxy carries a nonzero one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet is atomic: the first caller reads false and frees the native object, and
            // any later caller reads true and skips it. For example, an explicit destroy followed
            // by finalize frees the object once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // If destroy was already called this is a no-op; otherwise finalization by the garbage
            // collector releases the native object.
            destroy();
            super.finalize();
        }

        @Override
        public String GetUserName()
        {
            return native_GetUserName(this.nativeRef);
        }
        private native String native_GetUserName(long _nativeRef);

        @Override
        public boolean IsAuthed()
        {
            return native_IsAuthed(this.nativeRef);
        }
        private native boolean native_IsAuthed(long _nativeRef);

        @Override
        public int GetAuthType()
        {
            return native_GetAuthType(this.nativeRef);
        }
        /**
         * The int comes back as the native side returns it, with no mapping to named constants in
         * Java.
         */
        private native int native_GetAuthType(long _nativeRef);

        @Override
        public String GetServerType()
        {
            return native_GetServerType(this.nativeRef);
        }
        private native String native_GetServerType(long _nativeRef);

        @Override
        public String GetIdentifyToken()
        {
            return native_GetIdentifyToken(this.nativeRef);
        }
        private native String native_GetIdentifyToken(long _nativeRef);

        @Override
        public String GetChsName()
        {
            return native_GetChsName(this.nativeRef);
        }
        private native String native_GetChsName(long _nativeRef);

        @Override
        public String GetEngName()
        {
            return native_GetEngName(this.nativeRef);
        }
        private native String native_GetEngName(long _nativeRef);

        @Override
        public long GetGid()
        {
            return native_GetGid(this.nativeRef);
        }
        private native long native_GetGid(long _nativeRef);

        @Override
        public int GetBuin()
        {
            return native_GetBuin(this.nativeRef);
        }
        private native int native_GetBuin(long _nativeRef);

        @Override
        public int GetOrgId()
        {
            return native_GetOrgId(this.nativeRef);
        }
        private native int native_GetOrgId(long _nativeRef);

        @Override
        public int GetLastBuin()
        {
            return native_GetLastBuin(this.nativeRef);
        }
        private native int native_GetLastBuin(long _nativeRef);

        @Override
        public String GetEmail()
        {
            return native_GetEmail(this.nativeRef);
        }
        private native String native_GetEmail(long _nativeRef);

        @Override
        public String GetPhone()
        {
            return native_GetPhone(this.nativeRef);
        }
        private native String native_GetPhone(long _nativeRef);

        @Override
        public String GetMobile()
        {
            return native_GetMobile(this.nativeRef);
        }
        private native String native_GetMobile(long _nativeRef);

        @Override
        public int GetGender()
        {
            return native_GetGender(this.nativeRef);
        }
        private native int native_GetGender(long _nativeRef);

        @Override
        public void SetChsName(String chs_name)
        {
            // Setters only forward the value; no validation or conversion happens on the Java
            // side.
            native_SetChsName(this.nativeRef, chs_name);
        }
        private native void native_SetChsName(long _nativeRef, String chs_name);

        @Override
        public void SetEngName(String eng_name)
        {
            native_SetEngName(this.nativeRef, eng_name);
        }
        private native void native_SetEngName(long _nativeRef, String eng_name);

        @Override
        public void SetEmail(String email)
        {
            native_SetEmail(this.nativeRef, email);
        }
        private native void native_SetEmail(long _nativeRef, String email);

        @Override
        public void SetPhone(String phone)
        {
            native_SetPhone(this.nativeRef, phone);
        }
        private native void native_SetPhone(long _nativeRef, String phone);

        @Override
        public void SetMobile(String mobile)
        {
            native_SetMobile(this.nativeRef, mobile);
        }
        private native void native_SetMobile(long _nativeRef, String mobile);

        @Override
        public void SetGender(int gender)
        {
            // Gender travels as a raw int, in the same form GetGender returns it.
            native_SetGender(this.nativeRef, gender);
        }
        private native void native_SetGender(long _nativeRef, int gender);

        @Override
        public int GetServerVer()
        {
            return native_GetServerVer(this.nativeRef);
        }
        private native int native_GetServerVer(long _nativeRef);
    }
}
