/*
 * Chooses default avatar drawables and avatar border colours for users and sessions. All drawables
 * are loaded once, in a static block, into a list whose indexes match the heads array, and each
 * getter returns a fixed index from that list. Lookups go through ModelHolder's session and org
 * models. Special sessions map straight to their own head, group sessions pick a head from the
 * members' gender mix, and one-to-one sessions use the other user's gender. Lookup failures end in
 * the none head or a grey border.
 */
package im.xinda.youdu.sdk.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.ModelHolder;

import java.util.ArrayList;
import java.util.List;

import res.Colors;
import res.Drawables;

public class DefaultHeadHelper {

    private static List<Drawable> cache = new ArrayList<>();

    /**
     * The order here is the contract, because getters use raw indexes such as 0 for headMale, 6
     * for headFemale, 12 for headNone and 16 for headApp. Inserting or moving an entry shifts
     * every head returned.
     */
    private static int[] heads = {Drawables.headMale, Drawables.headGroupMaleThree, Drawables.headGroupMale,
            Drawables.headGroupMoreMaleThree, Drawables.headGroupMoreMale, Drawables.headGroupEven, Drawables.headFemale, Drawables.headGroupFemaleThree, Drawables.headGroupFemale, Drawables.headGroupMoreFemaleThree,
            Drawables.headGroupMoreFemale, Drawables.headGroupSpare, Drawables.headNone, Drawables.headBroadcast,
            Drawables.headSystem, Drawables.headAssistant, Drawables.headApp, Drawables.headFileAssistant,
            Drawables.headExmailAssistant, Drawables.headTaskAssistant, Drawables.headMeetingAssistant, Drawables.headSms, Drawables.headSpare};
    public static final int MALE = 0;
    public static final int FAMALE = 1;
    public static final int GROUP = 2;
    public static final String CACHE_KEY = "DefaultHead";

    static {
        // The list is filled once when the class loads, and later reads go by index without
        // locking.
        synchronized (cache) {
            for (int i = 0; i < heads.length; i++) {
                cache.add(RUtilsKt.getDrawable(heads[i]));
            }
        }
    }

    public static Drawable getMine(boolean isMale){
        if(isMale){
            return cache.get(0);
        }else{
            return cache.get(6);
        }
    }

    public static Drawable getNoneHead(){
        return cache.get(12);
    }

    public static Drawable getHead(String id) {
        SessionInfo sessionInfo = ModelHolder.getInstance().getSessionModel().findSessionInfo(id);
        return getHead(sessionInfo);
    }

    /**
     * Four known bundle ids get their own assistant head. Any other id, including null, falls back
     * to the generic app head at index 16.
     */
    public static Drawable getAppHead(String bundleId) {
        if ("sysFileAssistant".equals(bundleId)) {
            return cache.get(17);
        } else if ("sysExmailAssistant".equals(bundleId)) {
            return cache.get(18);
        } else if ("sysTaskAssistant".equals(bundleId)) {
            return cache.get(19);
        } else if ("sysMeetingAssistant".equals(bundleId)) {
            return cache.get(20);
        } else {
            return cache.get(16);
        }
    }

    public static Drawable getHead(long gid) {
        UserInfo userInfo = ModelHolder.getInstance().getOrgModel().findUserInfo(gid);
        // A user not found yet gets the none head, as a deleted user does.
        if (userInfo == null || userInfo.isDeleted()){
            return cache.get(12);
        }
        boolean isMale = (userInfo.getGender() == MALE);
        return getHead(isMale, gid);
    }

    /**
     * gid is not read, so only the gender picks index 0 or index 6.
     */
    public static Drawable getHead(boolean isMale, long gid) {
        int pos = isMale ? 0 : 6;
        return cache.get(pos);
    }

