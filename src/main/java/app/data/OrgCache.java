/*
 * Keeps organization data for the account in the account's pref store: a JSON list of deleted user
 * ids, the enterprise name and its update time, and the org file id with its server version. Each
 * call reads or writes the store directly, with no copy kept in memory. The deleted-user list is
 * read, changed and written back whole on every add or remove.
 */
package app.data;

import android.util.Pair;

import com.alibaba.fastjson.JSON;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.utils.FileCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrgCache {

    private AccountDataManager dataManager;
    private FileCache prefStore;

    protected OrgCache(AccountDataManager accountDataManager) {
        dataManager = accountDataManager;
        prefStore = dataManager.getPrefStore();
    }

    private void saveDeletedUsers(List deletedUsers) {
        String json = JSON.toJSONString(deletedUsers);
        prefStore.putString("kCacheDeletedUsers", json);
    }

    /**
     * Adds only ids not already present: stored [3, 7] plus [7, 9] saves [3, 7, 9].
     */
    public void addDeletedUsers(List userIds) {
        List deletedUsers = getDeletedUsers();
        for (Iterator localIterator = userIds.iterator(); localIterator.hasNext(); ) {
            long userId = ((Long) localIterator.next()).longValue();
            if (!deletedUsers.contains(Long.valueOf(userId)))
                deletedUsers.add(Long.valueOf(userId));
        }
        saveDeletedUsers(deletedUsers);
    }

    /**
     * Drops the given users from the stored list, then rewrites it.
     */
    public void removeDeletedUsers(List userIds) {
        List deletedUsers = getDeletedUsers();
        deletedUsers.removeAll(userIds);
        saveDeletedUsers(deletedUsers);
    }

    /**
     * An unparsable stored value is logged and reset to "[]"; a null parse result also becomes an
     * empty list, so callers never get null.
     */
    public List getDeletedUsers() {
        String deleteUsersString = prefStore.getString("kCacheDeletedUsers");
        List lst;
        try {
            lst = JSON.parseArray(deleteUsersString, Long.class);
        } catch (Exception e) {
            Logger.error(e);
            lst = null;
            prefStore.putString("kCacheDeletedUsers", "[]");
        }
        if (lst == null) {
            lst = new ArrayList();
        }
        return lst;
    }

    public String getEnterpriseName() {
        return prefStore.getString("kCacheEnterpriseName");
    }

    /**
     * Any read or parse failure, such as a missing version, returns version 1 with whatever file
     * id was already read.
     */
    public Pair getOrgFileIdAndVersion() {
        String orgFileId = null;
        try {
            orgFileId = prefStore.getString("kOrgFileId");
            long orgServerVersion = Long.parseLong(prefStore.getString("kOrgServerVersion"));
            return new Pair(orgFileId, Long.valueOf(orgServerVersion));
        } catch (Exception e) {
        }
        return new Pair(orgFileId, Long.valueOf(1L));
    }

    public void setEnterpriseNameUpdatedAt(long enterpriseNameUpdatedAt) {
        prefStore.putObject("kEnterpriseNameKeyLastUpdatedAt", enterpriseNameUpdatedAt);
    }

    public void setEnterpriseName(String enterpriseName) {
        prefStore.putString("kCacheEnterpriseName", enterpriseName);
    }

    /**
     * The version is stored as text, which getOrgFileIdAndVersion parses back into a long.
     */
    public void setOrgFileVersion(String fileId, long orgServerVersion) {
        prefStore.putString("kOrgServerVersion", "" + orgServerVersion);
        prefStore.putString("kOrgFileId", fileId);
    }
}
