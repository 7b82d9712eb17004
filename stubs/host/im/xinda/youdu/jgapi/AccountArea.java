// Host side, part of the core's stand-in (see StandInHttp): the area of the account (passwords, devices, QR-code login).
// It answers from the deployment's data (StandInApi.deployment()) and keeps what the jobs change in
// memory for the process: a changed password is kept as the digest that the program sends (the MD5
// hex of the text, its "std" form), and the next login is checked against it.
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

final class AccountArea {
    /** Status code of the reply when the old password does not match the account's. */
    static final int WRONG_OLD_PASSWORD = 12;

    /** Changed passwords for the process: user name to the std digest of the new password. */
    private static final Map<String, String> changed = new ConcurrentHashMap<>();

    private AccountArea() {
    }

    /** Registers this area's paths with StandInHttp.register. */
    static void register() {
        StandInHttp.register("/v3/api/jgorg/authinfo.update", (http, req) -> {
            String user = StandInApi.userName(req.getLongValue("gid"));
            if (user == null || req.getLongValue("gid") != http.gid) return new StandInHttp.Resp(StandInApi.WRONG_USER_OR_PASSWORD, "no such account");
            String old = changed.containsKey(user) ? changed.get(user) : std(StandInApi.accounts().getProperty(user + ".password"));
            if (!old.equalsIgnoreCase(req.getString("oldStdPwd"))) return new StandInHttp.Resp(WRONG_OLD_PASSWORD, "the old password is wrong");
            changed.put(user, req.getString("newStdPwd").toLowerCase());
            return StandInHttp.ok(new JSONObject());
        });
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
