// Host side, part of the core's stand-in (see StandInHttp): the area of the account (passwords, devices, QR-code login).
// It answers from the deployment's data (StandInApi.deployment()) and keeps what the jobs change in
// its store (KeptState keeps it between starts): a changed or reset password is kept as the digest that the program sends
// for a change (the MD5 hex of the text, its "std" form), and the next login is checked against it.
// A forgotten password is reset with the code that the deployment sends (sms.code) to the
// account's mobile number or email, where the deployment allows it (forgotpwd.enable).
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Base64;
import java.util.Map;

final class AccountArea {
    /** Status code of the reply when the old password does not match the account's. */
    static final int WRONG_OLD_PASSWORD = 1043;
    /** Status code of the reply when the gid is not the logged-in account's. */
    static final int NOT_PERMITTED = 1044;

    /** Changed passwords: user name to the std digest of the new password. */
    static final Map<String, String> changed = new ConcurrentHashMap<>();

    private AccountArea() {
    }

    /** Registers this area's paths with StandInHttp.register. */
    static void register() {
        StandInHttp.register("/v3/api/jgorg/authinfo.update", (http, req) -> {
            String user = StandInApi.userName(req.getLongValue("gid"));
            if (user == null || req.getLongValue("gid") != http.gid) return new StandInHttp.Resp(NOT_PERMITTED, "not the account's own password");
            String old = changed.containsKey(user) ? changed.get(user) : std(StandInApi.accounts().getProperty(user + ".password"));
            if (!old.equalsIgnoreCase(req.getString("oldStdPwd"))) return new StandInHttp.Resp(WRONG_OLD_PASSWORD, "the old password is wrong");
            changed.put(user, req.getString("newStdPwd").toLowerCase());
            return StandInHttp.ok(new JSONObject());
        });
        StandInHttp.register("/v3/api/jginfo/get.forgotpwd.switch", (http, req) ->
                StandInHttp.ok(new JSONObject().fluentPut("enable", Boolean.parseBoolean(StandInApi.deployment().getProperty("forgotpwd.enable")))));
        StandInHttp.register("/v3/api/jginfo/forgotpwd.code.send", (http, req) ->
                StandInApi.accountsOf(req.getString("findStr"), 0).isEmpty()
                        ? new StandInHttp.Resp(StandInApi.NO_ACCOUNT, "no account has this mobile number or email")
                        : StandInHttp.ok(new JSONObject()));
        StandInHttp.register("/v3/api/jginfo/forgotpwd.code.check", (http, req) -> codeChecked(req)
                ? StandInHttp.ok(new JSONObject().fluentPut("pwdStrength", 0))
                : new StandInHttp.Resp(StandInApi.WRONG_CODE, "wrong verification code"));
        StandInHttp.register("/v3/api/jginfo/forgotpwd.reset", (http, req) -> {
            if (!codeChecked(req)) return new StandInHttp.Resp(StandInApi.WRONG_CODE, "wrong verification code");
            for (StandInApi.Account account : StandInApi.accountsOf(req.getString("findStr"), req.getIntValue("buin"))) {
                if (account.userName.equals(req.getString("account")) && account.gid == req.getLongValue("gid")) {
                    // The program sends Base64 of the password with its last four characters moved to the front.
                    String sent = req.getString("pwd");
                    String base64 = sent.substring(4) + sent.substring(0, 4);
                    changed.put(account.userName, std(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8)));
                    return StandInHttp.ok(new JSONObject());
                }
            }
            return new StandInHttp.Resp(StandInApi.NO_ACCOUNT, "no such account for this mobile number or email");
        });
    }

    /** Whether the request's code is the one sent to an account's mobile number or email (findStr). */
    private static boolean codeChecked(JSONObject req) {
        return !StandInApi.accountsOf(req.getString("findStr"), 0).isEmpty() && StandInApi.sentCode().equals(req.getString("code"));
    }

    /** Whether pwd is the account's password: the changed one if any, else the accounts file's. */
    static boolean passwordMatches(String user, String pwd) {
        if (changed.containsKey(user)) return changed.get(user).equals(std(pwd));
        String password = StandInApi.accounts().getProperty(user + ".password");
        return password != null && password.equals(pwd);
    }

    /** The std digest of a password as the program sends it: MD5 of the UTF-8 text, lower-case hex. */
    static String std(String password) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
