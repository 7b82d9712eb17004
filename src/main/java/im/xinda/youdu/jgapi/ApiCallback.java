/*
 * Declares the hooks an application implements to receive events. An instance is handed to native
 * code through Api.CreateApi, together with a PlatformApi. The hooks cover login and verification
 * results, connection and relogin changes, pushed messages, sessions, read receipts, notices, user
 * presence, and server or enterprise lookups. Every hook except OnGetProductId returns void; that
 * one returns a String to its caller, and OnLoginSucc may throw the push library's checked
 * VivoPushException.
 */
package im.xinda.youdu.jgapi;

import com.vivo.push.util.VivoPushException;

import java.util.ArrayList;

/**
 * Silences compiler warnings for the whole class; it has no effect at run time.
 */
@SuppressWarnings("all")
public abstract class ApiCallback {
    /**
     * 开始重新登录
     */
    public abstract void OnReloginStart();

    /**
     * 发送验证码成功
     */
    public abstract void OnSendSmsCodeSucc(int send_type_hint, int retry_time);

    /**
     * 发送验证码失败
     */
    public abstract void OnSendSmsCodeFailed(int ret, String description);

    /**
     * 验证码验证失败。
     *
     * fano 返回码
     * error 错误信息
     */
    public abstract void OnVerifySmsCodeFailed(int fano, String error);

    /**
     * 成功验证验证码
     */
    public abstract void OnVerifySmsCodeSucc();

    /**
     * 发送短信或邮箱验证码成功
     */
    public abstract void OnSendSmsOrEmailCodeSucc(int send_type_hint, int retry_time);

    /**
     * 发送短信或邮箱验证码失败
     */
    public abstract void OnSendSmsOrEmailCodeFailed(int ret, String description);

    /**
     * 服务端推来的消息.
     */
    public abstract void OnNewMessage(PushMsgInfo msg_info);

    /**
     * 收到RCA用户状态
     */
    public abstract void OnRcaUserState(ArrayList<UserState> user_state);

    /**
     * Connection state changed.
     */
    public abstract void OnConnectStateChanged();

    /**
     * 登录失败.
     */
    public abstract void OnLoginFailed(int result, String errmsg);

    /**
     * Callback when Logout
     */
    public abstract void OnLogoutResult(int result);

    /**
     * 登录成功.
     */
    public abstract void OnLoginSucc(long last_version) throws VivoPushException;

    /**
     * 账号被踢出
     */
    public abstract void OnKickOut(long login_time, int type, String data);

    /**
     * 创建新的会话或者会话改变
     */
    public abstract void OnSessionChanged(PushSessionInfo session_info);

    /**
     * 收到用户状态
     */
    public abstract void OnUserState(ArrayList<UserState> user_state);

    /**
     * Receives each transmit event as one TransmitInfo object; the hook returns nothing, so an
     * implementation cannot signal failure back.
     */
    public abstract void OnTransmit(TransmitInfo transmit_info);

    /**
     * Called when the server configurations fetched.
     */
    public abstract void OnFetchServerInfoSucc(ArrayList<ServInfo> ServList);

    /**
     * 获取服务器配置信息失败的时候被调用
     */
    public abstract void OnFetchServerInfoFailed(int fanoId, String fanoInfo, ArrayList<ServInfo> ServListCache);

    /**
     * 企业信息
     */
    public abstract void OnFetchEnterpriseInfoSucc(ArrayList<EntAccount> EntAccountList);

    /**
     * 获取企业信息失败的时候被调用
     */
    public abstract void OnFetchEnterpriseInfoFailed(int fanoId, String fanoInfo);

    public abstract void OnMobileMsgRemindSwitchChanged(int remind_distance);

    /**
     * Called when the statis data recevied
     *
     * statisData 统计数据
     */
    public abstract void OnStatisDataReceived(String statisData);

    /**
     * get productId
     */
    public abstract String OnGetProductId();

    /**
     * 完成Tcp服务器的登录后调用
     */
    public abstract void OnTcpServerLoggedIn(String ip, int psw);

    /**
     * Reports a result as an int named secs plus a server address string.
     */
    public abstract void OnDNSDetectResult(int secs, String serverAddr);

    /**
     * Read receipts arrive as one MsgReadInfo per call, separate from the PushMsgInfo that
     * OnNewMessage receives.
     */
    public abstract void OnMsgRead(MsgReadInfo msg_read_info);

    public abstract void OnNotice(NoticeInfo notice_info);

}
