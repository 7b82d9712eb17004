// Host side: plain stand-in for the native messaging core (libjgapi_android, served by no registry
// and not rebuilt), handed out by ShadowApi where Api.CreateApi would create the native core. It
// stands for the core and its server at login (and, through StandInHttp, for its chat server; the
// servers beside the core are the HTTP replacement server, ReplacementServer, started here): the accounts come from a properties file as a
// deployment configures them (stubs/host/jgapi-accounts.properties, or -Djgapi.accounts=<file>),
// the logged-in account, connection state and presence (a logged-in account is online; followed
// users' states are raised through OnUserState) are kept in memory for the process, and the events
// go back through ApiCallback on the PlatformApi's main loop, as the core delivers them. Members
// that no job calls return a default.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;
import com.vivo.push.util.VivoPushException;

import im.xinda.youdu.server.ReplacementServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

public class StandInApi extends Api {
    /** Connection states as the app reads them: 0 not connected, 3 connected (WebActivity logs out
     *  through the server and KeepAliveService sends its keep-alive only in state 3). */
    static final int NOT_CONNECTED = 0;
    static final int CONNECTED = 3;
    /** Login failure for an unknown user name or a wrong password; the app shows its message. */
    public static final int WRONG_USER_OR_PASSWORD = 12;
    /** Login failure for an account of another enterprise; the app offers the server settings. */
    public static final int WRONG_ENTERPRISE = 302;
    /** Login failure of an account that needs a code sent to its mobile first (second verification). */
    public static final int NEEDS_SMS_VERIFICATION = 311;
    /** Failure of a verification code that is not the one sent. */
    public static final int WRONG_CODE = 103;
    /** Failure of a mobile number or email that no account of the deployment has. */
    public static final int NO_ACCOUNT = 25;
    /** Seconds before another code may be asked for. */
    static final int CODE_RETRY_SECONDS = 60;
    /** The file in the app's data directory where the core keeps the last account. */
    static final String ACCOUNT_FILE = "jgapi-last-account.properties";

    private static Properties accounts;
    private static Properties deployment;
    /** The core's stored account, one for the process as the native core keeps it. */
    private static Account lastAccount = new Account("", 0, 0, "");
    private static int connectState = NOT_CONNECTED;
    private static String httpToken;
    /** The account that waits on a code: its SMS login or its second verification. */
    private static Account pending;
    /** The accounts of the mobile number that an SMS login code was sent to. */
    private static ArrayList<Account> pendingMobile = new ArrayList<>();
    /** User states as the app reads them: 0 offline, 4 online on a mobile client. */
    static final int OFFLINE = 0;
    static final int MOBILE_ONLINE = 4;
    /** The states of the logged-in accounts, and the users whose states this client follows. */
    private static final java.util.Map<Long, Integer> presence = new java.util.HashMap<>();
    private static final java.util.Set<Long> followed = new java.util.HashSet<>();
    /** The core the program created last: the one that raises the server's pushes. */
    private static StandInApi current;

    private final PlatformApi platform;
    private final ApiCallback callback;

    StandInApi(PlatformApi platform, ApiCallback callback) {
        this.platform = platform;
        this.callback = callback;
        current = this;
        KeptState.open(new java.io.File(platform.GetRootPath()));
        if (lastAccount.gid == 0) restoreAccount();
        ReplacementServer.address();
    }

    public static synchronized Properties accounts() {
        if (accounts == null) {
            accounts = new Properties();
            String path = System.getProperty("jgapi.accounts", "stubs/host/jgapi-accounts.properties");
            try (InputStream in = new FileInputStream(path)) {
                accounts.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("no accounts for the core stand-in: " + path, e);
            }
        }
        return accounts;
    }

    /** The deployment's fixed data: the enterprise, its departments and users (jgapi-deployment.properties). */
    public static synchronized Properties deployment() {
        if (deployment == null) {
            deployment = new Properties();
            String path = System.getProperty("jgapi.deployment", "stubs/host/jgapi-deployment.properties");
            try (InputStream in = new FileInputStream(path)) {
                deployment.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("no deployment for the core stand-in: " + path, e);
            }
        }
        return deployment;
    }

