/*
 * Stores two boolean flags, one for messages and one for sessions, in the private "share_session"
 * preferences file; both read as false until they are set.
 */
package im.xinda.youdu.sdk.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import im.xinda.youdu.sdk.impl.YDApiClient;

/**
 * 记录是否加载过session
 */
public class SessionPresenter {

    private static final String SESSION_SHARE = "share_session";
    private static final String LOAD_MSG = "msg";
    private static final String LOAD_SESSION = "session";

    public static boolean isLoadLastMsg() {
        // The read is synchronous and returns false when the key was never written.
        boolean isLoadMsg = YDApiClient.INSTANCE.getContext().getSharedPreferences(SESSION_SHARE, Context.MODE_PRIVATE).getBoolean(LOAD_MSG, false);
        return isLoadMsg;
    }

    public static boolean isLoadSession() {
        boolean isLoadSession = YDApiClient.INSTANCE.getContext().getSharedPreferences(SESSION_SHARE, Context.MODE_PRIVATE).getBoolean(LOAD_SESSION, false);
        return isLoadSession;
    }

    /**
     * Writes its argument under the message key that isLoadLastMsg reads.
     */
    public static void setIsLoadMsg(boolean isLoadSession) {
        SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences(SESSION_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LOAD_MSG, isLoadSession);
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following read sees the new value immediately.
        editor.apply();
    }

    public static void setIsLoadSession(boolean isLoadSession) {
        SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences(SESSION_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LOAD_SESSION, isLoadSession);
        editor.apply();
    }

}
