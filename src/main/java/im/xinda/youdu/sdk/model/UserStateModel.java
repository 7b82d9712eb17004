/*
 * Caches online-state indexes for users and keeps the server following the users whose states it
 * holds. States of users in the account's own enterprise go in userStates; users that
 * UserInfo.isOtherEnt reports as other-enterprise go in otherEntStates and are followed through
 * the RCA calls. Incoming states from onUserState update these caches, refresh department
 * notifications, and fire callbacks registered per activity key. userStates is capped near 500
 * entries, and an entry can be evicted once it has not been read through getUserSate for ten
 * minutes. Several entry points post their work to the main executor.
 */
package im.xinda.youdu.sdk.model;

import android.util.LongSparseArray;
import android.util.Pair;

import im.xinda.youdu.jgapi.UserState;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.Signable;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserStateModel extends YDStateModel {
    private ModelManager modelManager;
    /**
     * Insertion-ordered, and re-putting an existing key keeps its position, so the first keys are
     * those cached earliest and are the first eviction candidates.
     */
    private LinkedHashMap userStates = new LinkedHashMap<Long, Integer>();
    private LongSparseArray otherEntStates = new LongSparseArray<Integer>();
    /**
     * Last read time per gid, written by getUserSate and consulted by isEvictable.
     */
    private LongSparseArray lastAccessTimes = new LongSparseArray<Long>();
    /**
     * Maps an activity key to the gid list it watches and the callback to run when any of those
     * gids changes state.
     */
    private Map activityCallbacks = Collections.synchronizedMap(new HashMap<String, Pair<List, TaskCallback>>());

    protected UserStateModel(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    /**
     * Walks from the oldest entry and stops at the first one still in use, so a recently read
     * early entry protects all later ones. For example, 503 entries with the first three evictable
     * lose exactly those three, leaving 500.
     */
    private void trimStateCache() {
        if (userStates.size() > 500) {
            ArrayList<Long> purgeKeys = new ArrayList<Long>();

            for (Object objKey : userStates.keySet()) {
                Long userGid = (Long) objKey;
                if (!isEvictable(userGid))
                    break;

                purgeKeys.add(userGid);

                if (userStates.size() - purgeKeys.size() <= 500)
                    break;
            }

            if (purgeKeys.size() > 0) {
                for (Long userGid : purgeKeys)
                    userStates.remove(userGid);

                // The server stops sending updates for the purged users.
                ApiWrapper.getInstance().unfollowUserState(purgeKeys);
            }

            // Re-follows the current user, whose own entry may have been among those purged.
            fetchMyState();
        }
    }

    private void pushUserStates(ArrayList<Long> userGids, boolean isRca) {
        if (isRca)
            ApiWrapper.getInstance().followRcaUserState(userGids);
        else
            ApiWrapper.getInstance().followUserState(userGids);
    }

    /**
     * Returns (own-enterprise gids, other-enterprise gids) not yet cached. Duplicates in the input
     * are not merged, and a null list gives two empty lists.
     */
    private Pair<ArrayList<Long>, ArrayList<Long>> partitionUsersToSign(List<? extends Signable> signable) {
        ArrayList<Long> youduUserGids = new ArrayList<Long>();
        ArrayList<Long> otherEntUserGids = new ArrayList<Long>();

        if (signable != null) {
            for (Signable s : signable) {
                Long userGid = s.getUserGid();

                if (UserInfo.isOtherEnt(s.getUserGid())) {
                    if (otherEntStates.get(userGid) != null)
                        continue;

                    otherEntUserGids.add(userGid);
                } else {
                    if (userStates.containsKey(userGid))
                        continue;

                    youduUserGids.add(s.getUserGid());
                }
            }
        }

        return new Pair<>(youduUserGids, otherEntUserGids);
    }

    private void applyUserStates(final ArrayList<UserState> states, boolean isRca) {
        // Sorts the caller's list in place by ascending gid before it is stored and passed to the
        // department index update.
        Collections.sort(states, new Comparator<UserState>() {
            private int compareByGid(UserState us0, UserState us1) {
                if (us0.getGid() < us1.getGid())
                    return -1;
                else if (us0.getGid() > us1.getGid())
                    return 1;
                else
                    return 0;
            }

            @Override
            public int compare(UserState us0, UserState us1) {
                return compareByGid(us0, us1);
            }
        });

        ArrayList entIds = new ArrayList();

        // RCA updates collect each distinct enterprise id present; own-enterprise updates always
        // use enterprise 0.
        if (isRca) {
            for (UserState userState : states) {
                otherEntStates.put(userState.getGid(), userState.getState());

                int entId = UserInfo.getEntId(userState.getGid());
                if (!entIds.contains(entId))
                    entIds.add(entId);
            }
        } else {
            entIds.add(0);

            long currentUserGid = modelManager.getYdAccountInfo().getGid();
            for (UserState userState : states) {
                this.userStates.put(userState.getGid(), userState.getState());

                // An update of the current user's own state also triggers a refresh of the active
                // client list.
                if (userState.getGid() == currentUserGid) {
                    Logger.info("current state is " + getMyState());
                    modelManager.getOtherModel().fetchActiveClients(true, null);
                }
            }
        }

        for (Object entId : entIds) {
            // Departments not loaded in memory are skipped, and no notification is posted for that
            // enterprise.
            UIDepartmentInfo department = modelManager.getOrgModel().getUIDepartmentInfoFromMem((int) entId, 0);
            if (department == null)
                continue;

            List<Long> indexPathTree = UIModel.findDeptIdsAndUpdateStateIndexWithSort(department, states);
            NotificationCenter.post("kStateDeptInfoNotification", stateSort(), (int) entId, indexPathTree);
        }

        // Callbacks run off the caller's thread on a copy taken under the map's lock, so
        // registrations changing meanwhile do not disturb the loop.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                ArrayList snapshot;
                synchronized (activityCallbacks) {
                    snapshot = new ArrayList(activityCallbacks.values());
                }
                for (Object pairObj : snapshot) {
                    Pair<List, TaskCallback> pair = (Pair<List, TaskCallback>) pairObj;
                    for (Object stateObj : states) {
                        UserState state = (UserState) stateObj;
                        // Each watched list fires at most once per batch: the callback runs on the
                        // main thread, and the user notification names only the first matching
                        // gid.
                        if (pair.first.indexOf(state.getGid()) != -1) {
                            TaskManager.getMainExecutor().post(new Task() {
                                @Override
                                public void run() {
                                    TaskCallback callback = pair.second;
                                    if (callback != null)
                                        callback.onFinished(true);
                                }
                            });
                            NotificationCenter.post("kStateUserInfoNotification", state.getGid());
                            break;
                        }
                    }
                }
            }
        });
    }

    private boolean isEvictable(long userGid) {
        // At or below the cap nothing is evictable. A gid that was never read is evictable at
        // once.
        if (userStates.size() <= 500)
            return false;

        Long accessTime = (Long) lastAccessTimes.get(userGid);
        if (accessTime == null)
            return true;

        long present = System.currentTimeMillis();
        // A state not read for ten minutes may be dropped
        if ((accessTime + 600000L) < present) {
            // The access record is dropped together with the verdict, so the gid counts as unread
            // from then on.
            lastAccessTimes.remove(userGid);
            return true;
        } else {
            return false;
        }
    }

    private void syncAllStates() {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                // Trims first so that only the remaining users are re-followed.
                trimStateCache();

                ArrayList<Long> userGids = new ArrayList<Long>(userStates.keySet());
                pushUserStates(userGids, false);
            }

        });
    }

    @Override
    public void clearRcaState() {
        // Resets every other-enterprise user to state index 0 through the normal update path, so
        // notifications and callbacks fire. Nothing is posted when no such users are cached.
        final ArrayList<UserState> states = new ArrayList<UserState>(otherEntStates.size());

        for (int i = 0; i < otherEntStates.size(); ++i)
            states.add(new UserState(otherEntStates.keyAt(i), 0));

        if (states.size() == 0)
            return;

        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                applyUserStates(states, true);
            }
        });
    }

    @Override
    public String getMyState() {
        return getUserSate(modelManager.getYdAccountInfo().getGid());
    }

    @Override
    public int getStateIndex(long userGid) {
        // Unknown users read as index 0.
        Integer value = (UserInfo.isOtherEnt(userGid) ? (Integer) otherEntStates.get(userGid) : (Integer) userStates.get(userGid));
        return value == null ? 0 : value;
    }

    @Override
    public String getUserSate(long userGid) {
        int value = getStateIndex(userGid);

        // Out-of-range indexes give an empty string and do not count as a read.
        if (value >= strUserStates.length || value < 0)
            return "";

        // Recording the read keeps this gid from being evicted for the next ten minutes.
        lastAccessTimes.put(userGid, System.currentTimeMillis());
        return strUserStates[value];
    }

    @Override
    public int getUserStateType(long userGid) {
        return YDStateModel.getUserStateType(getStateIndex(userGid));
    }

    public void fetchMyState() {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                long myGid = modelManager.getYdAccountInfo().getGid();

                ArrayList<Long> userGids = new ArrayList<>();
                userGids.add(myGid);

                pushUserStates(userGids, false);
            }
        });
    }

    public void signUnknownUsers(List unknownUsers) {
        // Changes the caller's list, and requires it to be an ArrayList because of the cast below.
        // Only userStates is used to filter out known gids.
        unknownUsers.removeAll(userStates.keySet());
        if (unknownUsers.size() > 0)
            pushUserStates((ArrayList<Long>) unknownUsers, false);
    }

    @Override
    public void onLoginSuccess() {
        // Re-follows every cached user, then the current user.
        syncAllStates();
        fetchMyState();
    }

    @Override
    public void onUserState(ArrayList<UserState> states, boolean isRca) {
        applyUserStates(states, isRca);
    }

    @Override
    public void resignRcaUser() {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                ArrayList<Long> userGids = new ArrayList<>(otherEntStates.size());
                for (int i = 0; i < otherEntStates.size(); ++i)
                    userGids.add(otherEntStates.keyAt(i));
                pushUserStates(userGids, true);
            }
        });
    }

    @Override
    public void signUserListStateForActivity(final String keyName, List userGids, final TaskCallback callback) {
        // Registering the same key again replaces the earlier list and callback.
        activityCallbacks.put(keyName, new Pair<>(userGids, callback));

        // Copied so that the registered list is not shrunk by signUnknownUsers.
        ArrayList<Long> newUserList = new ArrayList(userGids);
        signUnknownUsers(newUserList);
    }

    @Override
    public void signUsersState(List states) {
        Pair<ArrayList<Long>, ArrayList<Long>> partitioned = partitionUsersToSign(states);

        if (partitioned.first.size() > 0)
            pushUserStates(partitioned.first, false);

        if (partitioned.second.size() > 0)
            pushUserStates(partitioned.second, true);
    }

    @Override
    public boolean stateSort() {
        // The sort flag is read from the memo store on each call.
        return modelManager.getDataManager().getMemoDao().getSortState();
    }

    @Override
    public void unsignUserListStateForActivity(String keyName) {
        // Once removed, later state updates no longer reach this key's callback.
        activityCallbacks.remove(keyName);
    }
}
