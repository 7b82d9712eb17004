/*
 * Maps numeric user presence codes to localized labels and to a coarse three-way type, using a
 * static table that is built from string resources when the class loads. getUserStateString
 * indexes the table directly, while getUserStateType classifies a code with thresholds tied to
 * that table's order. initStaticString builds the table and can rebuild it. The abstract members
 * declare how a subclass tracks and subscribes to the state of users.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.UserState;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.Signable;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class YDStateModel {
    public static final String kStateUserInfoNotification = "kStateUserInfoNotification";
    public static final String kStateDeptInfoNotification = "kStateDeptInfoNotification";
    /**
     * Shared by both static lookups, with the state code as its index; initStaticString fills it,
     * and the static block runs initStaticString at class load.
     */
    static String[] strUserStates;

    static public String OFFLINE; // 离线
    static public String PC_ONLINE;
    static public String WEB_ONLINE;
    static public String RTX_ONLINE;
    static public String MOBILE_ONLINE;
    static public String WX_ONLINE;
    static public String PC_OFFLINE;
    static public String RTX_OFFLINE;
    static public String MAC_ONLINE;
    static public String MAC_OFFLINE;
    static public String IPAD_ONLINE;

    static {
        initStaticString();
    }

    YDStateModel() {}

    static public String getUserStateString(int state) {
        // Codes 0 to 12 index the 13-entry table, and any other code, such as 13 or -1, returns an
        // empty string. For example, 5 returns the MOBILE_ONLINE label, the same as 4.
        if (state >= 0 && state < strUserStates.length) {
            ;
        } else {
            return "";
        }
        return strUserStates[state];
    }

    static public int getUserStateType(int state) {
        // Code 0 (OFFLINE) and codes of 13 or higher give 0.
        if (state >= strUserStates.length || state == 0) {
            return 0;
        }
        // Codes up to 6, plus codes 9, 11 and 12, count as online and return 2. Other codes inside the table
        // return 1. For example, 9 (MAC_ONLINE) gives 2, while 7 (PC_OFFLINE) and 10 (MAC_OFFLINE)
        // give 1. These thresholds depend on the table order in initStaticString.
        if (state <= 6 || state == 9 || state == 11 || state == 12) {
            return 2; // 在线
        }
        return 1;
    }

    /**
     * Public, so calling it again reloads each label from resources and replaces the whole table;
     * anyone still holding the old array keeps the old labels.
     */
    public static void initStaticString() {
        OFFLINE = ResourceUtils.getFormattedString(R.string.OFFLINE);
        PC_ONLINE = ResourceUtils.getFormattedString(R.string.PC_ONLINE);
        WEB_ONLINE = ResourceUtils.getFormattedString(R.string.WEB_ONLINE);
        RTX_ONLINE = ResourceUtils.getFormattedString(R.string.RTX_ONLINE);
        MOBILE_ONLINE = ResourceUtils.getFormattedString(R.string.MOBILE_ONLINE);
        WX_ONLINE = ResourceUtils.getFormattedString(R.string.WX_ONLINE);
        PC_OFFLINE = ResourceUtils.getFormattedString(R.string.PC_OFFLINE);
        RTX_OFFLINE = ResourceUtils.getFormattedString(R.string.RTX_OFFLINE);
        MAC_ONLINE = ResourceUtils.getFormattedString(R.string.MAC_ONLINE);
        MAC_OFFLINE = ResourceUtils.getFormattedString(R.string.MAC_OFFLINE);
        IPAD_ONLINE = ResourceUtils.getFormattedString(R.string.IPAD_ONLINE);

        // The array order is the code mapping: 4 and 5 share MOBILE_ONLINE and 11 and 12 share
        // IPAD_ONLINE, giving 13 slots for 11 labels. Reordering it shifts every code and changes
        // what getUserStateType returns.
        strUserStates = new String[] {
                OFFLINE, PC_ONLINE, WEB_ONLINE, RTX_ONLINE,
                MOBILE_ONLINE, MOBILE_ONLINE, WX_ONLINE,
                PC_OFFLINE, RTX_OFFLINE,
                MAC_ONLINE, MAC_OFFLINE,
                IPAD_ONLINE, IPAD_ONLINE
        };
        }

    public abstract void onUserState(ArrayList<UserState> states, boolean need_save);
    public abstract void onLoginSuccess();
    public abstract String getUserSate(long userid);
    public abstract int getStateIndex(long userid);
    /**
     * Overloads the static getUserStateType(int) by parameter type only: an int argument selects
     * the static table check, while a long selects this instance method.
     */
    public abstract int getUserStateType(long userid);

    /**
     * Paired with unsignUserListStateForActivity below through the same signID.
     */
    public abstract void signUserListStateForActivity(String signID,
                                                      List<Long> userIDs, TaskCallback<Boolean> cb);
    public abstract void signUsersState(List<? extends Signable> list);
    public abstract void unsignUserListStateForActivity(String signID);
    public abstract void clearRcaState();
    public abstract void resignRcaUser();
    public abstract String getMyState();
    public abstract boolean stateSort();
}
