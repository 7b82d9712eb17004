/*
 * Declares the Java face of a native client core. It covers password login, SMS and email
 * verification, connection and network control, server and enterprise lookups, creation of HTTP
 * helpers and audio codecs, presence following and account storage. The static native CreateApi
 * takes a PlatformApi and an ApiCallback and returns an Api. Most request methods return void, and
 * ApiCallback declares matching result hooks such as OnLoginSucc and OnLoginFailed, or
 * OnFetchServerInfoSucc and OnFetchServerInfoFailed. CppProxy implements the methods by passing
 * its native handle and the arguments to same-named native functions, and it frees that handle at
 * most once through destroy or finalize.
 */
package im.xinda.youdu.jgapi;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * APIs bridge to C++ object
 */
public abstract class Api {
    /**
     * Create api
     */
    public static native Api CreateApi(PlatformApi platform_api, ApiCallback callback);

    /**
     * 设置专用网DNS地址,用于域名解析
     *
     * domain：网关域名
     * address：DNS地址
     * timeout：DNS解析超时时间
     */
    public static native void SetCloudDnsAddress(String domain, String address, int timeout);

    /**
     * 返回当前账号的连接状态
     */
    public abstract int ConnectState();

    /**
     * 将验证码发给服务器.
     *
     * sms_code 短信验证码
     */
    public abstract void VerifySmsCode(String sms_code);

    /**
     * 请求新的短信.
     */
    public abstract void RequestExtraSmsCode();

    /**
     * 获取登录短信验证码.
     *
     * mobile 手机号码
     */
    public abstract void RequestLoginSmsCode(String mobile, int emp_id);

    /**
     * 获取登录短信验证后的座机号.
     */
    public abstract void ProceedMobileLoginWithSmsCode(String code);

    /**
     * 使用账号方式获取登录短信验证后的座机号.
     */
    public abstract void ProceedMobileLoginWithAccount(String user_name, String pwd);

    /**
     * 获取账号登录短信验证码.
     */
    public abstract void ProceedAccountLoginWithSmsCode(String code);

    /**
     * 获取邮箱登录短信验证码.
     */
    public abstract void ProceedAccountLoginWithEmailCode(String code);

    /**
     * 获取账号登录需要的短信或邮箱验证码.
     */
    public abstract void RequestNeedSecondVerifySmsCode();

    /**
     * 使用账号登录.
     *
     * user_name    用户名
     * auth_type    认证类型
     * pwd           密码
     */
    public abstract void LoginWithUserName(String user_name, int auth_type, String pwd);

    /**
     * Takes a user name and auth type but no password, unlike LoginWithUserName; the proxy
     * forwards only those two values.
     */
    public abstract void ReverseLogin(String user_name, int auth_type);

    /**
     * 退出当前账号.
     */
    public abstract void Logout();

    /**
     * 重新登录.
     */
    public abstract void Relogin();

    /**
     * 终止重联并与服务器断开连接.
     */
    public abstract void DisconnectAndStopRelogin();

    /**
     * 设置网络是否可用（是否有连接到互联网）.
     *
     * network_available 网络是否可用
     * wifi_available   wifi网络是否可用
     */
    public abstract void SetNetworkAvailable(boolean network_available, boolean wifi_available);

    //////////////////////////////////////////////////////////////////////////
    // 数据流通相关
    //////////////////////////////////////////////////////////////////////////

    /**
     * 查询域名解析的结果.
     *
     * server_domain 服务器域名
     */
    public abstract String GetServerAddr(String server_domain);

    /**
     * 查找服务器信息.
     */
    public abstract void FetchServerInfo(String url);

    /**
     * 查找企业信息.
     */
    public abstract void FetchEnterpriseInfo(String url);

    /**
     * 检测服务器地址.
     *
     * ipaddress 服务器地址
     * port     端口
     */
    public abstract void DetectIpAddress(String ipaddress, int port);

    /**
     * 发送收到定时器回调
     */
    public abstract void OnReceiveKeepAliveAlarm();

