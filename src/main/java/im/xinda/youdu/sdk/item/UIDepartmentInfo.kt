/*
 * Describes one department in an organisation tree, with nullable lists of child departments and
 * users that the size helpers treat as empty. create fills it from an OrgDeptInfo, and ordering
 * uses sortId alone.
 */
package im.xinda.youdu.sdk.item

import im.xinda.youdu.sdk.datastructure.tables.OrgDeptInfo
import im.xinda.youdu.sdk.lib.utils.StringUtils

class UIDepartmentInfo : Comparable<UIDepartmentInfo>, Cloneable {
    var deptId: Long = 0

    var entId: Int = 0

    var name = ""

    var parentId: Long = 0

    var sortId: Int = 0
    var departments: ArrayList<UIDepartmentInfo>? = null
    var users: ArrayList<UISimpleUserInfo>? = null

    /**
     * Searches depth first: returns this on a match, else the first match in child order, or null
     * when no node in the subtree has the id.
     */
    fun findDepartment(deptId: Long): UIDepartmentInfo? {
        if (deptId == this.deptId)
            return this
        departments?.let {
            if (it.isNotEmpty()) {
                it.forEach {
                    it.findDepartment(deptId)?.let { info ->
                        return info
                    }
                }
            }
        }
        return null
    }

    fun getDepartmentSize(): Int {
        return departments?.size ?: 0
    }

    fun getUserSize(): Int {
        return users?.size ?: 0
    }

    fun hasUserOrDepartment(): Boolean {
        return getUserSize() + getDepartmentSize() > 0
    }

    /**
     * super.clone makes a shallow copy, so the departments and users lists are shared with the
     * original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): UIDepartmentInfo {
        return super.clone() as UIDepartmentInfo
    }

    /**
     * Departments with equal sortId compare as 0 even when their ids differ.
     */
    override fun compareTo(other: UIDepartmentInfo): Int {
        return sortId.compareTo(other.sortId)
    }

    companion object {
        fun create(entId: Int, orgDeptInfo: OrgDeptInfo): UIDepartmentInfo {
            return UIDepartmentInfo().apply {
                // A null or empty deptName keeps the default empty name.
                if (!StringUtils.isEmptyOrNull(orgDeptInfo.deptName))
                    name = orgDeptInfo.deptName
                deptId = orgDeptInfo.deptId
                parentId = orgDeptInfo.parentId
                sortId = orgDeptInfo.sortId
                this.entId = entId
            }
        }
    }
}