    public static Drawable getHead(SessionInfo sessionInfo) {
        // Any exception, such as a null session or a failed lookup, is logged and answered with
        // the none head.
        try {
            if (sessionInfo.isBroadcast()) {
                return cache.get(13);
            } else if (sessionInfo.isSystem()) {
                return cache.get(14);
            } else if (sessionInfo.isAssistant()) {
                return cache.get(15);
            } else if (sessionInfo.isAppSession()) {
                return cache.get(16);
            } else if (sessionInfo.isSms()) {
                return cache.get(21);
            } else if (sessionInfo.isSession()) {
                List<Long> ids = sessionInfo.getMember();
                List<UserInfo> infos = ModelHolder.getInstance().getOrgModel().findUserInfo(ids);
                // Only found members with MALE gender are counted, and every other member id
                // counts toward famaleCount.
                int maleCount = 0;
                for (int i = 0; i < infos.size(); i++) {
                    if (infos.get(i).getGender() == MALE) {
                        maleCount++;
                    }
                }
                // 三人会话使用前一个头像
                int addPos = 0;
                // For example, three all-male members give 2 + (-1) = 1, which is
                // headGroupMaleThree. Four members with three male hit maleCount > famaleCount and
                // get index 4, headGroupMoreMale.
                if (ids.size() == 3) {
                    addPos = -1;
                }
                int famaleCount = ids.size() - maleCount;
                if (famaleCount == 0) {
                    return cache.get(2 + addPos);
                }
                if (maleCount == 0) {
                    return cache.get(8 + addPos);
                }
                if (maleCount > famaleCount) {
                    return cache.get(4 + addPos);
                }
                // Equal counts always use index 5, headGroupEven, with no three-person shift, and
                // an odd member count can never reach this branch.
                if (maleCount == famaleCount) {
                    return cache.get(5);
                }
                // When females outnumber males the head is index 10, or index 9
                // (headGroupMoreFemaleThree) for three members.
                return cache.get(10 + addPos);
            } else {
                // Any remaining session is treated as one-to-one. A null user here throws and ends
                // in the catch with the none head.
                long gid = sessionInfo.getOtherGid();
                UserInfo userInfo = ModelHolder.getInstance().getOrgModel().findUserInfo(gid);
                if (userInfo.isDeleted()) {
                    return cache.get(12);
                }
                boolean isMale = (userInfo.getGender() == MALE);
                return getHead(isMale, gid);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
            return cache.get(12);
        }

    }

    /**
     * A user who is not found gets the blue tone, because only a found, non-male user gets the
     * pink one. A deleted user is checked first and gets grey.
     */
    public static int getBorderColor(long gid){
        UserInfo userInfo = ModelHolder.getInstance().getOrgModel().findUserInfo(gid);
        if (userInfo != null && userInfo.isDeleted()) {
            return Color.argb(0xff, 0x91, 0x9c, 0xae);
        }
        if(userInfo != null && userInfo.getGender() != MALE) {
            return Color.argb(0xff, 0xd0, 0x95, 0xa2);
        }else{
            return Color.argb(0xff, 0x8a, 0xa6, 0xd6);
        }
    }

    public static int getBorderColor(String sessionId, boolean isHidden){
        try{
            // Hidden avatars, and broadcast, system, assistant and app sessions, all get a fully
            // transparent colour.
            if(isHidden){
                return Color.argb(0x00, 0, 0, 0);
            }
            // An all-digit id is treated as a user gid. Other ids are looked up as sessions:
            // groups use the groupBorder resource, other multi-member sessions get a light blue,
            // and one-to-one sessions get the other user's colour.
            boolean isAllDigital = Utils.isAllDigital(sessionId);
            if(isAllDigital){
                return getBorderColor(Long.parseLong(sessionId));
            }else{
                SessionInfo sessionInfo = ModelHolder.getInstance().getSessionModel().findSessionInfo(sessionId);
                if(sessionInfo.isBroadcast()){
                    return Color.argb(0x00, 0, 0, 0);
                }else if(sessionInfo.isSystem()){
                    return Color.argb(0x00, 0, 0, 0);
                }else if(sessionInfo.isAssistant() || sessionInfo.isAppSession()){
                    return Color.argb(0x00, 0, 0, 0);
                }else{
                    if(sessionInfo.isSession()){
                        if(sessionInfo.isGroup()){
                            return RUtilsKt.getColor(Colors.groupBorder);
                        }
                        return Color.argb(0xff, 0xca, 0xde, 0xf7);
                    }else{
                        return getBorderColor(sessionInfo.getOtherGid());
                    }
                }
            }
        }catch (Exception e){
            // Any exception, such as a missing session, gives the same grey used for deleted
            // users.
            return Color.argb(0xff, 0x91, 0x9c, 0xae);
        }
    }
}