    /**
     * 设置APP是否在前台.
     *
     * is_on_foreground 是否在前台运行
     */
    public abstract void SetAppOnForeground(boolean is_on_foreground);

    /**
     * Report Http Statis data result.
     */
    public abstract void SetStatisReportResult(boolean is_succ);

    /**
     * Get http token
     */
    public abstract String GetHttpToken();

    /**
     * 重置上次登录的账号信息
     */
    public abstract void ResetLastAccount(boolean need_initial_stat);

    /**
     * 判断Http Token是否有效
     */
    public abstract boolean IsHttpTokenValid();

    /**
     * 创建Cipher Http
     */
    public abstract CipherHttp CreateCipherHttp(String url);

    /**
     * 创建Cipher Http，并忽略Api已验证状态
     */
    public abstract CipherHttp CreateCipherHttpIgnoreAuthed(String url);

    /**
     * 创建RedirectHttp
     *
     * domain  需要创建RedirectHttp的域名
     * url     相对地址
     */
    public abstract RedirectHttp CreateRedirectHttp(String domain, String url);

    /**
     * 创建RedirectHttp
     *
     * full_url 带有完整路径的地址
     */
    public abstract RedirectHttp CreateRedirectHttpWithFullUrl(String full_url);

    /**
     * 生成完整 url
     *
     * @param url 相对 url
     * @param hasParams url 是否带参数
     */
    public abstract String GetFullUrl(String url, boolean hasParams);

    //////////////////////////////////////////////////////////////////////////
    // 状态相关
    //////////////////////////////////////////////////////////////////////////

    /**
     * 设置当前账号状态.
     *
     * value 用户状态
     */
    public abstract void SetMyState(int value);

    /**
     * Monitor User State, Will Receive User Status
     */
    public abstract void FollowUserState(ArrayList<Long> users);

    /**
     * unregister user state, will stop receive status
     */
    public abstract void UnfollowUserState(ArrayList<Long> users);

    /**
     * Monitor Rca User State, Will Receive User Status
     */
    public abstract void FollowRcaUserState(ArrayList<Long> rca_ids);

    /**
     * unregister rca user state, will stop receive status
     */
    public abstract void UnfollowRcaUserState(ArrayList<Long> rca_ids);

    //////////////////////////////////////////////////////////////////////////
    // Account 相关
    //////////////////////////////////////////////////////////////////////////

    /**
     * 返回缓存的账号信息
     */
    public abstract AccountInfo GetLastAccountInfo();

    /**
     * 设置当前用户已登录（认证）状态
     *
     * is_authed 用户是否已登录
     */
    public abstract void SetAccountIsAuth(boolean is_authed);

    /**
     * 检查签名是否有效
     */
    public abstract boolean CheckSignature(String token, String signature);

    ////////////////////////////////////////////////////////////////////////////////
    // Audio 相关
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * create encoder
     */
    public abstract AudioEncoder CreateAudioEncoder(String file_path);

    /**
     * create decoder
     */
    public abstract AudioDecoder CreateAudioDecoder(String file_path);

    ////////////////////////////////////////////////////////////////////////////////
    // Account相关 接口
    ////////////////////////////////////////////////////////////////////////////////
    public abstract void SaveAccountInfo();


