/*
 * Holds one member of a people list (id, name, job, head, enterprise name and rank flags) and
 * defines the order in which members are shown. compareTo puts an initiator first, then admins
 * ahead of non-admins. Within the same group it defers to compareStateAndName, which ranks by
 * UIModel.compareForUserStateType on the two gids and then by pinyin. Pinyin is only set through
 * setPinyin, so it has to be set before a list is sorted.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.Signable;

public class UIPeopleInfo implements Comparable, Signable {

    private long gid;
    private String name;
    private String job;
    private String head;
    private boolean isInitiator;
    private boolean admin;
    private String pinyin;
    private boolean isMale;
    private String entName;

    public UIPeopleInfo() {
    }

    public UIPeopleInfo(long gid, String name, String head, String job, boolean male, String entName) {
        this.gid = gid;
        this.name = name;
        this.job = job;
        this.head = head;
        this.isMale = male;
        this.entName = entName;
    }

    @Override
    public int compareTo(Object another) {

        // Because of this cast, comparing with an object of any other type throws
        // ClassCastException.
        UIPeopleInfo uiPeopleInfo = (UIPeopleInfo) another;
        // For example, if another is the initiator, this sorts after it (1); if only this is the
        // initiator, it sorts before it (-1).
        if (uiPeopleInfo.isInitiator()) {
            return 1;
        }
        if (this.isInitiator()) {
            return -1;
        }
        // Two admins here, or two non-admins at the end, fall through to the same
        // state-then-pinyin ordering.
        if (uiPeopleInfo.isAdmin() && this.isAdmin()) {
            return this.compareStateAndName(uiPeopleInfo);
        }
        if (uiPeopleInfo.isAdmin() && !this.isAdmin()) {
            return 1;
        }
        if (!uiPeopleInfo.isAdmin() && this.isAdmin()) {
            return -1;
        }
        return compareStateAndName(uiPeopleInfo);
    }

    private int compareStateAndName(UIPeopleInfo uiPeopleInfo) {
        // A non-zero state comparison decides the order; only an equal state falls back to plain
        // pinyin string order.
        int result = UIModel.compareForUserStateType(gid, uiPeopleInfo.getGid());

        if (result != 0) {
            return result;
        }
        return this.pinyin.compareTo(uiPeopleInfo.getPinyin());
    }

    public String getEntName() {
        return entName;
    }

    /**
     * Implements Signable by exposing the same gid as getGid.
     */
    @Override
    public long getUserGid() {
        return gid;
    }

    public long getGid() {
        return gid;
    }

    public String getHead() {
        return head;
    }

    public String getJob() {
        return job;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isInitiator() {
        return isInitiator;
    }

    public boolean isMale() {
        return isMale;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setInitiator(boolean initiator) {
        isInitiator = initiator;
    }

    public void setIsMale(boolean isMale) {
        this.isMale = isMale;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
