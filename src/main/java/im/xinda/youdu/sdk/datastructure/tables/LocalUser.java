/*
 * A user record stored in t_local_user. It extends UserInfo with a positionInfo column. The copy
 * constructor takes UserInfo fields one by one and stores getDisplayPosition as positionInfo. Any
 * UserInfo field it doesn't copy keeps its default value in the new object.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;

@Table(name = "t_local_user")
public class LocalUser extends UserInfo {

    @Column(column = "positionInfo")
    private String positionInfo;

    /**
     * Leaves every field at its default, positionInfo included.
     */
    public LocalUser() {
    }

    public String getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(String positionInfo) {
        this.positionInfo = positionInfo;
    }

    /**
     * Copying is field by field, so a field added to UserInfo must also be added here to be
     * carried over.
     */
    public LocalUser(UserInfo userInfo) {
        this.setAccount(userInfo.getAccount());
        this.setPositionInfo(userInfo.getDisplayPosition());
        this.setChsName(userInfo.getChsName());
        this.setCustomAttr(userInfo.getCustomAttr());
        this.setCustomAttrFields(userInfo.getCustomAttrFields());
        this.setDeleted(userInfo.isDeleted());
        this.setLeave(userInfo.isLeave());
        this.setEmail(userInfo.getEmail());
        this.setEngName(userInfo.getEngName());
        this.setFake(userInfo.isFake());
        this.setGender(userInfo.getGender());
        this.setGid(userInfo.getGid());
        this.setMobile(userInfo.getMobile());
        this.setPhone(userInfo.getPhone());
        this.setShortCode(userInfo.getShortCode());
    }
}
