/*
 * Department row keyed by a department id that the caller supplies rather than one the table
 * generates, with a name, sort order and parent id. The two child lists carry no column annotation
 * and start null. addChildrenUser creates the user list on the first add, while the department
 * list is set only through its setter.
 */
package im.xinda.youdu.datastructure.tables;

import im.xinda.youdu.item.OrgUserInfo;
import im.xinda.youdu.lib.xutils.db.annotation.Column;
import im.xinda.youdu.lib.xutils.db.annotation.Id;
import im.xinda.youdu.lib.xutils.db.annotation.NoAutoIncrement;
import im.xinda.youdu.lib.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "t_dept")
public class OrgDeptInfo implements Serializable, Comparable {

    @Id(column = "deptId")
    @NoAutoIncrement
    private long deptId;
    @Column(column = "deptName")
    private String deptName;
    @Column(column = "sortId")
    private int sortId;
    @Column(column = "parentId")
    private long parentId;

    private List childrenUsers;
    private List childrenDepts;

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


    public List getChildrenUsers() {
        return childrenUsers;
    }

    public void setChildrenUsers(List childrenUsers) {
        this.childrenUsers = childrenUsers;
    }

    public List getChildrenDepts() {
        return childrenDepts;
    }

    public void setChildrenDepts(List childrenDepts) {
        this.childrenDepts = childrenDepts;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void addChildrenUser(OrgUserInfo userInfo) {
        if (null == childrenUsers) {
            childrenUsers = new ArrayList();
        }
        childrenUsers.add(userInfo);
    }

    /**
     * Compares sortId only, so departments with equal sortId compare as 0 whatever their id or
     * name. For example, sortId 2 against 5 gives -1. Any argument that is not an OrgDeptInfo
     * throws ClassCastException.
     */
    @Override
    public int compareTo(Object p) {
        OrgDeptInfo dept = (OrgDeptInfo) p;
        if (sortId < dept.getSortId()) {
            return -1;
        } else if (sortId > dept.getSortId()) {
            return 1;
        } else {
            return 0;
        }
    }
}
