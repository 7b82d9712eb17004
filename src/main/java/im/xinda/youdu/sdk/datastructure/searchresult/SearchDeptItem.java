package im.xinda.youdu.sdk.datastructure.searchresult;

import im.xinda.youdu.sdk.datastructure.tables.OrgDeptInfo;

/**
 * A department found by a search.
 */
public class SearchDeptItem extends SearchItem {
    private OrgDeptInfo orgDeptInfo;

    public OrgDeptInfo getOrgDeptInfo() {
        return orgDeptInfo;
    }

    public void setOrgDeptInfo(OrgDeptInfo orgDeptInfo) {
        this.orgDeptInfo = orgDeptInfo;
    }
}
