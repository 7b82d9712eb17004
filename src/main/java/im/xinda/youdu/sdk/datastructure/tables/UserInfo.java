/*
 * Maps one user row of table t_user to a Java object, with transient fields holding in-memory data
 * that is never stored. createByDbModel builds an instance from a query row, and cover copies the
 * stored fields from a newer copy of the same user. Department and position text are built lazily:
 * the first call that needs them loads the user's department memberships from the org model
 * through YDApiClient and caches them in orgDeptUserInfos, and later calls reuse that list. The
 * entity id is derived from the gid itself.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import com.alibaba.fastjson.JSONArray;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.NoAutoIncrement;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Transient;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "t_user")
public class UserInfo implements Serializable {

    /**
     * Primary key supplied by the caller; it also encodes the entity id (see getEntId).
     */
    @Id(column = "gid")
    @NoAutoIncrement
    private long gid;
    @Column(column = "account")
    private String account;
    @Column(column = "chsName")
    private String chsName;
    @Column(column = "engName")
    private String engName;
    @Column(column = "gender")
    private int gender;
    @Column(column = "mobile")
    private String mobile;
    @Column(column = "email")
    private String email;
    @Column(column = "phone")
    private String phone;
    @Column(column = "deleted")
    private boolean deleted;
    @Column(column = "shortCode")
    private String shortCode;
    /**
     * Department memberships, filled by addOrgDeptUserInfo, setOrgDeptUserInfos or lazily by
     * initOrgDeptUserInfo; not persisted.
     */
    @Transient
    private List<OrgDeptUserInfo> orgDeptUserInfos;
    @Column(column = "leave")
    private boolean leave;

    @Transient
    private String customAttr;

    @Transient
    private JSONArray customAttrFields;

    @Transient
    private boolean isFake;

    /**
     * Values expected in the gender field; a row without a gender column leaves gender at 0, which
     * reads as MALE.
     */
    public final static int MALE = 0;
    public final static int FEMALE = 1;

    /**
     * Columns that are empty in the row are handled in two ways: text columns other than account
     * become "", while gid, account, gender, deleted and leave keep their defaults (0, null,
     * false).
     */
    public static UserInfo createByDbModel(DbModel dbModel) {

        UserInfo userInfo = new UserInfo();

        if (!dbModel.isEmpty("gid")) {
            userInfo.setGid(dbModel.getLong("gid"));
        }
        if (!dbModel.isEmpty("account")) {
            userInfo.setAccount(dbModel.getString("account"));
        }
        if (!dbModel.isEmpty("chsName")) {
            userInfo.setChsName(dbModel.getString("chsName"));
        } else {
            userInfo.setChsName("");
        }
        if (!dbModel.isEmpty("engName")) {
            userInfo.setEngName(dbModel.getString("engName"));
        } else {
            userInfo.setEngName("");
        }
        if (!dbModel.isEmpty("gender")) {
            userInfo.setGender(dbModel.getInt("gender"));
        }
        if (!dbModel.isEmpty("mobile")) {
            userInfo.setMobile(dbModel.getString("mobile"));
        } else {
            userInfo.setMobile("");
        }
        if (!dbModel.isEmpty("email")) {
            userInfo.setEmail(dbModel.getString("email"));
        } else {
            userInfo.setEmail("");
        }
        if (!dbModel.isEmpty("phone")) {
            userInfo.setPhone(dbModel.getString("phone"));
        } else {
            userInfo.setPhone("");
        }
        if (!dbModel.isEmpty("deleted")) {
            userInfo.setDeleted(dbModel.getBoolean("deleted"));
        }
        if (!dbModel.isEmpty("leave")) {
            userInfo.setLeave(dbModel.getBoolean("leave"));
        }
        if (!dbModel.isEmpty("shortCode")) {
            userInfo.setShortCode(dbModel.getString("shortCode"));
        } else {
            userInfo.setShortCode("");
        }
        return userInfo;
    }

    /**
     * Joins the trimmed names of every department the user belongs to in entId, in list order,
     * with a separator between names. Departments that are not found, or whose names are null or
     * blank, are skipped, so a user with no memberships gets "".
     */
    private String getDefaultDepartment(int entId) {
        initOrgDeptUserInfo();
        List<OrgDeptUserInfo> deptUserInfos = getOrgDeptUserInfos();
        if (deptUserInfos == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < deptUserInfos.size(); i++) {
            OrgDeptUserInfo deptUserInfo = deptUserInfos.get(i);
            // Each membership is resolved within the given entId, so a department id missing from
            // that entity contributes nothing.
            OrgDeptInfo orgDeptInfo = YDApiClient.INSTANCE.getModelManager().getOrgModel().getDeptById(entId, deptUserInfo.getDeptId());
            if (orgDeptInfo != null && orgDeptInfo.getDeptName() != null) {
                String deptName = orgDeptInfo.getDeptName().trim();
                if (StringUtils.isEmptyOrNull(deptName)) {
                    continue;
                }
                // The separator goes only between names, so "Sales" and "Support" become "Sales",
                // separator, "Support", with none at either end.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\u3001");
                }
                stringBuilder.append(deptName);
            }
        }
        return stringBuilder.toString();
    }

    private List<OrgDeptUserInfo> getDeptUsers() {
        return YDApiClient.INSTANCE.getModelManager().getOrgModel().getOrgDeptUserInfosByGid(getGid());
    }

    /**
     * Treats the billions part of the gid as the entity id. Division is in double and the cast
     * truncates, so gid 2000000123 gives 2 and any gid below 1000000000 gives 0.
     */
    public static int getEntId(long gid) {
        return (int) (gid / 1E09);
    }

    /**
     * Loads memberships only while the cached list is null or empty, so a non-empty list set
     * earlier is never replaced.
     */
    private void initOrgDeptUserInfo() {
        List<OrgDeptUserInfo> deptUserInfos = getOrgDeptUserInfos();
        if (deptUserInfos == null || deptUserInfos.isEmpty()) {
            try {
                List<OrgDeptUserInfo> userInfos = getDeptUsers();
                // An empty result leaves the field untouched, so the lookup is repeated on the
                // next call.
                if (userInfos.isEmpty()) {
                    return;
                }
                setOrgDeptUserInfos(userInfos);
            } catch (Exception e) {
                Logger.error(e);
                return;
            }
        }
    }

    public void addOrgDeptUserInfo(OrgDeptUserInfo orgDeptUserInfo) {
        if (orgDeptUserInfos == null) {
            orgDeptUserInfos = new ArrayList<>();
        }
        orgDeptUserInfos.add(orgDeptUserInfo);
    }

    /**
     * Copies only the persisted columns and does nothing when the gids differ. Transient data
     * (memberships, custom attributes, fake flag) is kept from this object.
     */
    public void cover(UserInfo another) {
        if (gid != another.getGid()) {
            return;
        }
        this.account = another.getAccount();
        this.chsName = another.getChsName();
        this.engName = another.getEngName();
        this.gender = another.getGender();
        this.mobile = another.getMobile();
        this.email = another.getEmail();
        this.phone = another.getPhone();
        this.deleted = another.isDeleted();
        this.shortCode = another.getShortCode();
        this.leave = another.isLeave();
    }

    public String getAccount() {
        return account;
    }

    public String getChsName() {
        return chsName;
    }

    public String getCustomAttr() {
        return customAttr;
    }

    public JSONArray getCustomAttrFields() {
        return customAttrFields;
    }

    /**
     * Only the first deptIds value is used. With no value, or 0, the result lists all of the
     * user's departments; otherwise it is that one department's name, or "" if it is not found.
     */
    public String getDisplayDepartment(int entId, long... deptIds) {
        long deptId = 0;
        if (deptIds.length > 0) {
            deptId = deptIds[0];
        }
        if (deptId == 0) {
            return getDefaultDepartment(entId);
        }
        OrgDeptInfo deptById = YDApiClient.INSTANCE.getModelManager().getOrgModel().getDeptById(entId, deptId);
        if (deptById == null) {
            return "";
        }
        return deptById.getDeptName();
    }

    /**
     * Returns the non-blank trimmed position with the highest posWeight. The comparison is strict,
     * so the first of equal weights wins: weights 5 "Manager", 5 "Lead", 2 "Staff" give "Manager".
     * Weights below 0 never beat the start value of -1.
     */
    public String getDisplayPosition() {
        initOrgDeptUserInfo();
        List<OrgDeptUserInfo> deptUserInfos = getOrgDeptUserInfos();
        if (deptUserInfos == null) {
            return "";
        }
        int maxWeight = -1;
        String maxPos = "";
        for (OrgDeptUserInfo deptUserInfo : deptUserInfos) {
            if (deptUserInfo.getPosition() == null) {
                continue;
            }
            String pos = deptUserInfo.getPosition().trim();
            if (StringUtils.isEmptyOrNull(pos)) {
                continue;
            }
            if (deptUserInfo.getPosWeight() > maxWeight) {
                maxWeight = deptUserInfo.getPosWeight();
                maxPos = pos;
            }
        }
        return maxPos;
    }

    /**
     * A deptId of 0 falls back to the highest-weighted position. Otherwise every position the user
     * holds in that department is joined with a separator.
     */
    public String getDisplayPosition(long deptId) {
        if (deptId == 0) {
            return getDisplayPosition();
        }
        initOrgDeptUserInfo();
        List<OrgDeptUserInfo> deptUserInfos = getOrgDeptUserInfos();
        if (deptUserInfos == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < deptUserInfos.size(); i++) {
            OrgDeptUserInfo deptUserInfo = deptUserInfos.get(i);
            // Only null or zero-length positions are skipped here; text is appended untrimmed.
            if (deptUserInfo.getPosition() == null || deptUserInfo.getPosition().isEmpty()) {
                continue;
            }
            if (deptUserInfo.getDeptId() == deptId) {
                if (builder.length() > 0) {
                    builder.append("\u3001");
                }
                builder.append(deptUserInfo.getPosition());
            }
        }
        return builder.toString();
    }

    public String getEmail() {
        return email;
    }

    public String getEngName() {
        return engName;
    }

    /**
     * Same split as getEntId(long) applied to this user's gid.
     */
    public int getEntId() {
        return getEntId(gid);
    }

    public int getGender() {
        return gender;
    }

    public long getGid() {
        return gid;
    }

    public String getMobile() {
        return mobile;
    }

    public List<OrgDeptUserInfo> getOrgDeptUserInfos() {
        return orgDeptUserInfos;
    }

    public String getPhone() {
        return phone;
    }

    public String getShortCode() {
        return shortCode;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isFake() {
        return isFake;
    }

    public boolean isLeave() {
        return leave;
    }

    public boolean isOtherEnt() {
        return isOtherEnt(gid);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setChsName(String chsName) {
        this.chsName = chsName;
    }

    public void setCustomAttr(String customAttr) {
        this.customAttr = customAttr;
    }

    public void setCustomAttrFields(JSONArray customAttrFields) {
        this.customAttrFields = customAttrFields;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEngName(String engName) {
        // Null becomes "", matching the default that createByDbModel applies to an empty engName
        // column.
        if (engName == null) {
            engName = "";
        }

        this.engName = engName;
    }

    public void setFake(boolean isFake) {
        this.isFake = isFake;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setLeave(boolean leave) {
        this.leave = leave;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrgDeptUserInfos(List<OrgDeptUserInfo> orgDeptUserInfos) {
        this.orgDeptUserInfos = orgDeptUserInfos;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    /**
     * True for any gid whose entity part is not 0, for example 1500000042 (entity 1); gids below
     * 1000000000 count as the local entity.
     */
    public static boolean isOtherEnt(long gid) {
        return getEntId(gid) != 0;
    }
}