    /**
     * Binds one native Api object through nativeRef. Its methods only forward, so results,
     * blocking and errors come entirely from the native functions.
     */
    private static final class CppProxy extends Api
    {
        /**
         * Native pointer value fixed at construction; every forwarded call targets this one native
         * object.
         */
        private final long nativeRef;
        /**
         * Flips from false to true once, so the native Api is freed at most once whether destroy,
         * finalize or both run.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so a live proxy never forwards a zero pointer.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Atomic getAndSet means only the first caller sees false and calls nativeDestroy. A
            // second destroy call, or finalize after an explicit destroy, sees true and does
            // nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the native object during finalization if destroy was never called, then
            // lets Object finalization continue.
            destroy();
            super.finalize();
        }

        @Override
        public int ConnectState()
        {
            // Returns the raw int state from native code; the Java side applies no mapping.
            return native_ConnectState(this.nativeRef);
        }
        private native int native_ConnectState(long _nativeRef);

        @Override
        public void VerifySmsCode(String sms_code)
        {
            // The code string goes to native code as given, with no trimming or length check in
            // Java.
            native_VerifySmsCode(this.nativeRef, sms_code);
        }
        private native void native_VerifySmsCode(long _nativeRef, String sms_code);

        @Override
        public void RequestExtraSmsCode()
        {
            // Sends no code or number, only the handle.
            native_RequestExtraSmsCode(this.nativeRef);
        }
        private native void native_RequestExtraSmsCode(long _nativeRef);

        @Override
        public void RequestLoginSmsCode(String mobile, int bg_code)
        {
            // The second argument is named bg_code here and emp_id on the abstract method; the int
            // is forwarded unchanged either way.
            native_RequestLoginSmsCode(this.nativeRef, mobile, bg_code);
        }
        private native void native_RequestLoginSmsCode(long _nativeRef, String mobile, int bg_code);

        @Override
        public void ProceedMobileLoginWithSmsCode(String code)
        {
            native_ProceedMobileLoginWithSmsCode(this.nativeRef, code);
        }
        private native void native_ProceedMobileLoginWithSmsCode(long _nativeRef, String code);

        @Override
        public void ProceedMobileLoginWithAccount(String user_name, String pwd)
        {
            // Both credentials go to native code as Java strings; nothing is hashed or checked in
            // Java.
            native_ProceedMobileLoginWithAccount(this.nativeRef, user_name, pwd);
        }
        private native void native_ProceedMobileLoginWithAccount(long _nativeRef, String user_name, String pwd);

        @Override
        public void ProceedAccountLoginWithSmsCode(String code)
        {
            // The mobile SMS, account SMS and account email proceed methods each take one code
            // string and differ only in the native function they reach.
            native_ProceedAccountLoginWithSmsCode(this.nativeRef, code);
        }
        private native void native_ProceedAccountLoginWithSmsCode(long _nativeRef, String code);

        @Override
        public void ProceedAccountLoginWithEmailCode(String code)
        {
            native_ProceedAccountLoginWithEmailCode(this.nativeRef, code);
        }
        private native void native_ProceedAccountLoginWithEmailCode(long _nativeRef, String code);

        @Override
        public void RequestNeedSecondVerifySmsCode()
        {
            // Carries no arguments; ApiCallback declares OnSendSmsOrEmailCodeSucc and
            // OnSendSmsOrEmailCodeFailed, which carry retry and error details.
            native_RequestNeedSecondVerifySmsCode(this.nativeRef);
        }
        private native void native_RequestNeedSecondVerifySmsCode(long _nativeRef);

        @Override
        public void LoginWithUserName(String user_name, int auth_type, String pwd)
        {
            // Java does not check the auth type value; it is forwarded as a plain int together
            // with the name and password.
            native_LoginWithUserName(this.nativeRef, user_name, auth_type, pwd);
        }
        private native void native_LoginWithUserName(long _nativeRef, String user_name, int auth_type, String pwd);

        @Override
        public void ReverseLogin(String user_name, int auth_type)
        {
            native_ReverseLogin(this.nativeRef, user_name, auth_type);
        }
        private native void native_ReverseLogin(long _nativeRef, String user_name, int auth_type);

        @Override
        public void Logout()
        {
            // Returns nothing here; ApiCallback declares OnLogoutResult, which carries an int
            // result.
            native_Logout(this.nativeRef);
        }
        private native void native_Logout(long _nativeRef);

        @Override
        public void Relogin()
        {
            // Takes no credentials; ApiCallback declares OnReloginStart.
            native_Relogin(this.nativeRef);
        }
        private native void native_Relogin(long _nativeRef);

        @Override
        public void DisconnectAndStopRelogin()
        {
            native_DisconnectAndStopRelogin(this.nativeRef);
        }
        private native void native_DisconnectAndStopRelogin(long _nativeRef);

        @Override
        public void SetNetworkAvailable(boolean network_available, boolean wifi_available)
        {
            // The two flags are sent independently, so a pair such as true and false is passed
            // exactly as given.
            native_SetNetworkAvailable(this.nativeRef, network_available, wifi_available);
        }
        private native void native_SetNetworkAvailable(long _nativeRef, boolean network_available, boolean wifi_available);

        @Override
        public String GetServerAddr(String server_domain)
        {
            // Returns the native result directly; the domain is not resolved in Java.
            return native_GetServerAddr(this.nativeRef, server_domain);
        }
        private native String native_GetServerAddr(long _nativeRef, String server_domain);

        @Override
        public void FetchServerInfo(String url)
        {
            // ApiCallback declares OnFetchServerInfoSucc and OnFetchServerInfoFailed, and the
            // failure hook also carries a cached server list.
            native_FetchServerInfo(this.nativeRef, url);
        }
        private native void native_FetchServerInfo(long _nativeRef, String url);

        @Override
        public void FetchEnterpriseInfo(String url)
        {
            // ApiCallback declares OnFetchEnterpriseInfoSucc and OnFetchEnterpriseInfoFailed for
            // this lookup.
            native_FetchEnterpriseInfo(this.nativeRef, url);
        }
        private native void native_FetchEnterpriseInfo(long _nativeRef, String url);

        @Override
        public void DetectIpAddress(String ipaddress, int port)
        {
            // The port is an int forwarded without any range check in Java.
            native_DetectIpAddress(this.nativeRef, ipaddress, port);
        }
        private native void native_DetectIpAddress(long _nativeRef, String ipaddress, int port);

        @Override
        public void OnReceiveKeepAliveAlarm()
        {
            // No timer lives in this class; this call only tells the native core that the alarm
            // fired.
            native_OnReceiveKeepAliveAlarm(this.nativeRef);
        }
        private native void native_OnReceiveKeepAliveAlarm(long _nativeRef);

        @Override
        public void SetAppOnForeground(boolean is_on_foreground)
        {
            // Only the foreground flag is forwarded; Java keeps no copy of it.
            native_SetAppOnForeground(this.nativeRef, is_on_foreground);
        }
        private native void native_SetAppOnForeground(long _nativeRef, boolean is_on_foreground);

        @Override
        public void SetStatisReportResult(boolean is_succ)
        {
            native_SetStatisReportResult(this.nativeRef, is_succ);
        }
        private native void native_SetStatisReportResult(long _nativeRef, boolean is_succ);

        @Override
        public String GetHttpToken()
        {
            // Returns the token string straight from native code; IsHttpTokenValid checks validity
            // through a separate native call.
            return native_GetHttpToken(this.nativeRef);
        }
        private native String native_GetHttpToken(long _nativeRef);

        @Override
        public void ResetLastAccount(boolean need_initial_stat)
        {
            native_ResetLastAccount(this.nativeRef, need_initial_stat);
        }
        private native void native_ResetLastAccount(long _nativeRef, boolean need_initial_stat);

        @Override
        public boolean IsHttpTokenValid()
        {
            // Validity is judged by native code on each call; nothing is cached in Java.
            return native_IsHttpTokenValid(this.nativeRef);
        }
        private native boolean native_IsHttpTokenValid(long _nativeRef);

        @Override
        public CipherHttp CreateCipherHttp(String url)
        {
            // Takes the same URL argument as CreateCipherHttpIgnoreAuthed; the two differ only in
            // which native function builds the returned object.
            return native_CreateCipherHttp(this.nativeRef, url);
        }
        private native CipherHttp native_CreateCipherHttp(long _nativeRef, String url);

        @Override
        public CipherHttp CreateCipherHttpIgnoreAuthed(String url)
        {
            return native_CreateCipherHttpIgnoreAuthed(this.nativeRef, url);
        }
        private native CipherHttp native_CreateCipherHttpIgnoreAuthed(long _nativeRef, String url);

        @Override
        public RedirectHttp CreateRedirectHttp(String domain, String url)
        {
            // Takes the domain and the relative url as two strings, whereas
            // CreateRedirectHttpWithFullUrl takes one complete URL.
            return native_CreateRedirectHttp(this.nativeRef, domain, url);
        }
        private native RedirectHttp native_CreateRedirectHttp(long _nativeRef, String domain, String url);

        @Override
        public RedirectHttp CreateRedirectHttpWithFullUrl(String full_url)
        {
            // The full URL is passed whole; no splitting into domain and path happens in Java.
            return native_CreateRedirectHttpWithFullUrl(this.nativeRef, full_url);
        }
        private native RedirectHttp native_CreateRedirectHttpWithFullUrl(long _nativeRef, String full_url);

        @Override
        public String GetFullUrl(String url, boolean hasParams) {
            return native_GetFullUrl(this.nativeRef, url, hasParams);
        }
        private native String native_GetFullUrl(long _nativeRef, String url, boolean hasParams);

        @Override
        public void SetMyState(int value)
        {
            // The state value is a plain int that Java neither checks nor maps.
            native_SetMyState(this.nativeRef, value);
        }
        private native void native_SetMyState(long _nativeRef, int value);

        @Override
        public void FollowUserState(ArrayList<Long> users) {
            // The list reference itself is passed, so native code reads boxed Long elements
            // through it rather than from a primitive array.
            native_FollowUserState(this.nativeRef, users);
        }
        private native void native_FollowUserState(long _nativeRef, ArrayList<Long> users);

        @Override
        public void UnfollowUserState(ArrayList<Long> users) {
            // Unfollowing uses a native function separate from following. Java keeps no record of
            // followed ids, so passing the same list twice sends it twice.
            native_UnfollowUserState(this.nativeRef, users);
        }

        private native void native_UnfollowUserState(long _nativeRef, ArrayList<Long> users);

        @Override
        public void FollowRcaUserState(ArrayList<Long> rca_ids) {
            // Rca ids have their own native follow and unfollow functions, separate from the user
            // id ones.
            native_FollowRcaUserState(this.nativeRef, rca_ids);
        }
        private native void native_FollowRcaUserState(long _nativeRef, ArrayList<Long> rca_ids);

        @Override
        public void UnfollowRcaUserState(ArrayList<Long> rca_ids) {
            native_UnfollowRcaUserState(this.nativeRef, rca_ids);
        }

        private native void native_UnfollowRcaUserState(long _nativeRef, ArrayList<Long> rca_ids);


        @Override
        public AccountInfo GetLastAccountInfo()
        {
            // The returned AccountInfo is a separate object; destroying this Api proxy does not
            // change it.
            return native_GetLastAccountInfo(this.nativeRef);
        }
        private native AccountInfo native_GetLastAccountInfo(long _nativeRef);

        @Override
        public void SetAccountIsAuth(boolean is_authed)
        {
            native_SetAccountIsAuth(this.nativeRef, is_authed);
        }
        private native void native_SetAccountIsAuth(long _nativeRef, boolean is_authed);

        @Override
        public boolean CheckSignature(String server_token, String signature)
        {
            // The parameter is named server_token here and token on the abstract method; the
            // argument order, token then signature, is kept in the native call.
            return native_CheckSignature(this.nativeRef, server_token, signature);
        }
        private native boolean native_CheckSignature(long _nativeRef, String server_token, String signature);

        @Override
        public AudioEncoder CreateAudioEncoder(String file_path)
        {
            // The file path is forwarded as is, and the encoder object comes back from native
            // code.
            return native_CreateAudioEncoder(this.nativeRef, file_path);
        }
        private native AudioEncoder native_CreateAudioEncoder(long _nativeRef, String file_path);

        @Override
        public AudioDecoder CreateAudioDecoder(String file_path)
        {
            // Mirrors CreateAudioEncoder: the path goes to native code and the decoder comes back
            // from it.
            return native_CreateAudioDecoder(this.nativeRef, file_path);
        }
        private native AudioDecoder native_CreateAudioDecoder(long _nativeRef, String file_path);

        @Override
        public void SaveAccountInfo()
        {
            // Takes nothing from Java; it works on the account state the native object already
            // holds.
            native_SaveAccountInfo(this.nativeRef);
        }
        private native void native_SaveAccountInfo(long _nativeRef);
    }
}