    void post(Runnable event) {
        platform.GetMainLoop().Post(new AsyncTask() {
            @Override
            public void Execute() {
                event.run();
            }
        });
    }

    private void connected(Account account) {
        lastAccount = account;
        account.authed = true;
        connectState = CONNECTED;
        httpToken = UUID.randomUUID().toString();
        ProfileArea.loggedIn(account.gid, platform.GetApiClient());
        SaveAccountInfo();
        setState(account.gid, MOBILE_ONLINE);
        post(() -> {
            callback.OnConnectStateChanged();
            try {
                callback.OnLoginSucc(account.gid);
            } catch (VivoPushException e) {
                throw new RuntimeException(e);
            }
        });
        BroadcastArea.loggedIn(this, account.gid);
        SessionsArea.makeGroups(this, account.gid);
    }

    @Override
    public void LoginWithUserName(String user_name, int auth_type, String pwd) {
        if (accounts().getProperty(user_name + ".gid") == null || !AccountArea.passwordMatches(user_name, pwd)) {
            post(() -> callback.OnLoginFailed(WRONG_USER_OR_PASSWORD,
                    "jginfod:" + WRONG_USER_OR_PASSWORD + ":wrong user name or password"));
            return;
        }
        Account account = account(user_name);
        if (auth_type != 0 && auth_type != account.buin) {
            post(() -> callback.OnLoginFailed(WRONG_ENTERPRISE,
                    "jginfod:" + WRONG_ENTERPRISE + ":the account is not in enterprise " + auth_type));
            return;
        }
        account.authType = auth_type;
        if (Boolean.parseBoolean(accounts().getProperty(user_name + ".secondverify"))) {
            // The core keeps the account, not logged in, so that its mobile number can be shown.
            pending = account;
            lastAccount = account;
            post(() -> callback.OnLoginFailed(NEEDS_SMS_VERIFICATION,
                    "jginfod:" + NEEDS_SMS_VERIFICATION + ":a code is sent to the account's mobile number"));
            return;
        }
        connected(account);
    }

    /** The user name of a gid, as the deployment holds it; null for an unknown gid. */
    static String userName(long gid) {
        return deployment().getProperty("user." + gid + ".account");
    }

    /** The deployment's code that its SMS gateway sends (and the email code, too). */
    static String sentCode() {
        return deployment().getProperty("sms.code");
    }

    /** The accounts whose mobile number or email is the text, in enterprise buin (0: any). */
    static ArrayList<Account> accountsOf(String mobileOrEmail, int buin) {
        ArrayList<Account> found = new ArrayList<>();
        for (String key : accounts().stringPropertyNames()) {
            if (!key.endsWith(".gid")) continue;
            Account account = account(key.substring(0, key.length() - ".gid".length()));
            if ((account.mobile.equals(mobileOrEmail) || account.email.equalsIgnoreCase(mobileOrEmail))
                    && (buin == 0 || buin == account.buin)) found.add(account);
        }
        return found;
    }


    /** A known account as the deployment holds it, with its mobile number and email. */
    static Account account(String userName) {
        Properties known = accounts();
        long gid = Long.parseLong(known.getProperty(userName + ".gid"));
        Account account = new Account(userName, gid, Integer.parseInt(known.getProperty(userName + ".buin")),
                known.getProperty(userName + ".name", userName));
        account.mobile = deployment().getProperty("user." + gid + ".mobile", "");
        account.email = deployment().getProperty("user." + gid + ".email", "");
        return account;
    }

    @Override
    public void Relogin() {
        if (lastAccount.authed) {
            connected(lastAccount);
        }
    }

    @Override
    public void Logout() {
        setState(lastAccount.gid, OFFLINE);
        lastAccount.authed = false;
        connectState = NOT_CONNECTED;
        httpToken = null;
        SaveAccountInfo();
        post(() -> {
            callback.OnConnectStateChanged();
            callback.OnLogoutResult(0);
        });
    }

