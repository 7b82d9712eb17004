/*
 * Builds a list of suggested users off the calling thread and hands it out as a notification.
 * getRecommendedUserList submits a task that reads three uid lists from the app state cache.
 * collectCandidates merges them without duplicates, loads their user records, and drops fake
 * users, deleted users and users with the account's gid. The task then wraps the remaining users
 * as UI items and posts them under one notification key.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.item.UISimpleUserInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;

import java.util.ArrayList;
import java.util.List;

public final class RecommendedUserModel extends YDSelectModel {
    private ModelManager clientContext;

    protected RecommendedUserModel(ModelManager modelManager) {
        clientContext = modelManager;
    }

    private List collectCandidates(final List<Long> modifyOwnerUids,
                                           final List<Long> modifyColleagueUids,
                                           final List<Long> modifyFriendUids) {

        // Merges the lists in order: the first list, then uids from the second that were not
        // already added, then new uids from the third. For example, [1,2], [2,3] and [3,4] give
        // [1,2,3,4].
        List<Long> allUids = new ArrayList<Long>();
        for (long uid: modifyOwnerUids) {
            if (!allUids.contains(uid)) {
                allUids.add(uid);
            }
        }
        for (long uid: modifyColleagueUids) {
            if (!allUids.contains(uid)) {
                allUids.add(uid);
            }
        }
        for (long uid: modifyFriendUids) {
            if (!allUids.contains(uid)) {
                allUids.add(uid);
            }
        }

        List<UserInfo> fetchedUsers =  clientContext.getDataManager().getOrgDao().loadUsers(allUids, false);
        List<UserInfo>  allUsers = new ArrayList<UserInfo>();
        for (UserInfo data : fetchedUsers) {
            // Fake or deleted records are skipped even though loadUsers returned them.
            if (data.isFake() || data.isDeleted()) {
                continue;
            }
            // Users whose gid equals the logged-in account's gid are excluded, so the result never
            // contains a user with that gid.
            if (data.getGid() == clientContext.getYdAccountInfo().getGid()) {
                continue;
            }

            allUsers.add(data);
        }

        return allUsers;
    }

    @Override
    public void getRecommendedUserList() {
        // Runs on the operation dispatcher, so this method returns at once and the result arrives
        // only through the notification posted below.
        OperationDispatcher.submit(new OperationTask(new YDCallable<Void>() {
            @Override
            public Void call() {
                List<Long> modifyOwnerUids = clientContext.getDataManager().getAppStateCache().getHotContacts();
                List<Long> modifyColleagueUids = clientContext.getDataManager().getAppStateCache().getRecentContacts();
                List<Long> modifyFriendUids = clientContext.getDataManager().getAppStateCache().getFrequentContacts();

                // None of the three cache lists may be null, because collectCandidates iterates
                // each of them directly.
                List<UserInfo> usersList = collectCandidates(modifyOwnerUids, modifyColleagueUids, modifyFriendUids);

                List<UISimpleUserInfo> uiUserInfoList = new ArrayList<UISimpleUserInfo>(usersList.size());
                for (UserInfo uer : usersList) {
                    uiUserInfoList.add(UISimpleUserInfo.Companion.create(uer));
                }

                // Listeners get the list as the single element of the argument array. An empty
                // list is still posted when no user survives filtering.
                NotificationCenter.post("kHOTLISTNOTIFICATION", new Object[]{uiUserInfoList});

                return null;
            }
        }));

    }

}
