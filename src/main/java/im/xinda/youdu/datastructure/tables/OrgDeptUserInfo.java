/*
 * Serializable record of one user's place in one department: gid, the department id and optionally
 * its loaded OrgDeptInfo, a sort order, a position string and a position weight. It has no table
 * annotations and no logic. deptId and deptInfo are set separately, so nothing keeps them in step.
 */
package im.xinda.youdu.datastructure.tables;

import java.io.Serializable;

public class OrgDeptUserInfo implements Serializable {

    private long gid;
    private long deptId;
    private OrgDeptInfo deptInfo;
    private int sortId;
    private String position;
    private int posWeight;

    public OrgDeptInfo getDeptInfo() {
        return deptInfo;
    }

    public void setDeptInfo(OrgDeptInfo info) {
        deptInfo = info;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getDeptId() {
        return deptId;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getPosWeight() {
        return posWeight;
    }

    public void setPosWeight(int posWeight) {
        this.posWeight = posWeight;
    }
}
