/*
 * Presents a department tree as a flat two-level list: the node's own users, then one row per
 * child department, followed by that child's users and sub-department rows when the child is
 * expanded. size counts these rows, get maps a row index back to a row type and item, and expand
 * opens a child and returns its row index. create builds the whole subtree eagerly, while init
 * rebuilds two levels and reuses child nodes by deptId so their expand flags survive.
 */
package im.xinda.youdu.sdk.item

class UIDepartmentNode(
    uIDepartmentInfo: UIDepartmentInfo
) : Comparable<UIDepartmentNode> {

    var uIDepartmentInfo: UIDepartmentInfo = uIDepartmentInfo
        private set

    /**
     * Assigning the children recomputes uiSize, so each rebuild refreshes the row count.
     */
    var departments: List<UIDepartmentNode>? = null
        set(value) {
            field = value
            updateUISize()
        }

    var expand = false

    var uiSize = 0

    private fun departmentSize(): Int {
        return departments?.size ?: 0
    }

    private fun foldAll() {
        expand = false
        departments?.forEach {
            it.foldAll()
        }
        updateUISize()
    }

    /**
     * Finds the row index of a direct child's header. Own users come first, then each earlier
     * child takes one row plus, if expanded, size(0,1), which is its user count plus its
     * sub-department count.
     */
    private fun getDeptPosition(deptId: Long): Pair<Int, UIDepartmentNode>? {
        var pos: Int = userSize()
        if (departmentSize() > 0) {
            departments!!.forEach {
                if (it.deptId() == deptId)
                    return Pair(pos, it)
                pos += 1 + if (it.expand) it.size(0, 1) else 0
            }
        }
        return null
    }

    private fun initChild(now: Int, deep: Int) {
        if (now >= deep) return
        if (uIDepartmentInfo.getDepartmentSize() > 0) {
            val list = ArrayList<UIDepartmentNode>(uIDepartmentInfo.getDepartmentSize())
            departments?.let { departments ->
                uIDepartmentInfo.departments?.forEach {
                    // An existing node with the same deptId is reused and given the new info,
                    // keeping its expand flag.
                    val department = departments.firstOrNull { department ->
                        department.deptId() == it.deptId
                    }?.apply { uIDepartmentInfo = it }
                        ?: UIDepartmentNode(it)
                    list.add(department)
                    department.initChild(now + 1, deep)
                }
            } ?: uIDepartmentInfo.departments?.forEach {
                val department = UIDepartmentNode(it)
                list.add(department)
                department.initChild(now + 1, deep)
            }
            // This is assigned after the children are initialised, so the setter's size pass sees
            // their final lists.
            departments = list
        } else
            departments = null
    }

    fun deptId(): Long = uIDepartmentInfo.deptId

    fun entId(): Int = uIDepartmentInfo.entId

    fun expand(deptId: Long): Int {
        // Inside apply, updateUISize resolves to this node, because Pair has no such method. The
        // result is -1 when deptId is not a direct child.
        return getDeptPosition(deptId)?.apply {
            second.expand = true
            updateUISize()
        }?.first ?: -1
    }

    /**
     * Example: 2 own users, child A expanded with 3 users and 1 sub-department, child B folded.
     * Rows 0-1 are USER, row 2 is A as DEPARTMENT, rows 3-5 are SECOND_USER, row 6 is
     * SECOND_DEPARTMENT and row 7 is B.
     */
    fun get(position: Int): Pair<Int, Any> {
        if (position < 0) throw IndexOutOfBoundsException("position:$position < 0")
        val userSize = userSize()
        if (position < userSize) return Pair(USER, getUsers()!![position])
        var pos = position - userSize
        departments!!.forEach {
            val size = it.size(1, 2) + 1
            if (pos < size) {
                if (pos == 0)
                    return Pair(DEPARTMENT, it)
                pos -= 1
                return if (pos < it.userSize())
                    Pair(SECOND_USER, it.getUsers()!![pos])
                else
                    Pair(SECOND_DEPARTMENT, it.departments!![pos - it.userSize()])
            }
            pos -= size
        }
        throw IndexOutOfBoundsException("position:$position is too large, user:$userSize, department:${departments!!.size}, pos:$pos")
    }

    fun getUsers(): ArrayList<UISimpleUserInfo>? {
        return uIDepartmentInfo.users
    }

    fun init(uIDepartmentInfo: UIDepartmentInfo) {
        this.uIDepartmentInfo = uIDepartmentInfo
        // Depth 2 builds the children and the grandchildren; the grandchildren are not descended
        // into.
        initChild(0, 2)
    }

    /**
     * Builds fresh nodes for the whole subtree with no depth limit. When the info has no children,
     * departments is left unchanged.
     */
    fun initDepartment() {
        if (uIDepartmentInfo.getDepartmentSize() > 0) {
            val list = ArrayList<UIDepartmentNode>(uIDepartmentInfo.getDepartmentSize())
            uIDepartmentInfo.departments?.forEach {
                list.add(UIDepartmentNode(it).apply {
                    initDepartment()
                })
            }
            departments = list
        }
    }

    fun name(): String = uIDepartmentInfo.name

    fun parentId(): Long = uIDepartmentInfo.parentId

    fun size(now: Int, maxDeep: Int): Int {
        // The root call (now 0) counts even when folded; deeper nodes count only when expanded,
        // and nothing at or past maxDeep counts.
        if (!expand && now != 0 || now >= maxDeep) return 0
        var size = userSize()
        departments?.let { departments ->
            for (i in 0 until departments.size)
                // Each child is one row plus its own rows, and the recursion stops before maxDeep;
                // in the get example this gives 2 + (1 + 4) + (1 + 0) = 8.
                size += 1 + departments[i].let { if (now + 1 >= maxDeep) 0 else it.size(now + 1, maxDeep) }
        }
        return size
    }

    fun sortId(): Int = uIDepartmentInfo.sortId

    fun updateUISize() {
        uiSize = size(0, 2)
    }

    fun userSize(): Int {
        return uIDepartmentInfo.getUserSize()
    }

    override fun compareTo(other: UIDepartmentNode): Int {
        return this.uIDepartmentInfo.compareTo(other.uIDepartmentInfo)
    }

    companion object {
        /**
         * These are the row types that get returns.
         */
        const val USER = 0
        const val DEPARTMENT = 1
        const val SECOND_USER = 2
        const val SECOND_DEPARTMENT = 3
        fun create(uIDepartmentInfo: UIDepartmentInfo): UIDepartmentNode {
            val department = UIDepartmentNode(uIDepartmentInfo)
            department.initDepartment()
            return department
        }
    }

}
