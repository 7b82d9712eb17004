/*
 * Builds a lightweight user row for organization lists from a user record and, in the department
 * overload, its membership record. `create` fills the ids, name, pinyin and position. The
 * department variant also fills the two subtitles through `updateCustomFields`, which resolves
 * each configured attribute with `getTextByAttrFromUser`. `cover` later refreshes the name, pinyin
 * and position, and the instance methods delegate to the companion.
 */
package im.xinda.youdu.sdk.item

import im.xinda.youdu.sdk.datastructure.tables.OrgDeptUserInfo
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDSettingModel
import im.xinda.youdu.sdk.utils.HttpRequestHelper
import im.xinda.youdu.sdk.utils.Signable

class UISimpleUserInfo : Signable {
    var gid: GID = 0
    var stateIndex: Int = 0
    var name: String = ""
    var pinyin: String = ""
    var deptId: GID = 0//上一层传进来的
    var position: String = ""//职务
    var sortId: Int = 0  //职位排序id
    var orgSubTitleLeft: String? = ""
    var orgSubTitleRight: String? = ""

    companion object {
        /**
         * Built-in keys read fixed fields, with "position" taken from the UI item rather than the
         * user, and "online" yields empty text. Any other key is matched against the "key" of each
         * custom attribute JSON object, and the first match's "value" is returned. A null list or
         * no match gives an empty string. Example: "dept_code" with fields
         * [{key:"dept_code",value:"A1"}] returns "A1".
         */
        fun getTextByAttrFromUser(attrType: String, userInfo: UserInfo, uiSimpleUserInfo: UISimpleUserInfo): String? {
            when (attrType) {
                "phone" -> return userInfo.phone
                "mobile" -> return userInfo.mobile
                "chinese" -> return userInfo.chsName
                "english" -> return userInfo.engName
                "email" -> return userInfo.email
                "position" -> return uiSimpleUserInfo.position
                "account" -> return userInfo.account
                "shortCode" -> return userInfo.shortCode
                "online" -> return ""
            }
            //这里是自定义属性
            if (userInfo.customAttrFields == null) {
                return ""
            }
            for (i in 0 until userInfo.customAttrFields!!.size) {
                if (attrType == userInfo.customAttrFields!!.getJSONObject(i).getString("key")) {
                    return userInfo.customAttrFields!!.getJSONObject(i).getString("value")
                }
            }
            return ""
        }

        fun create(deptId: GID, orgDeptUserInfo: OrgDeptUserInfo, userInfo: UserInfo): UISimpleUserInfo {
            val item = UISimpleUserInfo()
            // Position is set here, before `updateCustomFields` runs, so a "position" subtitle
            // reads the department's job title.
            item.position = orgDeptUserInfo.position ?: ""
            item.sortId = orgDeptUserInfo.sortId
            item.deptId = deptId
            item.gid = userInfo.gid
            item.name = UIModel.getOrgDisplayName(userInfo) ?: ""

            // Pinyin is computed from the display name, so it must follow the name assignment.
            item.pinyin = HttpRequestHelper.toPinyin(item.name) ?: ""
            updateCustomFields(item, userInfo)
            return item
        }

        /**
         * This overload leaves `deptId` and `sortId` at 0 and does not call `updateCustomFields`,
         * so both subtitles keep their initial empty strings.
         */
        fun create(userInfo: UserInfo): UISimpleUserInfo {
            val item = UISimpleUserInfo()
            item.position = userInfo.getDisplayPosition() ?: ""
            item.gid = userInfo.gid
            item.name = UIModel.getOrgDisplayName(userInfo) ?: ""

            item.pinyin = HttpRequestHelper.toPinyin(item.name) ?: ""
            return item
        }


        fun updateCustomFields(uiSimpleUserInfo: UISimpleUserInfo, userInfo: UserInfo) {
            // This replaces the passed user's custom attributes with the org model's values for
            // the same gid before any lookup, so the caller's `UserInfo` is mutated.
            userInfo.customAttrFields = YDApiClient.modelManager.orgModel.getCustomFieldsByGid(userInfo.gid)
            val orgShowCfgLeft = YDApiClient.modelManager.settingModel.getOrgShowCfgByPos(YDSettingModel.OrgShowCfgPos.OrgSubTitleLeft)
            val orgShowCfgRight = YDApiClient.modelManager.settingModel.getOrgShowCfgByPos(YDSettingModel.OrgShowCfgPos.OrgSubTitleRight)
            // A side with no configured attribute is set to empty text rather than keeping a
            // previous value.
            if (orgShowCfgLeft != null) {
                uiSimpleUserInfo.orgSubTitleLeft = getTextByAttrFromUser(orgShowCfgLeft!!, userInfo, uiSimpleUserInfo)
            } else {
                uiSimpleUserInfo.orgSubTitleLeft = ""
            }
            if (orgShowCfgRight != null) {
                uiSimpleUserInfo.orgSubTitleRight = getTextByAttrFromUser(orgShowCfgRight!!, userInfo, uiSimpleUserInfo)
            } else {
                uiSimpleUserInfo.orgSubTitleRight = ""
            }

        }

        fun cover(uiSimpleUserInfo: UISimpleUserInfo, userInfo: UserInfo) {
            // Position is resolved for the stored `deptId`, so `deptId` must already be set. The
            // subtitles are not refreshed here.
            uiSimpleUserInfo.position = userInfo.getDisplayPosition(uiSimpleUserInfo.deptId)
            uiSimpleUserInfo.name = UIModel.getOrgDisplayName(userInfo) ?: ""
            uiSimpleUserInfo.pinyin = HttpRequestHelper.toPinyin(uiSimpleUserInfo.name) ?: ""
        }
    }

    fun cover(userInfo: UserInfo) {
        UISimpleUserInfo.cover(this, userInfo)
    }

    fun updateCustomFields(userInfo: UserInfo) {
        UISimpleUserInfo.updateCustomFields(this, userInfo)
    }

    override fun getUserGid(): GID {
        return gid
    }
}