    @Override
    public void DisconnectAndStopRelogin() {
        setState(lastAccount.gid, OFFLINE);
        connectState = NOT_CONNECTED;
        post(callback::OnConnectStateChanged);
    }

    @Override
    public int ConnectState() {
        return connectState;
    }

    @Override
    public AccountInfo GetLastAccountInfo() {
        return lastAccount;
    }

    @Override
    public void SetAccountIsAuth(boolean is_authed) {
        lastAccount.authed = is_authed;
    }

    @Override
    public void ResetLastAccount(boolean need_initial_stat) {
        lastAccount = new Account("", 0, 0, "");
        SaveAccountInfo();
    }

    @Override
    public String GetHttpToken() {
        return httpToken;
    }

    @Override
    public boolean IsHttpTokenValid() {
        return httpToken != null && lastAccount.authed;
    }

    @Override
    public String GetFullUrl(String url, boolean hasParams) {
        return ReplacementServer.address() + url;
    }

    /** Every server beside the core is the HTTP replacement server. */
    @Override
    public String GetServerAddr(String server_domain) {
        return ReplacementServer.address();
    }

    /** A mobile number of several accounts: the code is checked first, the account chosen after. */
    @Override
    public void VerifySmsCode(String sms_code) {
        if (pendingMobile.isEmpty() || !sentCode().equals(sms_code)) {
            post(() -> callback.OnVerifySmsCodeFailed(WRONG_CODE, "jginfod:" + WRONG_CODE + ":wrong verification code"));
        } else {
            post(callback::OnVerifySmsCodeSucc);
        }
    }

    /** The second verification's code, sent to the mobile number of the account that waits. */
    @Override
    public void RequestExtraSmsCode() {
        if (pending == null || pending.mobile.isEmpty()) {
            post(() -> callback.OnSendSmsCodeFailed(NO_ACCOUNT, "no mobile number to send a code to"));
        } else {
            post(() -> callback.OnSendSmsCodeSucc(0, CODE_RETRY_SECONDS));
        }
    }

    /** A login code for the accounts of this mobile number in enterprise emp_id. */
    @Override
    public void RequestLoginSmsCode(String mobile, int emp_id) {
        ArrayList<Account> found = accountsOf(mobile, emp_id);
        if (found.isEmpty()) {
            post(() -> callback.OnSendSmsCodeFailed(NO_ACCOUNT, "jginfod:" + NO_ACCOUNT + ":no account has this mobile number"));
            return;
        }
        pendingMobile = found;
        post(() -> callback.OnSendSmsCodeSucc(0, CODE_RETRY_SECONDS));
    }

    /** The login of the mobile number's one account, with the code that was sent. */
    @Override
    public void ProceedMobileLoginWithSmsCode(String code) {
        if (pendingMobile.isEmpty() || !sentCode().equals(code)) {
            wrongLoginCode();
            return;
        }
        connected(pendingMobile.get(0));
    }

    /** The login of the account chosen among the mobile number's, after VerifySmsCode. */
    @Override
    public void ProceedMobileLoginWithAccount(String user_name, String pwd) {
        for (Account account : pendingMobile) {
            if (account.userName.equals(user_name) && AccountArea.passwordMatches(user_name, pwd)) {
                connected(account);
                return;
            }
        }
        post(() -> callback.OnLoginFailed(WRONG_USER_OR_PASSWORD,
                "jginfod:" + WRONG_USER_OR_PASSWORD + ":wrong user name or password"));
    }

    @Override
    public void ProceedAccountLoginWithSmsCode(String code) {
        if (pending == null || !sentCode().equals(code)) {
            wrongLoginCode();
            return;
        }
        Account account = pending;
        pending = null;
        connected(account);
    }

    @Override
    public void ProceedAccountLoginWithEmailCode(String code) {
        ProceedAccountLoginWithSmsCode(code);
    }

    /** The second verification's code by SMS or email, to the account that waits. */
    @Override
    public void RequestNeedSecondVerifySmsCode() {
        if (pending == null) {
            post(() -> callback.OnSendSmsOrEmailCodeFailed(NO_ACCOUNT, "no account waits on a code"));
        } else {
            post(() -> callback.OnSendSmsOrEmailCodeSucc(0, CODE_RETRY_SECONDS));
        }
    }

