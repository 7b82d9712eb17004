package app.data;

import im.xinda.youdu.sdk.utils.FileCache;

/**
 * The account's saved login state: state, step and whether it logs in by itself. Kept in the
 * account's preference store.
 */
public class LoginPreferences {
    private final FileCache store;

    LoginPreferences(FileCache store) {
        this.store = store;
    }

    public void setLoginState(int state) {
        store.putString("kLoginState", String.valueOf(state));
    }

    public void setLoginStep(int step) {
        store.putString("kLoginStep", String.valueOf(step));
    }

    public void setAutoLogin(int autoLogin) {
        store.putString("kAutoLogin", String.valueOf(autoLogin));
    }
}
