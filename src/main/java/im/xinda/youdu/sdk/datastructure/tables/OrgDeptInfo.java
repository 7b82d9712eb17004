/*
 * Holds one department row of t_dept together with in-memory lists of child departments and member
 * users. Only deptId, deptName, sortId and parentId carry Column or Id annotations.
 * createByDbModel fills those four and leaves both child lists null, so callers attach children
 * through the setters or addChildrenUser. compareTo orders departments by sortId alone.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.item.UIUserInfo;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.NoAutoIncrement;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "t_dept")
public class OrgDeptInfo implements Serializable, Comparable {

    /**
     * Primary key marked NoAutoIncrement, so the value set on the object is the key that is used.
     */
    @Id(column = "deptId")
    @NoAutoIncrement
    private long deptId;

    /**
     * Starts as "" rather than null; createByDbModel replaces it only when the column has a value.
     */
    @Column(column = "deptName")
    private String deptName = "";

    @Column(column = "sortId")
    private int sortId;

    @Column(column = "parentId")
    private long parentId;

    /**
     * Null until setChildrenDepts is called; no method here creates it.
     */
    private List<OrgDeptInfo> childrenDepts;
    /**
     * Null until setChildrenUsers or the first addChildrenUser call.
     */
    private List<UIUserInfo> childrenUsers;

    public static OrgDeptInfo createByDbModel(DbModel dbModel) {
        OrgDeptInfo department = new OrgDeptInfo();

        if (!dbModel.isEmpty("deptId")) {
            department.setDeptId(dbModel.getLong("deptId"));
        }
        if (!dbModel.isEmpty("deptName")) {
            department.setDeptName(dbModel.getString("deptName"));
        }
        if (!dbModel.isEmpty("sortId")) {
            department.setSortId(dbModel.getInt("sortId"));
        }
        if (!dbModel.isEmpty("parentId")) {
            department.setParentId(dbModel.getLong("parentId"));
        }

        return department;
    }

    public long getDeptId() {
        return deptId;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public List<OrgDeptInfo> getChildrenDepts() {
        return childrenDepts;
    }

    public void setChildrenDepts(List<OrgDeptInfo> childrenDepts) {
        this.childrenDepts = childrenDepts;
    }

    public List<UIUserInfo> getChildrenUsers() {
        return childrenUsers;
    }

    public void setChildrenUsers(List<UIUserInfo> childrenUsers) {
        this.childrenUsers = childrenUsers;
    }

    /**
     * Creates the list on first use, so getChildrenUsers still returns null for a department that
     * never had a user added.
     */
    public void addChildrenUser(UIUserInfo userInfo) {
        if (childrenUsers == null) {
            childrenUsers = new ArrayList<UIUserInfo>();
        }
        childrenUsers.add(userInfo);
    }

    @Override
    public int compareTo(Object o) {
        OrgDeptInfo deptInfo = (OrgDeptInfo) o;
        if (sortId < deptInfo.getSortId()) {
            return -1;
        } else if (sortId > deptInfo.getSortId()) {
            return 1;
        } else {
            return 0;
        }
    }
}
