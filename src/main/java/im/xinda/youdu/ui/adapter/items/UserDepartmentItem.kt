package im.xinda.youdu.ui.adapter.items

import im.xinda.youdu.ui.adapter.base.Item

/**
 * One department of a user: full department name (subtitle) and job (count); only the first
 * department row shows the "Department" title.
 */
class UserDepartmentItem(
    val entId: Int,
    val deptId: Long,
    val subtitle: String,
    val count: String?,
    val isAlignStart: Boolean,
    val isShowTitle: Boolean,
    enabled: Boolean
) : Item(subtitle, enabled) {
    init {
        type = Type.UserDepartment
    }

    companion object {
        fun create(entId: Int, deptId: Long, name: String, job: String?, alignStart: Boolean, showTitle: Boolean, disable: Boolean) =
            UserDepartmentItem(entId, deptId, name, job, alignStart, showTitle, !disable)
    }
}