    private void wrongLoginCode() {
        post(() -> callback.OnLoginFailed(WRONG_CODE, "jginfod:" + WRONG_CODE + ":wrong verification code"));
    }

    @Override
    public void ReverseLogin(String user_name, int auth_type) {
    }

    @Override
    public void SetNetworkAvailable(boolean network_available, boolean wifi_available) {
    }

    /** The deployment's servers whose enterprise number or name holds the text searched for. */
    @Override
    public void FetchServerInfo(String url) {
        Properties d = deployment();
        ArrayList<ServInfo> found = new ArrayList<>();
        String text = url.trim().toLowerCase();
        if (!text.isEmpty() && (d.getProperty("enterprise.buin").equals(text)
                || d.getProperty("enterprise.name").toLowerCase().contains(text)
                || d.getProperty("enterprise.shortname").toLowerCase().contains(text))) {
            found.add(new ServInfo(Integer.parseInt(d.getProperty("enterprise.buin")), d.getProperty("enterprise.name"),
                    d.getProperty("enterprise.server.addr"), Integer.parseInt(d.getProperty("enterprise.server.port"))));
        }
        if (found.isEmpty()) {
            post(() -> callback.OnFetchServerInfoFailed(NO_ACCOUNT, "No company server matches \"" + url + "\"", found));
        } else {
            post(() -> callback.OnFetchServerInfoSucc(found));
        }
    }

    /** The accounts of a mobile number or email, with their enterprises. */
    @Override
    public void FetchEnterpriseInfo(String url) {
        ArrayList<EntAccount> found = new ArrayList<>();
        for (Account account : accountsOf(url, 0)) {
            found.add(new EntAccount(account.buin, deployment().getProperty("enterprise.name"), account.gid,
                    account.userName, account.chsName));
        }
        if (found.isEmpty()) {
            post(() -> callback.OnFetchEnterpriseInfoFailed(NO_ACCOUNT, "jginfod:" + NO_ACCOUNT + ":no account has this mobile number or email"));
        } else {
            post(() -> callback.OnFetchEnterpriseInfoSucc(found));
        }
    }

