/*
 * Wraps a stored UserInfo with display extras: search match data, position, a sort id and an
 * uppercase pinyin key. Because setPinyin is private, the key can only be filled from outside by
 * resetPinYin.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;

public class UIUserInfo {

    private SearchInfo searchInfo;
    private UserInfo userInfo;
    private String pinyin;
    private String position;
    private int sortId;

    private void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPosition() {
        return position;
    }

    public SearchInfo getSearchInfo() {
        return searchInfo;
    }

    public int getSortId() {
        return sortId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void resetPinYin() {
        // Computes the key only while it is empty or null, so it is built once. It uses the
        // Chinese name, or the account when that name is empty, so userInfo must be set first.
        if (StringUtils.isEmptyOrNull(pinyin)) {
            pinyin = DisplayUtils.getUpperCaseKey(StringUtils.isEmptyOrNull(userInfo.getChsName()) ? userInfo.getAccount() : userInfo.getChsName());
        }
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSearchInfo(SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
