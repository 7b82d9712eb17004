/*
 * Declares the organization model: notification keys for org sync, department building and user
 * detail events, a root user department id and name, and abstract lookups over users, departments
 * and RCA records. The root department name is filled once, when the class is initialized, from a
 * string resource, and can be refreshed by calling initStaticString again. The constructor is
 * package-private, so only classes in im.xinda.youdu.sdk.model can extend this base. Lookups come
 * both as direct-return methods and as asynchronous forms that report through a TaskCallback or
 * through the key constants.
 */
package im.xinda.youdu.sdk.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.datastructure.tables.OrgDeptInfo;
import im.xinda.youdu.sdk.datastructure.tables.OrgDeptUserInfo;
import im.xinda.youdu.sdk.datastructure.tables.RcaInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.item.UIDepartmentNode;
import im.xinda.youdu.sdk.item.UIUserDepartmentInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import im.xinda.youdu.R;

import java.util.ArrayList;
import java.util.List;

public abstract class YDOrgModel {
    /**
     * The String keys and the int root id are compile-time constants, so code that reads them gets
     * the values inlined and does not trigger the static initializer below.
     */
    public static final String NOTIFICATION_USER_DETAIL = "NOTIFICATION_USER_DETAIL";
    /**
     * org数据库已经下载到本地
     */
    public final static String kDownloadSearchIndex = "kDownloadSearchIndex";
    public final static String kCheckUIDepartmentInfoWithUpdate = "kCheckUIDepartmentInfoWithUpdate";

    /**
     * 通知部门信息
     */
    public static final String kOrgDeptsFetchSuccess = "kOrgDeptsFetchSuccess";

    public static final String kOrgSyncFinished = "kOrgSyncFinished";

    /**
     * 用来对比两个人是不是同一个部门的
     */
    public static final String kFetchEqualDeptInfo = "kFetchEqualDeptInfo";

    public static final String kFetchParentDeptInfo = "kFetchParentDeptInfo";

    /**
     * 获取企业名称
     */
    public static final String kGetEnterpriseName = "kGetEnterpriseName";

    /**
     * 获取用户详细信息
     */
    public static final String kFetchUserDetailInfoSuccess = "kFetchUserDetailInfoSuccess";

    /**
     * 通知生成当前节点下的UIDepartmentInfo对象已完成，可以通知UI进行展开
     */
    public static final String kNotificationExpandNodeCompleted = "kNotificationExpandNodeCompleted";

    public static final String kNotificationExpandRootDeptCompleted = "kNotificationExpandRootDeptCompleted";

    public static final String kBuildDeptSuccess = "kBuildDeptSuccess";

    public static final String kBuildUIDepartmentInfoSuccess = "kBuildUIDepartmentInfoSuccess";

    public static final String kExpandUIDepartmentInfoSuccess = "kExpandUIDepartmentInfoSuccess";

    /**
     * 特殊用户人列表是否有变化通知
     */
    public static final String NOTIFICATION_RACLIST_UPDATED = "NOTIFICATION_RACLIST_UPDATED";

    /**
     * 我的信息接口更新成功通知
     */
    public static final String NOTIFICATION_MY_INFO_CHANGED = "NOTIFICATION_MY_INFO_CHANGED";

    public static final String NOTIFICATION_MY_INFO_POSITION_CHANGED = "NOTIFICATION_MY_INFO_POSITION_CHANGED";

    public static final String kSynOrgAndSwitch = "kSynOrgAndSwitch";

    /**
     * A compile-time constant; the negative value cannot clash with non-negative department ids.
     */
    public static final int ROOT_USER_DEPARTMENT_ID = -1000;
    /**
     * Not final and publicly writable; it stays null until class initialization runs
     * initStaticString, and any later call to that method overwrites it.
     */
    public static String ROOT_USER_DEPARTMENT_NAME;

    static {
        // Runs once, when the class is first initialized (for example on the first call to a
        // static method or the first subclass construction), so the resource lookup happens at
        // that moment.
        initStaticString();
    }

    public abstract void getUserDetail(long uiUid);

