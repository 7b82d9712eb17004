/*
 * Builds and serves an organisation tree for the UI: departments and their users are read from the
 * local org database, expanded from the server over HTTP, written back, and kept as
 * UIDepartmentInfo objects in a per-enterprise cache. Public methods post their work to background
 * executors: the serial orgTreeQueue for tree building, the global executor for network calls, and
 * the org executor for database reads and writes. Results return through NotificationCenter posts
 * or through TaskCallback calls made on the main executor. The class also manages the org database
 * file (download, encrypt, switch, then reload it into memory), the RCA list, the enterprise name,
 * and the current user's profile, signature and custom fields. State shared across threads is
 * deptCache, which is guarded by its own monitor, plus the orgSynced, dbSwitched and syncing
 * flags, the expandTimes map and rcaList.
 */
package im.xinda.youdu.sdk.model;

import android.util.Base64;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import app.data.OrgDbManager;
import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.sdk.datastructure.tables.LocalUser;
import im.xinda.youdu.sdk.datastructure.tables.OrgDeptInfo;
import im.xinda.youdu.sdk.datastructure.tables.OrgDeptUserInfo;
import im.xinda.youdu.sdk.datastructure.tables.RcaInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.item.UIDepartmentNode;
import im.xinda.youdu.sdk.item.UISimpleUserInfo;
import im.xinda.youdu.sdk.item.UIUserDepartmentInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.DBMigrationModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.SerialTaskThread;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class OrgTreeModel extends YDOrgModel {
    /**
     * Gives access to everything this class uses: the org DAO, the org user API, the org cache,
     * the executors, account info and stored error codes.
     */
    ModelManager dataManager;

    /**
     * Maps entId to a LongSparseArray that maps deptId to UIDepartmentInfo. Every read and write
     * of it, and of the inner arrays, holds the monitor of this object.
     */
    private final SparseArray deptCache = new SparseArray();

    /**
     * Set only by notifyOrgSynced. didLoginSuccess reloads the org caches into memory only while
     * this is still false.
     */
    private boolean orgSynced = false;

    /**
     * Set to true inside the sync task just before the search index download starts, and sent as
     * the first argument of kOrgSyncFinished.
     */
    private boolean dbSwitched = false;

    /**
     * Lets only one syncAndSwitchOrg task run at a time. It is set when the sync is requested and
     * cleared by notifySyncResult.
     */
    private boolean syncing = false;

    /**
     * Holds the time in milliseconds of the last successful server expand for each department. The
     * key is entId * 1e9 + deptId, and checkDepartmentForExpandNode uses it to skip server expands
     * of the same department for three minutes.
     */
    private LongSparseArray expandTimes = new LongSparseArray();

    /**
     * A serial task thread, so tree loads and expands submitted through it run one at a time in
     * the order they were submitted.
     */
    private SerialTaskThread orgTreeQueue;

    /**
     * A cached list of RcaInfo. reloadRcaList replaces it only when the fetch returns a non-null
     * list, so a failed fetch keeps the old entries.
     */
    List rcaList = new ArrayList();

    protected OrgTreeModel(ModelManager dataManager) {
        this.dataManager = dataManager;
        // The queue is created once, in the constructor, and all later tree tasks share it.
        this.orgTreeQueue = SerialTaskThread.create("findOrgTree");
    }

    /**
     * Creation of the per-entId cache. The lookup runs under the lock, which stops two threads
     * from each installing their own set and losing entries put into the other.
     */
    private LongSparseArray getDeptCache(int entId) {
        synchronized (deptCache) {
            LongSparseArray deptSet = (LongSparseArray) deptCache.get(entId);
            if (deptSet == null) {
                deptSet = new LongSparseArray();
                deptCache.put(entId, deptSet);
            }
            return deptSet;
        }
    }

    private Pair getDeptPath(int entId, final long deptId) {
        // The DAO returns the department chain for deptId. This method does not depend on what the
        // chain's first element is; it reads the list from the end.
        final List deptList = (List) dataManager.getDataManager().getOrgDao().getDeptPath(entId, deptId);

        ArrayList sortList = new ArrayList();
        StringBuilder sb = new StringBuilder();
        // Walks the list backwards, joining names with "/" and collecting sort ids in the same
        // order. For example, a list [Sales, Company] gives "Company/Sales" and [Company.sortId,
        // Sales.sortId]. An empty list gives an empty string and an empty list, which
        // fetchFullDepartmentNameAndJob treats as an invalid path.
        for (int i = deptList.size() - 1; i >= 0; i--) {
            if (sb.length() > 0) sb.append("/");
            sb.append(((OrgDeptInfo) deptList.get(i)).getDeptName());
            sortList.add(((OrgDeptInfo) deptList.get(i)).getSortId());
        }
        return new Pair(sortList, sb.toString());
    }

    /**
     * Returns the child departments of deptId as UI objects, sorted by their natural order. Cached
     * objects are reused, so a child that was already built keeps its user and subdepartment
     * lists. A null result from the DAO gives an empty list.
     */
    private ArrayList<UIDepartmentInfo> loadSubDepartments(final int entId, final long deptId) {
        ArrayList<UIDepartmentInfo> departments = new ArrayList<UIDepartmentInfo>();

        OperationTask task = new OperationTask(new YDCallable<List<OrgDeptInfo>>() {
            @Override
            public List<OrgDeptInfo> call() {
                return OrgTreeModel.this.dataManager.getDataManager().getOrgDao().getChildDepts(entId, deptId);
            }
        });
        // The DAO read runs on the org executor, the same executor that saveDeptNodes and
        // updateOrgToMem post to. task.get blocks the calling thread until the read finishes.
        dataManager.getDataManager().getOrgExecutor().post(task);
        List<OrgDeptInfo> deptList = (List<OrgDeptInfo>) task.get();

        if (deptList != null) {
            for (OrgDeptInfo di : deptList) {
                UIDepartmentInfo udi;
                // The lookup and the creation of a missing entry share one lock, so two threads
                // cannot create two objects for the same department. getDeptCache and
                // cacheDepartment take the same monitor again, which Java allows.
                synchronized (deptCache) {
                    udi = (UIDepartmentInfo) getDeptCache(entId).get(di.getDeptId());
                    if (udi == null) {
                        udi = UIDepartmentInfo.Companion.create(entId, di);
                        cacheDepartment(udi);
                    }
                }
                // entId is set even on cached objects, so every returned object carries the entId
                // that was requested.
                udi.setEntId(entId);
                departments.add(udi);
            }
            Collections.sort(departments);
        }

        return departments;
    }

    /**
     * Builds the users of one department from the local database on the calling thread. It reads
     * the dept–user relations, loads all their users in one batch, and skips any relation whose
     * user is missing or deleted. Each UI user gets the online-state index from the state model,
     * and the list is sorted with DisplayUtils.sortUsers. A null relation list gives an empty
     * list.
     */
    private ArrayList loadDeptUsers(final int entId, final long deptId) {
        ArrayList users = new ArrayList();

        LongSparseArray userCacheTmp = null;
        List gidList = new ArrayList();
        List deptUsers = (List) dataManager.getDataManager().getOrgDao().getDeptUsers(entId, deptId);
        if (deptUsers == null) return users;

        for (OrgDeptUserInfo ui : (List<OrgDeptUserInfo>) deptUsers) gidList.add(ui.getGid());
        // One batch lookup replaces a query per user. The false flag is passed to getUserMap as it
        // stands.
        userCacheTmp = dataManager.getDataManager().getOrgDao().getUserMap(gidList, false);
        for (OrgDeptUserInfo ui : (List<OrgDeptUserInfo>) deptUsers) {
            UserInfo user = (UserInfo) userCacheTmp.get(ui.getGid());
            if (user == null) {
                continue;
            }
            if (user.isDeleted())
                continue;
            UISimpleUserInfo uui = UISimpleUserInfo.Companion.create(deptId, ui, user);
            uui.setStateIndex(dataManager.getStateModel().getStateIndex(ui.getGid()));
            users.add(uui);
        }

        DisplayUtils.sortUsers(users);
        return users;
    }

    /**
     * Copies user fields from one JSON entry of an expand reply. With fastjson, a missing numeric
     * key reads as 0 and a missing string key reads as null. shortCode is set only when its key is
     * present, so otherwise the UserInfo default is kept.
     */
    private UserInfo parseUserInfo(JSONObject jsonInfo) {
        UserInfo user = new UserInfo();
        user.setGid(jsonInfo.getLongValue("gid"));
        user.setPhone(jsonInfo.getString("phone"));
        user.setGender(jsonInfo.getIntValue("gender"));
        user.setChsName(jsonInfo.getString("chsName"));
        user.setAccount(jsonInfo.getString("account"));
        user.setEngName(jsonInfo.getString("engName"));
        user.setEmail(jsonInfo.getString("email"));
        user.setMobile(jsonInfo.getString("mobile"));
        if (jsonInfo.containsKey("shortCode")) user.setShortCode(jsonInfo.getString("shortCode"));

        return user;
    }

    private void notifyOrgSynced(boolean success) {
        // The flag is set before the post, so listeners that react to kOrgSyncFinished already see
        // the org as synced.
        orgSynced = true;
        NotificationCenter.post("kOrgSyncFinished", dbSwitched, success);
    }

    final void notifyUserDetail(UserInfo info) {
		// Posts the user together with the custom fields stored for that gid, so listeners get
		// both in one notification.
		NotificationCenter.post("NOTIFICATION_USER_DETAIL", info,this.dataManager.getDataManager().getOrgDao().getCustomFields(info.getGid()));
    }

    private void notifySyncResult(boolean success) {
        // Clears the single-sync guard so the next syncAndSwitchOrg can start. Each return path of
        // the sync task calls this.
        syncing = false;
        NotificationCenter.post("kSynOrgAndSwitch", success);
    }

    /**
     * Turns the "relation" array of an expand reply into OrgDeptUserInfo rows, all tagged with the
     * given deptId. The JSON key "weight" is stored as posWeight. A null array gives an empty
     * list.
     */
    private List parseDeptUserList(JSONArray array, long deptId) {
        List deptUserList = new ArrayList();

        if (array == null) return deptUserList;

        for (int i = 0; i < array.size(); i++) {
            OrgDeptUserInfo deptUser = new OrgDeptUserInfo();
            deptUser.setDeptId(deptId);

            JSONObject jsonUij = array.getJSONObject(i);
            deptUser.setGid(jsonUij.getLongValue("gid"));
            deptUser.setPosition(jsonUij.getString("position"));
            deptUser.setPosWeight(jsonUij.getIntValue("weight"));
            deptUser.setSortId(jsonUij.getIntValue("sortId"));

            deptUserList.add(deptUser);
        }

        return deptUserList;
    }

    /**
     * Fetches one department's direct children and users from the server, sets them on deptInfo,
     * caches the new child objects, and persists everything through saveDeptNodes. It returns
     * whatever the HTTP callback returns, which is TRUE on success and FALSE on failure.
     */
    private boolean expandDepartment(String errorKey, UIDepartmentInfo deptInfo) {
        JSONObject reqJson = new JSONObject();
        final Integer entId = deptInfo.getEntId();

        // For entId > 0 the body is flat, for example {"entId":3,"deptId":7}. Otherwise it is
        // nested as {"req":{"orgId":…,"deptId":7}}. The URL below uses the RCA endpoint for any
        // non-zero entId and the organisation endpoint for 0.
        if (entId > 0) {
            reqJson.put("entId", deptInfo.getEntId());
            reqJson.put("deptId", deptInfo.getDeptId());
        } else {
            JSONObject req = new JSONObject();
            req.put("orgId", dataManager.getYdAccountInfo().getOrgId());
            req.put("deptId", deptInfo.getDeptId());

            reqJson.put("req", req);
        }

        return (Boolean) HttpRequester.post(entId != 0 ? YDURL.RCA.Expand : YDURL.Organization.Expand, reqJson.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                // Everything in the reply is read from the "deptExpandAck" object.
                JSONObject jsonDeptInfo = response.getJson().getJSONObject("deptExpandAck");

                JSONArray jsonDepartments = jsonDeptInfo.getJSONArray("dept");
                ArrayList departments = new ArrayList();
                List deptList = new ArrayList();
                if (jsonDepartments != null) {
                    for (int i = 0; i < jsonDepartments.size(); i++) {
                        JSONObject jsonDept = jsonDepartments.getJSONObject(i);
                        // Inside this loop deptInfo is a local OrgDeptInfo that shadows the method
                        // parameter. After the loop, deptInfo again refers to the UIDepartmentInfo
                        // being expanded.
                        OrgDeptInfo deptInfo = parseOrgDept(jsonDept);
                        deptList.add(deptInfo);
                        // Each child gets a fresh UI object, which replaces any cached object for
                        // that id. Its users and subdepartments therefore start empty.
                        UIDepartmentInfo dept = UIDepartmentInfo.Companion.create(entId, deptInfo);
                        cacheDepartment(dept);
                        departments.add(dept);
                    }
                }
                Collections.sort(departments);

                JSONArray jsonUsers = jsonDeptInfo.getJSONArray("user");
                List users = new ArrayList();
                if (jsonUsers != null) {
                    for (int i = 0; i < jsonUsers.size(); i++) {
                        JSONObject jsonUser = jsonUsers.getJSONObject(i);
                        UserInfo userInfo = parseUserInfo(jsonUser);
                        users.add(userInfo);
                    }
                }

                JSONArray jsonRelations = jsonDeptInfo.getJSONArray("relation");
                List uiRelations = parseDeptUserList(jsonRelations, deptInfo.getDeptId());

                // Indexes the reply's users by gid so relations can be joined to them. If a gid
                // appears twice, the later entry wins.
                HashMap tempUserMap = new HashMap();
                for (UserInfo user : (List<UserInfo>) users) {
                    tempUserMap.put(user.getGid(), user);
                }
                ArrayList uiUsers = new ArrayList();
                // Only users linked by a relation are shown. A relation whose user is missing from
                // the reply, or is deleted, is skipped, just as in loadDeptUsers.
                for (OrgDeptUserInfo relation : (List<OrgDeptUserInfo>) uiRelations) {
                    UserInfo user = (UserInfo) tempUserMap.get(relation.getGid());
                    if (user == null) {
                        continue;
                    }
                    if (user.isDeleted())
                        continue;
                    UISimpleUserInfo uui = UISimpleUserInfo.Companion.create(deptInfo.getDeptId(), relation, user);
                    uui.setStateIndex(dataManager.getStateModel().getStateIndex(relation.getGid()));
                    uiUsers.add(uui);
                }
                DisplayUtils.sortUsers(uiUsers);

                // Replaces both lists on the expanded department rather than merging them with
                // what it held before.
                deptInfo.setDepartments(departments);
                deptInfo.setUsers(uiUsers);

                UIModel.removeUsersToUndefineIfNeeded(deptInfo);

                // Persists the full user map, which includes users without a relation, together
                // with the child departments and relations. saveDeptNodes first reconciles them
                // with the relations already stored.
                saveDeptNodes(entId, deptInfo.getDeptId(), tempUserMap, deptList, uiRelations);

                return Boolean.TRUE;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                // Uses the JSON status code when the reply has a JSON body, and the transport
                // error code otherwise.
                int errorCode = response.getJson() != null ? response.getJsonStatusCode() : response
                        .getErrorCode();
                // The code is stored only under a non-empty key. findOrgTree passes a fresh UUID
                // and reads the code back with that same key, while checkDepartmentForExpandNode
                // passes null and stores nothing.
                if (!StringUtils.isEmptyOrNull(errorKey))
                    dataManager.setErrorCode(errorKey, errorCode);

                Logger.error("expand department encounter error, entId:" + entId);
                return Boolean.FALSE;
            }

        });
    }

    final boolean reloadRcaList() {
        // This local variable shadows the field. The field is overwritten only when the API
        // returns a list, and the return value tells whether it did.
        List rcaList = dataManager.getDataManager().getOrgUserApi().getRcaList();
        if (rcaList != null) this.rcaList = rcaList;
        return rcaList != null ? true : false;
    }

    /**
     * Stores the object under its own entId and deptId, replacing any earlier object for that id.
     * A null argument is ignored.
     */
    private void cacheDepartment(UIDepartmentInfo info) {
        if (info == null) return;
        synchronized (deptCache) {
            getDeptCache(info.getEntId()).put(info.getDeptId(), info);
        }
    }

    private void updateEnterpriseName() {
        // Runs on the global executor. An empty or null name from the server leaves the cached
        // name and the server settings untouched.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                String enterpriseName = dataManager.getDataManager().getOrgUserApi().getEnterpriseName();

                if (StringUtils.isEmptyOrNull(enterpriseName)) return;

                dataManager.getDataManager().getOrgCache().setEnterpriseName(enterpriseName);
                // The update time is stored together with the name.
                dataManager.getDataManager().getOrgCache().setEnterpriseNameUpdatedAt(System.currentTimeMillis());

                updateServerSetting(enterpriseName);
            }
        });
    }

    /**
     * Reconciles a server expand with the database. It loads details for users whose relation to
     * this department is new or not in the reply, handles the ones the server reports as deleted,
     * then posts the save of the new rows. Both writes go to the org executor, with the deletion
     * task posted first.
     */
    private void saveDeptNodes(final int entId, final long deptId, final Map userMap, final List deptList, final List relatedUserList) {
        List<OrgDeptUserInfo> deptUsers = (List<OrgDeptUserInfo>) dataManager.getDataManager().getOrgDao().getDeptUsers(entId, deptId);
        if (deptUsers == null) deptUsers = new ArrayList<OrgDeptUserInfo>();

        /* collect gids of users to load */
        List loadUsers = new ArrayList();
        // First pass: users already related to this department in the database but absent from the
        // reply. Example: stored relations {1,2} and reply users {2,3} give [1].
        for (OrgDeptUserInfo user : deptUsers) {
            if (!userMap.containsKey(user.getGid())){
                loadUsers.add((long) user.getGid());
            }
        }
        // Second pass: relations in the reply that are not stored yet. Continuing the example,
        // reply relations {2,3} add 3, so loadUsers becomes [1,3]. The inner loop is a linear
        // scan, so the cost grows with stored × reply relations.
        for (OrgDeptUserInfo user : (List<OrgDeptUserInfo>) relatedUserList) {
            boolean hasCached = false;
            for (OrgDeptUserInfo u : deptUsers) {
                if (u.getGid() == user.getGid()) {
                    hasCached = true;
                    break;
                }
            }
            if (!hasCached) loadUsers.add((long) user.getGid());
        }

        // Fetches those users on the calling thread, which is the HTTP callback thread of
        // expandDepartment.
        final List loadCachedUsers = dataManager.getDataManager().getOrgUserApi().fetchUsers(loadUsers);

        final List<LocalUser> deletedLocalUsers = new ArrayList<LocalUser>();

        final List<Long> deletedUsers = new ArrayList<Long>();

        final List<Long> deletedServerUsers = new ArrayList<Long>();
        // Every deleted user goes into deletedUsers. LocalUser instances are also saved back as
        // local users, and all other deleted users are removed from the org cache by gid.
        for (UserInfo user : (List<UserInfo>) loadCachedUsers){
            if (user.isDeleted()){
                if (user instanceof LocalUser)
                    deletedLocalUsers.add((LocalUser) user);
				else
					deletedServerUsers.add(user.getGid());
				deletedUsers.add(user.getGid());
			}
        }

        // The deletion task is posted only when at least one fetched user is deleted.
        if ( deletedUsers.size() > 0) {
            dataManager.getDataManager().getOrgExecutor().post(new Task() {
                @Override
                public void run() {
                    dataManager.getDataManager().getOrgDao().markUsersDeleted(deletedUsers);
                    dataManager.getDataManager().getOrgDao().saveLocalUsers(deletedLocalUsers);
                    dataManager.getDataManager().getOrgCache().removeDeletedUsers(deletedServerUsers);

                }
            });
        }

        dataManager.getDataManager().getOrgExecutor().post(new Task() {

            @Override
            public void run() {
                Logger.info("save node begin: " + entId + "," + deptId);
                // Writes the reply's users, child departments and relations for this entId in one
                // DAO call.
                dataManager.getDataManager().getOrgDao().saveOrgData(entId, userMap, deptList, relatedUserList);
                Logger.info("save node end" + entId + "," + deptId);
            }
        });
    }

    /**
     * Stores the enterprise name into the saved server setting. This happens only when the
     * setting's buin matches the logged-in account's buin, and it does not happen when an
     * enterprise setting already has a non-empty name.
     */
    private void updateServerSetting(String enterpriseName) {
        if (enterpriseName == null) return;

        ServerInfo serverInfo = YDLoginModel.getInstance().getServerSetting();
        // The buin is turned into a string with + "" so it can be compared with the stored string
        // field.
        if (!(dataManager.getYdAccountInfo().getBuin() + "").equals(serverInfo.buin)) return;
        if (!StringUtils.isEmptyOrNull(serverInfo.name) && serverInfo.isEnterprise()) return;

        serverInfo.name = enterpriseName;
        // For a non-enterprise setting, the name is set and server, intranet and port are reset to
        // "", "" and "-1".
        if (!serverInfo.isEnterprise()) {
            serverInfo.server = "";
            serverInfo.intranet = "";
            serverInfo.port = "-1";
        }

        YDLoginModel.getInstance().saveServerSetting(serverInfo, false);
    }

    /**
     * Returns the current user's custom fields with one entry for key replaced. The first entry
     * with that key is removed and the new item is added at the end. Example: [{key:a},{key:b}]
     * updated with a gives [{key:b},{key:a,new}]. No stored fields gives a one-entry array.
     */
    private JSONArray mergeCustomField(String key, String keyname, String valueOrLabel) {

        JSONArray customField = dataManager.getDataManager().getOrgDao().getCustomFields(dataManager.getYdAccountInfo().getGid());
        if (customField == null) {
            customField = new JSONArray();
        }
        JSONObject item = new JSONObject();
        item.put("key", key);
        item.put("name", keyname);
        item.put("value", valueOrLabel);

        for (int i = 0; i < customField.size(); i++) {
            if (key.equals(customField.getJSONObject(i).getString("key"))) {
                customField.remove(i);
                break;
            }
        }
        customField.add(item);
        return customField;
    }

	private boolean refreshUserState(long gid){
		// Wraps one gid in a list so the batch version can be reused.
		List gids = new ArrayList(1);
		gids.add(gid);
		return refreshUserStates(gids);
	}

	/**
	 * Fetches signature/state key-values for the gids and saves them on the switch-org executor,
	 * blocking until the save finishes. It returns false when the fetch gives null or nothing, or
	 * when the save does not return TRUE.
	 */
	private boolean refreshUserStates(final List gids){
		final List kvs = dataManager.getDataManager().getOrgUserApi().getSignatureList(gids);
		if (kvs != null && !kvs.isEmpty()) {
			OperationTask task = new OperationTask(new YDCallable<Boolean>() {
				@Override
				public Boolean call() {
					return dataManager.getDataManager().getOrgDao().saveKvs(kvs);
				}
			});
			dataManager.getDataManager().getSwitchOrgExecutor().post(task);
			Boolean success = (Boolean) task.get();
			return success != null && success;
		}else {
			return false;
		}
	}

    /**
     * Expands the department and one level of its children, then caches the department whether or
     * not the expand succeeded, so the partly filled object is still reused later.
     */
    private boolean expandAndCacheDept(String errorKey, UIDepartmentInfo dept) {
        boolean success = expandDeptRecursive(errorKey, dept, true);
        cacheDepartment(dept);
        return success;
    }

    /**
     * Expands dept from the server. When subExpand is true, it also expands each direct child with
     * subExpand false, so it goes at most one level down. It stops at the first failing child and
     * returns false, and children expanded before that keep their new data. Any exception also
     * gives false. All calls share errorKey, so a later failure overwrites an earlier stored code.
     */
    private boolean expandDeptRecursive(String errorKey, UIDepartmentInfo dept, boolean subExpand) {
        /* departments with id -1000 are not expanded */
        if (dept.getDeptId() == -1000) {
            return true;
        }

        try {
            boolean success = expandDepartment(errorKey, dept);

            UIModel.removeUsersToUndefineIfNeeded(dept);

            // The children iterated here are the fresh objects that expandDepartment just set on
            // dept.
            if (success && subExpand && dept.getDepartments() != null) {
                for (int i = 0; i < dept.getDepartments().size(); i++) {
                    boolean subSuccess = expandDeptRecursive(errorKey, (UIDepartmentInfo) dept
                            .getDepartments().get(i), false);
                    if (!subSuccess) return false;
                }

                return true;
            }

            return success;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Loads the user's details from the server on the calling thread. Only a non-null result is
     * cached in the DAO.
     */
    private UserInfo loadAndCacheUser(long gid) {
        UserInfo user = dataManager.getDataManager().getOrgUserApi().getUserDetail(gid);

        if (user != null) {
            dataManager.getDataManager().getOrgDao().cacheUser(user);
        }

        return user;
    }

    /**
     * Returns a department ready for display. The in-memory object is preferred, so listeners keep
     * receiving the same instance. Otherwise it is built from the database row, or, when no row
     * exists, a placeholder with only the ids is used. It is then filled from the database and
     * cached.
     */
    private UIDepartmentInfo loadUIDepartment(int entId, long deptId) {
        UIDepartmentInfo dept = getUIDepartmentInfoFromMem(entId, deptId);
        if (dept == null) {
            OrgDeptInfo orgDeptInfo = getDeptById(entId, deptId);
            if (orgDeptInfo != null) {
                dept = UIDepartmentInfo.Companion.create(entId, orgDeptInfo);
            } else {
                dept = new UIDepartmentInfo();
                dept.setDeptId(deptId);
                dept.setEntId(entId);
            }
        }
        // Only empty user and subdepartment lists are filled here, so data that a server expand
        // already put on a cached object is kept.
        buildUIDepartmentInfo(dept, 0);
        UIModel.removeUsersToUndefineIfNeeded(dept);
        cacheDepartment(dept);
        return dept;
    }

    private OrgDeptInfo parseOrgDept(JSONObject jsonDepartment) {
        OrgDeptInfo deptInfo = new OrgDeptInfo();
        deptInfo.setDeptId(jsonDepartment.getLongValue("id"));
        deptInfo.setSortId(jsonDepartment.getIntValue("sortId"));
        // The parent id is read as an int ("pid"), unlike the department id, which is read as a
        // long.
        deptInfo.setParentId(jsonDepartment.getIntValue("pid"));
        deptInfo.setDeptName(jsonDepartment.getString("name"));

        return deptInfo;
    }

    /**
     * Never returns null. With syncIfEmpty it reloads the list first if the list is empty, then
     * searches it by entId. When nothing matches, it builds a fallback: entId 0 gets the
     * enterprise name, which may also start a background fetch of that name, and any other entId
     * gets the default RCA name resource.
     */
    public RcaInfo findRcaInfo(int entId, boolean syncIfEmpty) {
        if (syncIfEmpty && rcaList.size() == 0) {
            reloadRcaList();
        }

        RcaInfo r = null;
        for (RcaInfo rca : (List<RcaInfo>) rcaList) {
            if (rca.getEntId() == entId) {
                r = rca;
                break;
            }
        }

        if (r == null) {
            r = new RcaInfo();
            r.setEntId(entId);

            if (entId == 0) {
                r.setName(getEnterpriseName());
            } else {
                r.setName(ResourceUtils.getFormattedString(R.string.defaultRcaName));
            }
        }

        return r;
    }

    /* builds the department and its subdepartments down to buildLevel 2 */
    @Override
    protected void buildUIDepartmentInfo(UIDepartmentInfo dept, int buildLevel) {
        // Called with level 0 from loadUIDepartment, it fills the root (0), its children (1) and
        // its grandchildren (2). Calls at level 3 return at once. A department with id -1000 is
        // left as is.
        if (buildLevel > 2 || dept == null) return;

        if (dept.getDeptId() == -1000) return;

        // Lists are loaded only when they are empty, so a department that already holds users or
        // children is not reloaded from the database.
        if (dept.getUserSize() == 0) {
            dept.setUsers(loadDeptUsers(dept.getEntId(), dept.getDeptId()));
        }

        if (dept.getDepartmentSize() == 0) {
            dept.setDepartments(loadSubDepartments(dept.getEntId(), dept.getDeptId()));
        }

        if (dept.getDepartments() != null) {
            for (int i = 0; i < dept.getDepartments().size(); i++) {
                buildUIDepartmentInfo((UIDepartmentInfo) dept.getDepartments().get(i), buildLevel + 1);
            }
        }
    }

    @Override
    public void checkDepartmentForExpandNode(final UIDepartmentInfo dept) {
        // Runs on orgTreeQueue, so it never overlaps a tree build or another expand. A null dept
        // is ignored there.
        orgTreeQueue.execute(new Task() {

            @Override
            public void run() {
                if (dept == null) return;

                if (Logger.DEBUG) {
                    Logger.debug("checkDepartmentForExpandNode:" + dept.getUserSize() + "," + dept.getDepartmentSize());
                }

                // Builds the throttle key. For example, entId 2 and deptId 15 give 2·1e9 + 15 =
                // 2000000015. A missing entry counts as time 0, which forces an expand.
                Long lastModTime = (Long) expandTimes.get((long) (dept.getEntId() * 1e9) + dept.getDeptId());
                if (lastModTime == null) lastModTime = 0L;

                // Expands again when the last successful expand was more than 180000 ms ago, or
                // when the department has no users and no subdepartments yet.
                if (lastModTime + 3 * 60 * 1000 < System.currentTimeMillis() || !dept.hasUserOrDepartment()) {
                    // Only this department is expanded (subExpand false). On failure neither the
                    // time nor the notification is updated, so the next check tries again.
                    boolean success = expandDeptRecursive(null, dept, false);
                    if (!success) return;

                    expandTimes.put((long) (dept.getEntId() * 1e9) + dept.getDeptId(), System.currentTimeMillis());
                    // Listeners receive entId, parentId and deptId so they can find the node that
                    // changed.
                    NotificationCenter.post("kCheckUIDepartmentInfoWithUpdate", dept.getEntId(), dept.getParentId(), dept.getDeptId());

                }
            }
        });
    }

    @Override
    public void didLoginSuccess() {
        // The enterprise name refresh runs in the background.
        updateEnterpriseName();
        // The org is loaded into memory only once per model. Later logins rely on the sync's own
        // reload.
        if (!orgSynced) {
            Logger.info("load org when login success");
            updateOrgToMem();
        }
        // This returns at once if a sync is already running.
        syncAndSwitchOrg();

		// refreshUserState blocks this thread until the fetched state is saved.
		refreshUserState(dataManager.getYdAccountInfo().getGid());
    }

    @Override
    public List fetchFullDepartmentNameAndJob(long gid) {
        List uiUserDepartmentInfos = new ArrayList();
        List<OrgDeptUserInfo> orgDeptUserInfoList = getOrgDeptUserInfosByGid(gid);
        if (orgDeptUserInfoList != null && orgDeptUserInfoList.size() > 0) {
            for (OrgDeptUserInfo orgDeptUserInfo : orgDeptUserInfoList) {
                UIUserDepartmentInfo userDepartmentInfo = new UIUserDepartmentInfo();
                Pair deptNamePair = getDeptPath(UserInfo.getEntId(gid), orgDeptUserInfo.getDeptId());
                // When the path cannot be built, the entry is marked invalid and falls back to the
                // department name stored on the relation, or to "" when that is null.
                if (StringUtils.isEmptyOrNull((String) deptNamePair.second)) {
                    userDepartmentInfo.setValid(false);
                    userDepartmentInfo.setDepartmentFullName(orgDeptUserInfo.getDeptName() == null ? "" :
                            orgDeptUserInfo.getDeptName());
                } else {
                    userDepartmentInfo.setDepartmentFullName((String) deptNamePair.second);
                }
                userDepartmentInfo.setEntId(UserInfo.getEntId(gid));
                userDepartmentInfo.setDeptId(orgDeptUserInfo.getDeptId());
                userDepartmentInfo.setJob(orgDeptUserInfo.getPosition());
                userDepartmentInfo.setSortLists((ArrayList) deptNamePair.first);

                uiUserDepartmentInfos.add(userDepartmentInfo);
            }
            Collections.sort(uiUserDepartmentInfos);
        }
        return uiUserDepartmentInfos;
    }

    @Override
    public void fetchUserInfosByHttp(final UIDepartmentNode node, final List tempUserInfoList) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                final List userInfoList = dataManager.getDataManager().getOrgUserApi().fetchUsers(tempUserInfoList);

                UIDepartmentInfo dept = getUIDepartmentInfoFromMem(node.entId(), node.deptId());
                for (int i = 0; dept != null && i < dept.getUserSize(); i++) {
                    UISimpleUserInfo userInfo = (UISimpleUserInfo) dept.getUsers().get(i);
                    for (int j = 0; j < userInfoList.size(); j++) {
                        UserInfo simpleUserInfo = (UserInfo) userInfoList.get(j);
                        if (simpleUserInfo.getGid() != userInfo.getGid()) continue;
                        userInfo.updateCustomFields(simpleUserInfo);
                    }
                }

                // The department is put back in the cache. A null dept is ignored by
                // cacheDepartment.
                cacheDepartment(dept);

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        NotificationCenter.post("kFetchUserDetailInfoSuccess", node.entId());
                    }
                });

            }
        });
    }

    @Override
    public void findBrotherUIDepartmentList(final int entId, final long deptId, final TaskCallback finishCallback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                OrgDeptInfo currentDept = getDeptById(entId, deptId);
                final List<UIDepartmentInfo> list = currentDept != null ? loadSubDepartments(entId, currentDept.getParentId()) : new ArrayList<UIDepartmentInfo>();
                class MyComparator implements Comparator<UIDepartmentInfo> {

                    private int compareByName(UIDepartmentInfo o1,
                                              UIDepartmentInfo o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }

                    @Override
                    public int compare(UIDepartmentInfo o1,
                                       UIDepartmentInfo o2) {
                        return compareByName(o1, o2);
                    }

                }
                Collections.sort(list, new MyComparator());

                TaskManager.getMainExecutor().post(new Task() {

                    @Override
                    public void run() {
                        if (finishCallback != null) finishCallback.onFinished(list);
                    }
                });

            }
        });
    }

    @Override
    public void findOrgDeptTree(final int entId, final long deptId, final boolean expand) {
        orgTreeQueue.execute(new Task() {
            @Override
            public void run() {
                UIDepartmentInfo dept = loadUIDepartment(entId, deptId);

                if (!expand) {
                    NotificationCenter.post("kBuildUIDepartmentInfoSuccess", entId, dept);
                }

                if (!expand && (dept.getDepartmentSize() != 0 || dept.getUserSize() != 0)) {
                    return;
                }

                String errorKey = UUID.randomUUID().toString();

                boolean success = expandAndCacheDept(errorKey, dept);

                if (!dept.hasUserOrDepartment()) {
                    return;
                }

                if (!expand) {
                    NotificationCenter.post("kBuildUIDepartmentInfoSuccess", entId, dept);
                } else {
                    if (dept.hasUserOrDepartment()) {
                        // The expand notification carries the success flag and the error key
                        // itself. Listeners can use that key to look up the stored error code.
                        NotificationCenter.post("kExpandUIDepartmentInfoSuccess", entId, dept, success, errorKey);
                    }
                }
            }
        });
    }

    @Override
    public void findOrgTree(final int entId, final long deptId, final boolean expand) {
        orgTreeQueue.execute(new Task() {
            @Override
            public void run() {
                UIDepartmentInfo dept = loadUIDepartment(entId, deptId);

                if (!expand) {
                    NotificationCenter.post("kBuildUIDepartmentInfoSuccess", entId, dept);
                }

                if (!expand && (dept.getDepartmentSize() != 0 || dept.getUserSize() != 0)) {
                    return;
                }

                String errorKey = UUID.randomUUID().toString();

                boolean success = expandAndCacheDept(errorKey, dept);

                if (!dept.hasUserOrDepartment()) {
                    return;
                }

                if (!expand) {
                    NotificationCenter.post("kBuildUIDepartmentInfoSuccess", entId, dept);
                } else {
                    if (dept.hasUserOrDepartment())
                        NotificationCenter.post("kExpandUIDepartmentInfoSuccess", entId, dept, success, dataManager.getErrorCode(errorKey));
                }
            }
        });
    }

    @Override
    public ArrayList findUIDepartmentList(final int entId, final List deptList) {
        ArrayList uiDeptList = new ArrayList();

        for (final Long deptId : (List<Long>) deptList) {
            OperationTask task = new OperationTask(new YDCallable<UIDepartmentInfo>() {
                @Override
                public UIDepartmentInfo call() {
                    return loadUIDepartment(entId, deptId);
                }
            });

            orgTreeQueue.submit(task);
            UIDepartmentInfo uiDept = (UIDepartmentInfo) task.get();
            if (uiDept == null) continue;

            uiDeptList.add((UIDepartmentInfo) task.get());
        }

        class MyComparator implements Comparator<UIDepartmentInfo> {

            private int compareByName(UIDepartmentInfo o1,
                                      UIDepartmentInfo o2) {
                return o1.getName().compareTo(o2.getName());
            }

            @Override
            public int compare(UIDepartmentInfo o1,
                               UIDepartmentInfo o2) {
                return compareByName(o1, o2);
            }

        }
        Collections.sort(uiDeptList, new MyComparator());

        return uiDeptList;
    }

    @Override
    public UserInfo findUserInfo(long gid) {
        return findUserInfo(gid, false);
    }

    @Override
    protected List getAllMemberByDeptId(long deptId) {
        List users = new ArrayList();
        for (OrgDeptUserInfo du : (List<OrgDeptUserInfo>) dataManager.getDataManager().getOrgDao().getDeptUsers(0,deptId)) {
            users.add(du.getGid());
        }
        for (OrgDeptInfo dept : (List<OrgDeptInfo>) dataManager.getDataManager().getOrgDao().getChildDepts(0,deptId)) {
            users.addAll(getAllMemberByDeptId(dept.getDeptId()));
        }

        return users;
    }

    @Override
    public JSONArray getCustomFieldsByGid(long gid) {
        return dataManager.getDataManager().getOrgDao().getCustomFields(gid);
    }

    @Override
    public OrgDeptInfo getDeptById(int entId, long deptId) {
        return dataManager.getDataManager().getOrgDao().findDept(entId, deptId);
    }

    @Override
    public String getEnterpriseName() {
        String enterpriseName = dataManager.getDataManager().getOrgCache().getEnterpriseName();
        if (StringUtils.isEmptyOrNull(enterpriseName)) {
            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                public void run() {
                    String enterpriseName = dataManager.getDataManager().getOrgUserApi().getEnterpriseName();

                    if (StringUtils.isEmptyOrNull(enterpriseName)) return;

                    dataManager.getDataManager().getOrgCache().setEnterpriseName(enterpriseName);
                    dataManager.getDataManager().getOrgCache().setEnterpriseNameUpdatedAt(System.currentTimeMillis());
                    NotificationCenter.post("kGetEnterpriseName", enterpriseName);
                }
            });
        }

        enterpriseName = StringUtils.isEmptyOrNull(enterpriseName) ? ResourceUtils.getFormattedString(R.string.defaultEnterpriseName) : enterpriseName;

        return enterpriseName;
    }

    @Override
    public List getOrgDeptUserInfosByGid(long gid) {
        return dataManager.getDataManager().getOrgDao().getUserDepts(gid);
    }

    @Override
    public RcaInfo getRcaInfo(int entId) {
        return findRcaInfo(entId, false);
    }

    @Override
    public void getRcaInfoList(final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                if (rcaList.size() == 0) {
                    reloadRcaList();
                }

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onFinished(rcaList);
                    }
                });

            }
        });
    }

    @Override
    public String getSignature(long gid) {
        return dataManager.getDataManager().getOrgDao().getSignature(gid);
    }

    @Override
    public UIDepartmentInfo getUIDepartmentInfoFromMem(int entId, long deptId) {
        synchronized (deptCache) {
            UIDepartmentInfo rootDept = (UIDepartmentInfo) getDeptCache(entId).get(0);
            UIDepartmentInfo udi = rootDept != null && rootDept.getDeptId() == 0 ? rootDept.findDepartment(deptId) : null;
            return udi != null ? udi : (UIDepartmentInfo) getDeptCache(entId).get(deptId);
        }
    }

    @Override
    public void getUserDetail(final long gid) {
        TaskManager.getGlobalExecutor().post(new Task() {

            @Override
            public void run() {
                // Notifies first with whatever is found locally, then again with the freshly
                // loaded user, so listeners may get two updates. The first one is skipped when
                // nothing is found locally.
                UserInfo simpleInfo = findUserInfo(gid, true);
                if (simpleInfo != null) notifyUserDetail(simpleInfo);

                // After the local notification, the user is loaded from the server and the state
                // is refreshed with a blocking call. If the server returns nothing, only the state
                // refresh happens.
                final UserInfo info = loadAndCacheUser(gid);
				refreshUserState(gid);
                if (info == null) return;

                // On the main executor the fresh user is always notified. The account info is
                // updated only when gid is the logged-in account.
                TaskManager.getMainExecutor().post(new Task() {

                    @Override
                    public void run() {
                        notifyUserDetail(info);
                        AccountInfo accountInfo = ApiWrapper.getInstance().getLastAccountInfo();
                        if (accountInfo.GetGid() != gid) return;

                        // The watermark is cleared and my-info-changed is posted only when a
                        // stored Chinese name exists and differs from the new one. The other
                        // fields are copied either way.
                        if (accountInfo.GetChsName() != null && !accountInfo.GetChsName().equals(info.getChsName())) {
                            ImagePresenter.WaterMarker = null;//reset watermark
                            NotificationCenter.post("NOTIFICATION_MY_INFO_CHANGED");
                        }
                        accountInfo.SetChsName(info.getChsName());
                        accountInfo.SetMobile(info.getMobile());
                        accountInfo.SetEmail(info.getEmail());
                        accountInfo.SetEngName(info.getEngName());
                        accountInfo.SetPhone(info.getPhone());
                        accountInfo.SetGender(info.getGender());
                        ApiWrapper.getInstance().saveAccountInfo();
                        AppSessionManager.getAccountModel().updateAccountInfo(new YDAccountInfo(accountInfo));
                    }
                });

            }
        });
    }

    @Override
    public void modifyPassword(final long gid, final String oldPass, final String newPass, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {

            @Override
            public void run() {
                final Integer result = dataManager.getDataManager().getOrgUserApi().updatePassword(gid, oldPass, newPass);

                if (callback != null) {
                    TaskManager.getMainExecutor().post(new Task() {

                        @Override
                        public void run() {
                            callback.onFinished(result);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void modifySignature(final String signature, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                final Pair result = dataManager.getDataManager().getOrgUserApi().setSignature(signature);
                // The signature is saved locally only when the result code is 0, with the version
                // that the server returned as the second value of the pair.
                if (((Integer) result.first).intValue() == 0) saveMySignature(signature, ((Long) result.second).longValue());
                // The callback receives only the result code, not the version.
                if (callback != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        protected void run() {
                            callback.onFinished(result.first);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean orgDbIsDownloaded() {
        try {
            return AppSessionManager.getAccountModel().getDataManager().getOrgDao().getOrgDb().tableIsExist("t_search");
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected boolean saveMySignature(final String signature, final long version) {
        OperationTask task = new OperationTask(new YDCallable<Boolean>() {
            @Override
            public Boolean call() {
                return dataManager.getDataManager().getOrgDao().saveSignature(signature, version);
            }
        });
        dataManager.getDataManager().getSwitchOrgExecutor().post(task);

        Boolean rcreuslt = (Boolean) task.get();
        NotificationCenter.post("NOTIFICATION_MY_INFO_CHANGED");

        return rcreuslt != null && rcreuslt;
    }

    @Override
    protected void sortAll(final boolean ascending, final boolean sortBySortId) {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                synchronized (deptCache) {
                    for (int j = 0; j < deptCache.size(); j++) {
                        LongSparseArray deptSet = (LongSparseArray) deptCache.valueAt(j);
                        for (int i = 0; i < deptSet.size(); i++)
                            UIModel.sortByUIDepartmentInfo((UIDepartmentInfo) deptSet.valueAt(i), ascending, sortBySortId);
                    }
                }
                NotificationCenter.post("NOTIFICATION_SET_ORG_SORT_PREFERENCE");

            }
        });
    }

    @Override
    public void syncAndSwitchOrg() {
        // With a null key the dbId argument is not used; the id is taken from the cached version
        // instead.
        syncAndSwitchOrg(null, 1);
    }

    @Override
    protected void updateOrgToMem() {
        dataManager.getDataManager().getOrgExecutor().post(new Task() {

            @Override
            public void run() {
                dataManager.getDataManager().getOrgDao().loadUserCache();
                dataManager.getDataManager().getOrgDao().loadDeptCache();
                notifyOrgSynced(true);
            }
        });
    }

    @Override
    public void updateRcaList() {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                if (reloadRcaList())
                    NotificationCenter.post("NOTIFICATION_RACLIST_UPDATED");
            }
        });
    }

    @Override
    public void updateUserInfo(final JSONObject object, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                final Integer result = dataManager.getDataManager().getOrgUserApi().updateUser(object);

                if (callback != null || (result != null && result == 0)) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                AccountInfo accountInfo = ApiWrapper.getInstance().getLastAccountInfo();
                                if (object.getString("name") != null)
                                    accountInfo.SetChsName(object.getString("name"));
                                if (object.getString("mobile") != null)
                                    accountInfo.SetMobile(object.getString("mobile"));
                                if (object.getString("phone") != null)
                                    accountInfo.SetPhone(object.getString("phone"));
                                if (object.getString("email") != null)
                                    accountInfo.SetEmail(object.getString("email"));
                                // Gender is checked with getInteger, so a missing key leaves it
                                // alone. getIntValue then reads the value.
                                if(object.getInteger("gender") != null)
                                    accountInfo.SetGender(object.getIntValue("gender"));
                                ApiWrapper.getInstance().saveAccountInfo();
                                dataManager.updateAccountInfo(YDLoginModel.getInstance().getAccountInfo());

                                ImagePresenter.WaterMarker = null;

                                TaskManager.getGlobalExecutor().post(new Task() {
                                    @Override
                                    public void run() {
                                        // The user's own record is reloaded with cloud search,
                                        // patched with shortCode when one was sent, saved to the
                                        // database on the org executor and updated in the memory
                                        // cache right away.
                                        final UserInfo info = findUserInfo(dataManager.getYdAccountInfo().getGid(), true);
										if(object.getString("shortCode") != null)
                                        info.setShortCode(object.getString("shortCode"));
                                        final List infos = new ArrayList();
                                        infos.add(info);
                                        dataManager.getDataManager().getOrgExecutor().post(new Task() {
                                            @Override
                                            public void run() {
                                                dataManager.getDataManager().getOrgDao().saveUsers(infos);
                                            }
                                        });
                                        dataManager.getDataManager().getOrgDao().cacheUserInfo(info);
                                        notifyUserDetail(info);
                                        if(object.getString("name") != null)
                                            NotificationCenter.post("NOTIFICATION_MY_INFO_CHANGED");
                                        // A position change is signalled only by the presence of a
                                        // posInfo key in the request.
                                        if (object.getString("posInfo")!=null) {
                                            NotificationCenter.post("NOTIFICATION_MY_INFO_POSITION_CHANGED");
                                        }
                                        TaskManager.getMainExecutor().post(new Task() {
                                            @Override
                                            public void run() {
                                                if (callback != null) callback.onFinished(result);
                                            }
                                        });
                                    }
                                });
                            } else {
                                // This is reached only when a callback exists, because a nonzero
                                // result enters the outer branch only through callback != null.
                                callback.onFinished(result);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void updateUserInfoForCustom(final String key, final String keyName, final String valueOrLabel, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                JSONObject obj = new JSONObject();
                obj.put("key", key);
                obj.put("value", valueOrLabel);
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(obj);

                String customAttr = new String(Base64.encode(jsonArray.toJSONString().getBytes(), Base64.NO_WRAP));
                JSONObject updateObj = new JSONObject();
				updateObj.put("gid", dataManager.getYdAccountInfo().getGid());
                updateObj.put("customAttr", customAttr);
                final Integer result = dataManager.getDataManager().getOrgUserApi().updateUser(updateObj);

                if (result == 0) {
                    JSONArray customField = mergeCustomField(key, keyName, valueOrLabel);
                    dataManager.getDataManager().getOrgDao().saveCustomField(dataManager.getYdAccountInfo().getGid(), customField.toJSONString());
                }

                final UserInfo info = findUserInfo(dataManager.getYdAccountInfo().getGid(), true);

                notifyUserDetail(info);

                if (callback != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        protected void run() {
                            callback.onFinished(result);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected UserInfo findUserInfo(long gid, boolean cloudSearch) {
        return dataManager.getDataManager().getOrgDao().getUser(gid, cloudSearch);
    }

    @Override
    public void getRcaInfo(final int entId, final boolean syncIfEmpty, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                final RcaInfo info = findRcaInfo(entId, syncIfEmpty);

                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onFinished(info);
                    }
                });
            }
        });
    }

    @Override
    public void syncAndSwitchOrg(final String orgDbKey, final long dbId) {
        // The guard is checked on the caller's thread. A call made while a sync is running returns
        // without any notification.
        if (syncing) return;
        syncing = true;

        TaskManager.getGlobalExecutor().post(new Task() {

            @Override
            public void run() {
                // The cached pair holds the current file id (first) and version (second).
                Pair result = dataManager.getDataManager().getOrgCache().getOrgFileIdAndVersion();

                // Without a given key, the server is asked for the file id that matches the cached
                // version, and that version becomes the id to store. With a key, both the key and
                // dbId come from the caller.
                String orgKey = orgDbKey != null ? orgDbKey : dataManager.getDataManager().getOrgUserApi().getDbFileId((Long) result.second);

                long orgKeyId = orgDbKey != null ? dbId : (Long) result.second;
                if (StringUtils.isEmptyOrNull(orgKey)) {
                    notifySyncResult(false);
                    return;
                }

                String dbPath = DisplayUtils.getAccountDbPath(dataManager.getYdAccountInfo());
                OrgDbManager orgDbMgr = dataManager.getDataManager().getOrgDao();
                String currentDbPath = FileUtils.combineFilePath(dbPath, orgDbMgr.getOrgDbFileName());

                // Nothing is downloaded when the id equals the cached one and the current database
                // file exists, and that case reports success.
                if (orgKey.equals(result.first) && FileUtils.isFileExists(currentDbPath)) {
                    notifySyncResult(true);
                    return;
                }

                // The new file is named for the next version. For example, a current version of 4
                // gives the name built for 5, and switchOrgDb is later passed 5 as well.
                long currDbVersion = orgDbMgr.getOrgDbVersion();
                String dbName = orgDbMgr.buildOrgDbFileName(1 + currDbVersion);
                String dbDir = FileUtils.INTERNAL_FILE_PATH;
                String dbTempPath = FileUtils.combineFilePath(dbDir, dbName);
                FileUtils.mkdirs(dbDir);

                final long dbVersion = currDbVersion;
                dbSwitched = true;
                if (!dataManager.getDataManager().getOrgUserApi().downloadSearchIndex(orgKey, dbTempPath)) {
                    notifySyncResult(false);
                    return;
                }

                // The downloaded file is encrypted in place with the account's DAO key before it
                // is switched in. Failure ends the sync.
                if (!DBMigrationModel.encryptDatabase(dbDir, dbName, DbUtils.DaoConfig.getKey(dataManager.getYdAccountInfo()))) {
                    notifySyncResult(false);
                    return;
                }

                final String dbPathButcher = dbTempPath;
                OperationTask task = new OperationTask(new YDCallable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return dataManager.getDataManager().getOrgDao().switchOrgDb(dbPathButcher, dbVersion + 1L);
                    }
                });
                // The switch runs on the org executor and is awaited. On success the key and id
                // are stored before notifying, and updateOrgToMem then posts kOrgSyncFinished with
                // dbSwitched set to true.
                dataManager.getDataManager().getOrgExecutor().post(task);

                Boolean rcreuslt = (Boolean) task.get();
                if (rcreuslt != null && rcreuslt) {
                    dataManager.getDataManager().getOrgCache().setOrgFileVersion(orgKey, orgKeyId);
                    notifySyncResult(true);
                    updateOrgToMem();
                } else {
                    notifySyncResult(false);
                    return;
                }
            }
        });
    }

    @Override
    public List findUserInfo(List gids) {
        return dataManager.getDataManager().getOrgDao().loadUsers(gids, true);
    }

}
