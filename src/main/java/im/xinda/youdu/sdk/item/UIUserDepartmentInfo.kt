/*
 * Holds one department entry of a user and orders entries for display: valid entries before
 * invalid ones, then by sort lists, then by full name.
 */
package im.xinda.youdu.sdk.item

import java.util.ArrayList

class UIUserDepartmentInfo : Comparable<UIUserDepartmentInfo> {
    var deptId: Long = 0
    var entId: Int = 0
    lateinit var sortLists: ArrayList<Int>
    var job: String? = null
    var departmentFullName: String = ""
    var isValid: Boolean = true


    /**
     * Both `sortLists` must be initialized. For equal lengths, the first differing element
     * decides: [1,5] vs [1,3] gives 5-3=2, so `other` sorts first. For unequal lengths, the
     * shorter list sorts first. Otherwise `departmentFullName` decides.
     */
    override fun compareTo(other: UIUserDepartmentInfo): Int {
        if (isValid != other.isValid) {
            return if (isValid) -1 else 1
        }
        var i = 0
        var j = 0
        if (sortLists.size == other.sortLists.size) {
            for (index in 0 until sortLists.size) {
                if (sortLists[index] != other.sortLists[index]) {
                    i = sortLists[index]
                    j = other.sortLists[index]
                    break
                }
            }
        } else {
            i = sortLists.size
            j = other.sortLists.size
        }

        if (i == j) {
            return departmentFullName.compareTo(other.departmentFullName)
        }
        return i - j
    }


}
