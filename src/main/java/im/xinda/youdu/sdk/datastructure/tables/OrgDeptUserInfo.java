/*
 * Holds one record of gid, deptId, deptName, position, posWeight and sortId, built by
 * createByDbModel from a DbModel. The class carries no table annotations.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;

import java.io.Serializable;

public class OrgDeptUserInfo implements Serializable {

    private long gid;
    private long deptId;
    private String deptName;
    private int posWeight;
    private String position;
    private int sortId;

    /**
     * Copies gid, deptId, position, posWeight and sortId when the model has them. deptName is not
     * read here and stays null until setDeptName is called.
     */
    public static OrgDeptUserInfo createByDbModel(DbModel dbModel) {
        OrgDeptUserInfo deptUser = new OrgDeptUserInfo();

        if (!dbModel.isEmpty("gid")) {
            deptUser.setGid(dbModel.getLong("gid"));
        }
        if (!dbModel.isEmpty("deptId")) {
            deptUser.setDeptId(dbModel.getLong("deptId"));
        }
        if (!dbModel.isEmpty("position")) {
            deptUser.setPosition(dbModel.getString("position"));
        }
        if (!dbModel.isEmpty("posWeight")) {
            deptUser.setPosWeight(dbModel.getInt("posWeight"));
        }
        if (!dbModel.isEmpty("sortId")) {
            deptUser.setSortId(dbModel.getInt("sortId"));
        }
        return deptUser;
    }

    /**
     * The Long getters and setters box and unbox the primitive fields, so passing null to setGid
     * or setDeptId throws NullPointerException.
     */
    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getPosWeight() {
        return posWeight;
    }

    public void setPosWeight(int posWeight) {
        this.posWeight = posWeight;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }
}