    /**
     * Public so callers can re-read the resource after initialization; each call replaces
     * ROOT_USER_DEPARTMENT_NAME with the current formatted string.
     */
    static public void initStaticString() {
        ROOT_USER_DEPARTMENT_NAME = ResourceUtils.getFormattedString(R.string.root_user_department_name);
    }

    /**
     * Package-private: a subclass constructor must be able to call this one, so concrete models
     * must live in this package.
     */
    YDOrgModel() {}

    public abstract boolean orgDbIsDownloaded();

    public abstract void fetchUserInfosByHttp(UIDepartmentNode root, List<Long> objIds);

    public abstract List<UserInfo> findUserInfo(List<Long> uiUserIDs);

    /**
     * Only this overload takes an includeDisabled flag, and it is protected; the public single-id
     * form below has no such flag.
     */
    protected abstract UserInfo findUserInfo(long uiUserID, boolean includeDisabled);

    public abstract UserInfo findUserInfo(long uiUserID);

    /**
     * Takes an int type alongside the id, as do getUIDepartmentInfoFromMem, findOrgTree and
     * findBrotherUIDepartmentList, so callers must supply the same type value across these calls.
     */
    public abstract OrgDeptInfo getDeptById(int type, long uid);

    public abstract UIDepartmentInfo getUIDepartmentInfoFromMem(int type,
                                                                long deptID);

    protected abstract List<Long> getAllMemberByDeptId(long uid);

    public abstract List<OrgDeptUserInfo> getOrgDeptUserInfosByGid(long uid);

    /**
     * The version argument is a long, while depId is an int even though getDeptById takes its id
     * as a long.
     */
    public abstract void findOrgDeptTree(int depId, long version, boolean isContainUserInfo);

    public abstract void findOrgTree(int type, long rootDeptID, boolean isReset);

    /***
     * expand节点
     *
     * @param parentDept
     */
    public abstract void checkDepartmentForExpandNode(final UIDepartmentInfo parentDept);

    protected abstract void updateOrgToMem();

    public abstract void findBrotherUIDepartmentList(int type,
                                                     long deptId, TaskCallback<List<UIDepartmentInfo>> callback);

    protected abstract void buildUIDepartmentInfo(UIDepartmentInfo parent,
                                                  int updateDeptID);

    public abstract ArrayList<UIDepartmentInfo> findUIDepartmentList(
            int type, List<Long> parentIDList);

    /**
     * Direct-return lookup; the overload below takes a getList flag and reports through a callback
     * instead.
     */
    public abstract RcaInfo getRcaInfo(int rcaId);

    public abstract void getRcaInfo(int rcaId, boolean getList,
                                    TaskCallback<RcaInfo> callback);

    public abstract void getRcaInfoList(TaskCallback<List<RcaInfo>> callback);

    public abstract List<UIUserDepartmentInfo> fetchFullDepartmentNameAndJob(
            long uid);

    /**
     * The overload with email and timestamp lets callers target a specific account and time; the
     * no-argument form after it takes neither.
     */
    public abstract void syncAndSwitchOrg(String email, long timeStamp);

    public abstract void syncAndSwitchOrg();

    protected abstract void sortAll(boolean desc, boolean isNewId);

    public abstract void updateRcaList();

    protected abstract void didLoginSuccess();

    /**
     * The result comes back through the callback as an Integer; updateUserInfoForCustom below
     * reports the same way but takes three strings instead of a JSON object.
     */
    public abstract void updateUserInfo(JSONObject jsonObject,
                                        TaskCallback<Integer> callback);

    public abstract void updateUserInfoForCustom(String misc, String msgRecv,
                                                 String busPhone, TaskCallback<Integer> callback);

    public abstract void modifyPassword(long newPwd, String account,
                                        String answer, TaskCallback<Integer> callback);

    public abstract String getSignature(long uid);

    public abstract void modifySignature(String info,
                                         TaskCallback<Integer> callback);

    /**
     * Protected and synchronous, returning a boolean, while the public modifySignature reports
     * through a callback.
     */
    protected abstract boolean saveMySignature(String sign, long version);

    public abstract String getEnterpriseName();

    public abstract JSONArray getCustomFieldsByGid(long uid);
}