    /** Tries the server address on a thread of its own; 0 when it answers, 1 when not. */
    @Override
    public void DetectIpAddress(String ipaddress, int port) {
        platform.GetThreadFactory().StartThread(new AsyncTask() {
            @Override
            public void Execute() {
                int result = 0;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ipaddress, port), 5000);
                } catch (IOException | IllegalArgumentException e) {
                    result = 1;
                }
                int detected = result;
                post(() -> callback.OnDNSDetectResult(detected, ipaddress));
            }
        });
    }

    @Override
    public void OnReceiveKeepAliveAlarm() {
    }

    @Override
    public void SetAppOnForeground(boolean is_on_foreground) {
    }

    @Override
    public void SetStatisReportResult(boolean is_succ) {
    }

    /** The core's channel to its server carries the logged-in account; there is none before login. */
    @Override
    public CipherHttp CreateCipherHttp(String url) {
        return lastAccount.authed ? CreateCipherHttpIgnoreAuthed(url) : null;
    }

    @Override
    public CipherHttp CreateCipherHttpIgnoreAuthed(String url) {
        return new StandInHttp(this, url, lastAccount.gid);
    }

    /**
     * Another client of the same server: the known account userName sends a text to the user toGid
     * in their single session, which the server stores and pushes as it does any message.
     */
    public static void sendAs(String userName, long toGid, String text) {
        long from = account(userName).gid;
        synchronized (StandInHttp.class) {
            JSONObject session = SessionsArea.open(from, new JSONObject().fluentPut("member", java.util.List.of(toGid)));
            SessionsArea.send(current, from, new JSONObject().fluentPut("sessionId",
                    session.getJSONObject("commSession").getString("sessionId")).fluentPut("content", textContent(text)));
        }
    }

    /** Another client of the same server: the known account userName reads its sessions (ReceiptsArea.readAll). */
    public static void readAs(String userName) {
        synchronized (StandInHttp.class) {
            ReceiptsArea.readAll(account(userName).gid);
        }
    }

    /** The server's notice to the account gid, raised (OnNotice) when it is the logged-in one: no other has a client here. */
    static void notice(long gid, int type, JSONObject content) {
        StandInApi api = current;
        if (api == null || !lastAccount.authed || lastAccount.gid != gid) return;
        byte[] bytes = content.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        api.post(() -> api.callback.OnNotice(new NoticeInfo(bytes, type)));
    }

    /** The notice type that the server raises when a call of the user's changes (VoIP events to fetch). */
    static final int VOIP_NOTICE = 12;

    /**
     * Another client of the same server: the known account userName makes a voice call to the user
     * toGid in their single session (created and joined on the VoIP server), and the server raises
     * its notice to the called user, as it does for any call.
     */
    public static void callAs(String userName, long toGid) {
        long from = account(userName).gid;
        JSONObject session;
        synchronized (StandInHttp.class) {
            session = SessionsArea.open(from, new JSONObject().fluentPut("member", java.util.List.of(toGid))).getJSONObject("commSession");
        }
        String sessionId = session.getString("sessionId");
        String voipId = im.xinda.youdu.server.VoipArea.call(from, sessionId, java.util.List.of(toGid), 0);
        if (voipId != null) im.xinda.youdu.server.VoipArea.join(voipId, from);
        current.push(new PushSessionInfo(sessionId, session.getIntValue("version"))); // the call's session reaches the callee first
        current.post(() -> current.callback.OnNotice(new NoticeInfo("{}".getBytes(java.nio.charset.StandardCharsets.UTF_8), VOIP_NOTICE)));
    }

    /** The server's account of an http token: the logged-in account's gid for its token, else 0. */
    public static long gidOfToken(String token) {
        return token != null && token.equals(httpToken) && lastAccount.authed ? lastAccount.gid : 0;
    }

    /** A text message's content as a client sends it: base64 of {"msgType":0,"text":[{"txt":text}]}. */
    static String textContent(String text) {
        JSONObject content = new JSONObject().fluentPut("msgType", 0)
                .fluentPut("text", new com.alibaba.fastjson.JSONArray().fluentAdd(new JSONObject().fluentPut("txt", text)));
        return java.util.Base64.getEncoder().encodeToString(content.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The server's push of a changed session (title, members, admins, rights), as the core delivers it. */
    void push(PushSessionInfo session) {
        post(() -> callback.OnSessionChanged(session));
    }

    /** The server's pushes for a sent message, delivered as the core delivers them. */
    void push(PushMsgInfo message, PushSessionInfo session) {
        post(() -> {
            callback.OnSessionChanged(session);
            callback.OnNewMessage(message);
        });
    }

    @Override
    public RedirectHttp CreateRedirectHttp(String domain, String url) {
        return new StandInRedirectHttp(GetServerAddr(domain) + url);
    }

    @Override
    public RedirectHttp CreateRedirectHttpWithFullUrl(String full_url) {
        return new StandInRedirectHttp(full_url);
    }

    /** The logged-in account's state while its client is connected. */
    @Override
    public void SetMyState(int value) {
        if (lastAccount.authed) setState(lastAccount.gid, value);
    }

    /** The server's presence of the logged-in accounts; an account that is not logged in is offline. */
    private void setState(long gid, int state) {
        if (state == OFFLINE) presence.remove(gid);
        else presence.put(gid, state);
        if (followed.contains(gid)) raiseStates(java.util.List.of(gid));
    }

    private void raiseStates(java.util.List<Long> gids) {
        ArrayList<UserState> states = new ArrayList<>();
        for (Long gid : gids) states.add(new UserState(gid, presence.getOrDefault(gid, OFFLINE)));
        post(() -> callback.OnUserState(states));
    }

    @Override
    public void FollowUserState(ArrayList<Long> users) {
        followed.addAll(users);
        raiseStates(users);
    }

    @Override
    public void UnfollowUserState(ArrayList<Long> users) {
        followed.removeAll(users);
    }

    /** Users of other enterprises: none of them is logged in to this deployment's server. */
    @Override
    public void FollowRcaUserState(ArrayList<Long> rca_ids) {
        ArrayList<UserState> states = new ArrayList<>();
        for (Long gid : rca_ids) states.add(new UserState(gid, OFFLINE));
        post(() -> callback.OnRcaUserState(states));
    }

    @Override
    public void UnfollowRcaUserState(ArrayList<Long> rca_ids) {
    }

    @Override
    public boolean CheckSignature(String token, String signature) {
        return false;
    }

    /** The core's audio codec can't run here: the stand-in writes the samples as they come (PassThroughCodec). */
    @Override
    public AudioEncoder CreateAudioEncoder(String file_path) {
        return new PassThroughCodec.Encoder(file_path);
    }

    @Override
    public AudioDecoder CreateAudioDecoder(String file_path) {
        return new PassThroughCodec.Decoder(file_path);
    }

    /** Keeps the last account in the app's data directory, as the core keeps it for the next start. */
    @Override
    public void SaveAccountInfo() {
        Properties saved = new Properties();
        saved.setProperty("user", lastAccount.userName);
        saved.setProperty("authed", String.valueOf(lastAccount.authed));
        saved.setProperty("authType", String.valueOf(lastAccount.authType));
        try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(platform.GetRootPath(), ACCOUNT_FILE))) {
            saved.store(out, "the core's last account");
        } catch (IOException e) {
            throw new IllegalStateException("the core could not keep its account", e);
        }
    }

    /** The account that an earlier start kept, if any; a kept login connects again. */
    private void restoreAccount() {
        java.io.File file = new java.io.File(platform.GetRootPath(), ACCOUNT_FILE);
        if (!file.isFile()) return;
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            saved.load(in);
        } catch (IOException e) {
            return;
        }
        if (accounts().getProperty(saved.getProperty("user", "") + ".gid") == null) return;
        lastAccount = account(saved.getProperty("user"));
        lastAccount.authed = Boolean.parseBoolean(saved.getProperty("authed"));
        lastAccount.authType = Integer.parseInt(saved.getProperty("authType", "0"));
        // A kept login connects again at start, as the core does with its stored account.
        if (lastAccount.authed) connected(lastAccount);
    }

    /** The account the core keeps after a login. */
    static final class Account extends AccountInfo {
        final String userName;
        final long gid;
        final int buin;
        boolean authed;
        int authType;
        String chsName, engName = "", email = "", phone = "", mobile = "";
        int gender;

        Account(String userName, long gid, int buin, String chsName) {
            this.userName = userName;
            this.gid = gid;
            this.buin = buin;
            this.chsName = chsName;
        }

        @Override public String GetUserName() { return userName; }
        @Override public boolean IsAuthed() { return authed; }
        @Override public int GetAuthType() { return authType; }
        @Override public String GetServerType() { return ""; }
        @Override public String GetIdentifyToken() { return httpToken == null ? "" : httpToken; }
        @Override public String GetChsName() { return chsName; }
        @Override public String GetEngName() { return engName; }
        @Override public long GetGid() { return gid; }
        @Override public int GetBuin() { return buin; }
        @Override public int GetOrgId() { return buin; }
        @Override public int GetLastBuin() { return buin; }
        @Override public String GetEmail() { return email; }
        @Override public String GetPhone() { return phone; }
        @Override public String GetMobile() { return mobile; }
        @Override public int GetGender() { return gender; }
        @Override public void SetChsName(String chs_name) { chsName = chs_name; }
        @Override public void SetEngName(String eng_name) { engName = eng_name; }
        @Override public void SetEmail(String email) { this.email = email; }
        @Override public void SetPhone(String phone) { this.phone = phone; }
        @Override public void SetMobile(String mobile) { this.mobile = mobile; }
        @Override public void SetGender(int gender) { this.gender = gender; }
        @Override public int GetServerVer() { return 0; }
    }
}
