/*
 * Chooses avatar images and avatar background colours for users, sessions and assistant accounts.
 * The static block loads 23 drawables into avatarDrawables in the order of avatarResIds, and every
 * method returns a member of that list by a fixed position, so a slot number ties each method to
 * one image. User-based choices look the user up through AppSessionManager's org model and branch
 * on deleted state and gender. Session-based choices look at the session's flags, and group
 * avatars are picked from the gender mix of the members. Lookups that throw fall back to slot 12,
 * or to the grey colour for colours.
 */
package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.R;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.AppSessionManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AvatarHelper {
    /**
     * Filled once during class initialization, in the same order as avatarResIds, so list position
     * equals slot number. Reordering or inserting slots would shift every hard-coded get(n) below.
     */
    private static List avatarDrawables = new ArrayList();

    /**
     * Slots 0–4 and 6–10 mirror each other: single, trio, group, trio-mostly and group-mostly. The
     * female image is always the male slot plus 6, which getSessionAvatar and getGenderAvatar rely
     * on.
     */
    private static int[] avatarResIds = new int[23];

    static {
        avatarResIds[0] = R.drawable.avatar_male;
        avatarResIds[1] = R.drawable.avatar_trio_male;
        avatarResIds[2] = R.drawable.avatar_group_male;
        avatarResIds[3] = R.drawable.avatar_trio_mostly_male;
        avatarResIds[4] = R.drawable.avatar_group_mostly_male;
        avatarResIds[5] = R.drawable.avatar_group_mixed;
        avatarResIds[6] = R.drawable.avatar_female;
        avatarResIds[7] = R.drawable.avatar_trio_female;
        avatarResIds[8] = R.drawable.avatar_group_female;
        avatarResIds[9] = R.drawable.avatar_trio_mostly_female;
        avatarResIds[10] = R.drawable.avatar_group_mostly_female;
        avatarResIds[11] = R.drawable.avatar_group_extra;
        avatarResIds[12] = R.drawable.avatar_deleted;
        avatarResIds[13] = R.drawable.avatar_broadcast;
        avatarResIds[14] = R.drawable.avatar_system;
        avatarResIds[15] = R.drawable.avatar_assistant;
        avatarResIds[16] = R.drawable.avatar_app_session;
        avatarResIds[17] = R.drawable.avatar_file_assistant;
        avatarResIds[18] = R.drawable.avatar_exmail_assistant;
        avatarResIds[19] = R.drawable.avatar_task_assistant;
        avatarResIds[20] = R.drawable.avatar_meeting_assistant;
        avatarResIds[21] = R.drawable.avatar_sms;
        avatarResIds[22] = R.drawable.avatar_extra;

        synchronized (avatarDrawables) {
            // Loads all 23 drawables eagerly, so the first call to any method here triggers every
            // resource load through ResourceUtils.
            for (int i = 0; i < avatarResIds.length; ++i)
                avatarDrawables.add(ResourceUtils.getDrawable(avatarResIds[i]));
        }
    }


    //筛选avatarDrawables中的合适头像图片
    public static Drawable getAssistantAvatar(String gid) {
        // The comparisons are exact and case-sensitive. A null or unmatched gid falls through to
        // slot 16, the same image getSessionAvatar uses for app sessions.
        if ("sysFileAssistant".equals(gid)) {
            return (Drawable) avatarDrawables.get(17);
        } else if ("sysExmailAssistant".equals(gid)) {
            return (Drawable) avatarDrawables.get(18);
        } else if ("sysTaskAssistant".equals(gid)) {
            return (Drawable) avatarDrawables.get(19);
        } else if ("sysMeetingAssistant".equals(gid)) {
            return (Drawable) avatarDrawables.get(20);
        } else {
            return (Drawable) avatarDrawables.get(16);
        }
    }

    //显示用户头像背景色
    public static int getUserColor(long uid) {
        // findUserInfo may return null; the branches below handle that.
        UserInfo userInfo = AppSessionManager.getAccountModel().getOrgModel().findUserInfo(uid);
        // Deleted is tested first, so a deleted user gets the grey colour whatever the gender. An
        // unknown user gets the same colour as gender 0.
        if (userInfo != null && userInfo.isDeleted())
            return Color.argb(255, 145, 156, 174);
        else if (userInfo == null || userInfo.getGender() == 0)
            return Color.argb(255, 138, 166, 214);
        else
            return Color.argb(255, 208, 149, 162);
    }

    /**
     * The try covers every lookup, so any exception (for example a null session from
     * findSessionInfo) yields the grey colour also used for deleted users. When noGroupFlag is
     * true, the colour is alpha 0, which is fully transparent.
     */
    public static int getSessionColor(String sessionId, boolean noGroupFlag) {
        int color;
        try {
            if (noGroupFlag) {
                color = Color.argb(0, 0, 0, 0);
            } else if (DisplayUtils.isNumeric(sessionId)) {
                color = getUserColor(Long.parseLong(sessionId));
            } else {
                SessionInfo sessionInfo = AppSessionManager.getAccountModel().getSessionModel().findSessionInfo(sessionId);
                // Broadcast, system, assistant and app sessions all get the alpha-0 colour. These
                // checks come before isSession, so they win when flags overlap.
                if (sessionInfo.isBroadcast() || sessionInfo.isSystem()) {
                    color = Color.argb(0, 0, 0, 0);
                } else if (sessionInfo.isAssistant() || sessionInfo.isAppSession()) {
                    color = Color.argb(0, 0, 0, 0);
                } else if (sessionInfo.isSession()) {
                    if (sessionInfo.isGroup())
                        color = ResourceUtils.getColor(R.color.groupAvatarBackground);
                    else
                        color = Color.argb(255, 202, 222, 247);
                } else {
                    // Any session not matched above is coloured by its other participant, through
                    // the same deleted/gender rules as getUserColor.
                    color = getUserColor(sessionInfo.getOtherGid());
                }
            }
        } catch (Exception e) {
            color = Color.argb(255, 145, 156, 174);
        }
        return color;
    }

    //显示用户头像背景图片
    public static Drawable getUserAvatar(long uid) {
        // Unlike getUserColor, an unknown user here gets the deleted image rather than the
        // gender-0 one.
        UserInfo userInfo = AppSessionManager.getAccountModel().getOrgModel().findUserInfo(uid);
        // Unknown and deleted users get slot 12 whatever their gender.
        if (userInfo == null || userInfo.isDeleted())
            return (Drawable) avatarDrawables.get(12);
        return getGenderAvatar(userInfo.getGender() == 0, uid);
    }

    /**
     * The flag tests run in order and the first match wins. Any exception, such as a null session
     * or a null user in the one-to-one branch, is logged, and the method returns slot 12.
     */
    public static Drawable getSessionAvatar(SessionInfo session) {
        Drawable avatar;
        try {
            if (session.isBroadcast())
                avatar = (Drawable) avatarDrawables.get(13);
            else if (session.isSystem())
                avatar = (Drawable) avatarDrawables.get(14);
            else if (session.isAssistant())
                avatar = (Drawable) avatarDrawables.get(15);
            else if (session.isAppSession())
                avatar = (Drawable) avatarDrawables.get(16);
            else if (session.isSms())
                avatar = (Drawable) avatarDrawables.get(21);
            else if (session.isSession()) {
                // numberOfMen counts entries of the returned list with gender 0. numberOfWomen is
                // then gids.size() minus that count, so members missing from the returned list are
                // counted as women.
                List gids = session.getMember();
                List userInfo = AppSessionManager.getAccountModel().getOrgModel().findUserInfo(gids);
                int numberOfMen = 0;
                for (int i = 0; i < userInfo.size(); ++i) {
                    if (((UserInfo) userInfo.get(i)).getGender() == 0)
                        ++numberOfMen;
                }
                // groups of three use the image one slot lower
                int j = gids.size() == 3 ? 1 : 0;
                // Example: 3 members, 2 men → baseIndex -1, women 1, men > women → slot 3.
                // Example: 5 members, 1 man → baseIndex 0, women 4 → slot 10.
                int baseIndex = -j;
                int numberOfWomen = gids.size() - numberOfMen;
                if (numberOfWomen == 0)
                    return (Drawable) avatarDrawables.get(baseIndex + 2);
                if (numberOfMen == 0)
                    return (Drawable) avatarDrawables.get(baseIndex + 8);
                if (numberOfMen > numberOfWomen)
                    return (Drawable) avatarDrawables.get(baseIndex + 4);
                // The even split uses fixed slot 5 with no trio shift; an odd member count can
                // never reach it.
                if (numberOfMen == numberOfWomen)
                    return (Drawable) avatarDrawables.get(5);
                return (Drawable) avatarDrawables.get(baseIndex + 10);
            } else {
                // One-to-one case: the avatar follows the other participant. A null lookup throws
                // here and ends in the catch with slot 12.
                long gid = session.getOtherGid();
                UserInfo userInfo = AppSessionManager.getAccountModel().getOrgModel().findUserInfo(gid);
                if (userInfo.isDeleted())
                    return (Drawable) avatarDrawables.get(12);
                return getGenderAvatar(userInfo.getGender() == 0, gid);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
            avatar = (Drawable) avatarDrawables.get(12);
        }
        return avatar;
    }

    /**
     * A null session from the lookup makes getSessionAvatar throw internally, so the result is
     * slot 12.
     */
    public static Drawable getSessionAvatarById(String sessionId) {
        SessionInfo session = AppSessionManager.getAccountModel().getSessionModel().findSessionInfo(sessionId);
        return getSessionAvatar(session);
    }

    /**
     * Slot 0 when male is true, slot 6 otherwise; the index does not depend on uid.
     */
    public static Drawable getGenderAvatar(boolean male, long uid) {
        int baseIndex = male ? 0 : 6;
        return (Drawable) avatarDrawables.get(baseIndex);
    }

    public static Drawable getDefaultAvatar() {
        // The same slot is used for deleted and unknown users and for failed session lookups.
        return (Drawable) avatarDrawables.get(12);
    }
}
