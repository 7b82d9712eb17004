package im.xinda.youdu.sdk.model;

import android.util.Pair;

import im.xinda.youdu.sdk.datastructure.searchresult.SearchAppItem;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchCollectionMsgItem;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchContactItem;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchDeptItem;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchItem;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchMessageItem;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchNoIndex;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchSessionItem;
import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.datastructure.tables.OrgDeptInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.MatchResultInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches the account's local data: users and departments in the org database, sessions in the
 * session database, apps of the collection model and the message index. The searchAll calls post
 * kSearchAllCompleted (key, result type, items, offset, count) once per result type; the others
 * answer their callback on the main thread.
 */
final class SearchModelImpl extends YDSearchModel {
    private final ModelManager modelManager;
    /** Messages of the last global message search by session, read by getSearchMessageList. */
    private final Map<String, List<MessageIndexInfo>> messageCache = new HashMap<>();
    private String messageCacheKey;
    /** True while the cache holds every message of messageCacheKey from a global search. */
    private boolean messageCacheComplete;

    SearchModelImpl(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    private static void inBackground(final Runnable work) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                work.run();
            }
        });
    }

    private static <T> void answer(final TaskCallback<T> callback, final T result) {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            protected void run() {
                callback.onFinished(result);
            }
        });
    }

    private static MatchResultInfo match(String text, String key) {
        try {
            return DisplayUtils.matchText(text, key);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    private static MatchResultInfo matchUser(UserInfo user, String key) {
        try {
            return DisplayUtils.matchUser(user, key, true);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /** The items from offset on, at most count of them, after sorting by how well they matched. */
    private static List<SearchItem> page(List<SearchItem> items, int offset, int count) {
        Collections.sort(items);
        int from = Math.min(Math.max(offset, 0), items.size());
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + count)));
    }

    /** Marks where the key stands in each message's text, for highlighting. */
    private static List<MessageIndexInfo> withMatchPlace(List<MessageIndexInfo> infos, String key) {
        if (infos == null) {
            return new ArrayList<>();
        }
        for (MessageIndexInfo info : infos) {
            int index = info.getKey() == null ? -1 : info.getKey().toLowerCase(Locale.getDefault())
                    .indexOf(key.toLowerCase(Locale.getDefault()));
            info.setMatchPlace(new Pair<>(Math.max(index, 0), index < 0 ? 0 : index + key.length()));
        }
        return infos;
    }

    private SearchContactItem contactItem(UserInfo user, MatchResultInfo matchResult) {
        SearchContactItem item = new SearchContactItem();
        item.setUserInfo(user);
        item.setUserGid(user.getGid());
        item.setName(user.getChsName());
        matchResult.setMatchInTitle(matchResult.getMatchType() != MatchResultInfo.Type.Mobile
                && matchResult.getMatchType() != MatchResultInfo.Type.Phone
                && matchResult.getMatchType() != MatchResultInfo.Type.Account);
        item.setMatchResultInfo(matchResult);
        return item;
    }

    private List<SearchItem> searchContacts(String key, int offset, int count) {
        List<SearchItem> items = new ArrayList<>();
        List users = modelManager.getDataManager().getOrgDao().searchUsers(key, offset, count, true);
        if (users != null) {
            for (Object user : users) {
                MatchResultInfo matchResult = matchUser((UserInfo) user, key);
                if (matchResult != null) {
                    items.add(contactItem((UserInfo) user, matchResult));
                }
            }
        }
        Collections.sort(items);
        return items;
    }

    private List<SearchItem> searchSessionMembers(String key, String sessionId, int offset, int count) {
        List<SearchItem> items = new ArrayList<>();
        SessionInfo session = modelManager.getDataManager().getSessionDao().getSession(sessionId, true);
        if (session != null && session.getMember() != null) {
            List<UserInfo> users = modelManager.getOrgModel().findUserInfo(session.getMember());
            for (UserInfo user : users == null ? new ArrayList<UserInfo>() : users) {
                MatchResultInfo matchResult = matchUser(user, key);
                if (matchResult != null) {
                    items.add(contactItem(user, matchResult));
                }
            }
        }
        return page(items, offset, count);
    }

    private List<SearchItem> searchSessions(String key, int offset, int count) {
        List<SearchItem> items = new ArrayList<>();
        for (Object o : modelManager.getDataManager().getSessionDao().listSessions()) {
            SessionInfo session = (SessionInfo) o;
            SearchSessionItem item = new SearchSessionItem();
            item.setSessionInfo(session);
            MatchResultInfo matchResult = match(UIModel.getTitleName(session), key);
            if (matchResult != null) {
                matchResult.setMatchInTitle(true);
            } else if (!session.isSingleSession() && session.getMember() != null) {
                // A group whose title does not match is found by a member's name.
                List<UserInfo> members = modelManager.getOrgModel().findUserInfo(session.getMember());
                for (UserInfo member : members == null ? new ArrayList<UserInfo>() : members) {
                    MatchResultInfo memberMatch = match(member.getChsName(), key);
                    if (memberMatch != null) {
                        memberMatch.setMatchType(MatchResultInfo.Type.Member);
                        item.setContainUserName(member.getChsName());
                        matchResult = memberMatch;
                        break;
                    }
                }
            }
            if (matchResult != null) {
                item.setMatchResultInfo(matchResult);
                items.add(item);
            }
        }
        return page(items, offset, count);
    }

    private List<SearchItem> searchDepts(String key, int offset, int count) {
        List<SearchItem> items = new ArrayList<>();
        List depts = modelManager.getDataManager().getOrgDao().queryAllDepts();
        for (Object o : depts == null ? new ArrayList<>() : depts) {
            OrgDeptInfo dept = (OrgDeptInfo) o;
            MatchResultInfo matchResult = match(dept.getDeptName(), key);
            if (matchResult != null) {
                SearchDeptItem item = new SearchDeptItem();
                item.setOrgDeptInfo(dept);
                item.setMatchResultInfo(matchResult);
                items.add(item);
            }
        }
        return page(items, offset, count);
    }

    private List<SearchItem> searchApps(String key, int offset, int count) {
        List<SearchItem> items = new ArrayList<>();
        List<AppInfo> apps = modelManager.getCollectionModel().getAppInfos();
        for (AppInfo app : apps == null ? new ArrayList<AppInfo>() : apps) {
            MatchResultInfo matchResult = match(app.getAppName(), key);
            if (matchResult != null) {
                SearchAppItem item = new SearchAppItem();
                item.setAppInfo(app);
                item.setMatchResultInfo(matchResult);
                items.add(item);
            }
        }
        return page(items, offset, count);
    }

    /** One item a session, holding that session's matching messages, newest session first. */
    private List<SearchItem> searchMessageItems(String key, int offset, int count) {
        List<MessageIndexInfo> infos = withMatchPlace(
                modelManager.getDataManager().getMessageSearchDb().searchMessages(key, 0, Integer.MAX_VALUE), key);
        Map<String, List<MessageIndexInfo>> bySession = new LinkedHashMap<>();
        for (MessageIndexInfo info : infos) {
            List<MessageIndexInfo> list = bySession.get(info.getSessionId());
            if (list == null) {
                list = new ArrayList<>();
                bySession.put(info.getSessionId(), list);
            }
            list.add(info);
        }
        synchronized (messageCache) {
            messageCache.clear();
            messageCache.putAll(bySession);
            messageCacheKey = key;
            messageCacheComplete = true;
        }
        List<SearchItem> items = new ArrayList<>();
        for (Map.Entry<String, List<MessageIndexInfo>> entry : bySession.entrySet()) {
            SearchMessageItem item = new SearchMessageItem();
            item.setSessionId(entry.getKey());
            item.setMessageIndexInfo(entry.getValue());
            MatchResultInfo matchResult = new MatchResultInfo(MatchResultInfo.Type.Time, key, 0, key.length(), key);
            matchResult.setTime(item.getFirstTime());
            item.setMatchResultInfo(matchResult);
            items.add(item);
        }
        return page(items, offset, count);
    }

    private List<SearchItem> searchCollections(String key, int offset, int count) {
        List<SearchItem> items = new ArrayList<>();
        for (MessageIndexInfo info : withMatchPlace(
                modelManager.getDataManager().getMessageSearchDb().searchCollectedMessages(key, offset, count), key)) {
            SearchCollectionMsgItem item = new SearchCollectionMsgItem();
            item.setMessageIndexInfo(info);
            MatchResultInfo matchResult = new MatchResultInfo(MatchResultInfo.Type.Time, info.getKey(),
                    info.getMatchPlace().first, info.getMatchPlace().second - info.getMatchPlace().first, key);
            matchResult.setTime(info.getTime());
            item.setMatchResultInfo(matchResult);
            items.add(item);
        }
        return items;
    }

    private List<SearchItem> searchByType(String key, String searchType, String sessionId, int offset, int count) {
        if (kResultTypeContacts.equals(searchType)) {
            return searchContacts(key, offset, count);
        } else if (kResultTypeSessionMember.equals(searchType)) {
            return searchSessionMembers(key, sessionId, offset, count);
        } else if (kResultTypeSession.equals(searchType)) {
            return searchSessions(key, offset, count);
        } else if (kResultTypeDept.equals(searchType)) {
            return searchDepts(key, offset, count);
        } else if (kResultTypeAppSession.equals(searchType)) {
            return searchApps(key, offset, count);
        } else if (kResultTypeMessage.equals(searchType)) {
            return searchMessageItems(key, offset, count);
        } else if (kResultTypeCollection.equals(searchType)) {
            return searchCollections(key, offset, count);
        }
        return new ArrayList<>();
    }

    @Override
    public void searchUsersByKey(final String key, final int top, final int all) {
        inBackground(() -> {
            List users = modelManager.getDataManager().getOrgDao().searchUsers(key, top, all, false);
            NotificationCenter.post(kSearchUsersCompleted, key, users == null ? new ArrayList<>() : users, true);
        });
    }

    @Override
    public void searchAllByKey(final String key, final int offset, final int count) {
        inBackground(() -> {
            for (String type : new String[]{kResultTypeContacts, kResultTypeSession, kResultTypeDept,
                    kResultTypeAppSession, kResultTypeMessage, kResultTypeCollection}) {
                NotificationCenter.post(kSearchAllCompleted, key, type, searchByType(key, type, null, offset, count), offset, count);
                // Without the organisation's search index contacts are found only among the users
                // already loaded; a row after them offers the index's download.
                if (kResultTypeContacts.equals(type) && !modelManager.getOrgModel().orgDbIsDownloaded()) {
                    List<SearchItem> noIndex = new ArrayList<>();
                    noIndex.add(new SearchNoIndex());
                    NotificationCenter.post(kSearchAllCompleted, key, kResultTypNoSearchIndex, noIndex, offset, count);
                }
            }
        });
    }

    @Override
    public void searchAllByKeyAndSearchType(final String key, final String searchType, final String sessionId, final int offset, final int count) {
        // sessionId scopes the member search.
        inBackground(() -> NotificationCenter.post(kSearchAllCompleted, key, searchType,
                searchByType(key, searchType, sessionId, offset, count), offset, count));
    }

    @Override
    public void searchUsersForPhone(final String phoneWork, final TaskCallback<List<UserInfo>> done) {
        inBackground(() -> {
            List users = modelManager.getDataManager().getOrgDao().searchUsersByPhone(phoneWork);
            answer(done, users == null ? new ArrayList<UserInfo>() : (List<UserInfo>) users);
        });
    }

    @Override
    public void getDateMessages(final String sessionCode, final TaskCallback<HashMap<Long, List<Long>>> callback) {
        // Message ids of the session by the start of the day they were sent on.
        inBackground(() -> {
            HashMap<Long, List<Long>> byDay = new HashMap<>();
            List<MessageIndexInfo> infos = modelManager.getDataManager().getMessageSearchDb()
                    .searchMessagesInSession(sessionCode, "", 0, Integer.MAX_VALUE);
            Calendar calendar = Calendar.getInstance();
            for (MessageIndexInfo info : infos == null ? new ArrayList<MessageIndexInfo>() : infos) {
                calendar.setTimeInMillis(info.getTime());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                List<Long> ids = byDay.get(calendar.getTimeInMillis());
                if (ids == null) {
                    ids = new ArrayList<>();
                    byDay.put(calendar.getTimeInMillis(), ids);
                }
                ids.add(info.getMsgId());
            }
            answer(callback, byDay);
        });
    }

    @Override
    public void searchLinkMessages(final String sessionId, final String key, final int offset, final int limit, final TaskCallback<List<MessageIndexInfo>> callback) {
        // The session's messages that hold both a link and the key.
        inBackground(() -> {
            List<MessageIndexInfo> links = new ArrayList<>();
            for (MessageIndexInfo info : withMatchPlace(modelManager.getDataManager().getMessageSearchDb()
                    .searchMessagesInSession(sessionId, key, 0, Integer.MAX_VALUE), key)) {
                if (info.getKey() != null && (info.getKey().contains("http://") || info.getKey().contains("https://"))) {
                    links.add(info);
                }
            }
            int from = Math.min(Math.max(offset, 0), links.size());
            answer(callback, new ArrayList<>(links.subList(from, (int) Math.min(links.size(), (long) from + limit))));
        });
    }

    @Override
    public void searchMessagesByUser(final String sessionId, final long senderGid, final int offset, final int limit, final TaskCallback<List<MessageIndexInfo>> callback) {
        // Every indexed message of that sender in the session.
        inBackground(() -> {
            List<MessageIndexInfo> infos = modelManager.getDataManager().getMessageSearchDb()
                    .searchMessagesBySender(sessionId, senderGid, "", offset, limit);
            answer(callback, infos == null ? new ArrayList<MessageIndexInfo>() : infos);
        });
    }

    @Override
    public void searchMessage(final String key, final int offset, final int limit, final TaskCallback<List<MessageIndexInfo>> callback) {
        inBackground(() -> {
            List<MessageIndexInfo> infos = withMatchPlace(
                    modelManager.getDataManager().getMessageSearchDb().searchMessages(key, offset, limit), key);
            synchronized (messageCache) {
                if (!key.equals(messageCacheKey)) {
                    messageCache.clear();
                    messageCacheKey = key;
                    messageCacheComplete = false;
                }
                for (MessageIndexInfo info : messageCacheComplete ? new ArrayList<MessageIndexInfo>() : infos) {
                    List<MessageIndexInfo> list = messageCache.get(info.getSessionId());
                    if (list == null) {
                        list = new ArrayList<>();
                        messageCache.put(info.getSessionId(), list);
                    }
                    list.add(info);
                }
            }
            answer(callback, infos);
        });
    }

    @Override
    public void searchMessage(final String sessionId, final String key, final int offset, final int limit, final TaskCallback<List<MessageIndexInfo>> callback) {
        inBackground(() -> answer(callback, withMatchPlace(modelManager.getDataManager().getMessageSearchDb()
                .searchMessagesInSession(sessionId, key, offset, limit), key)));
    }

    @Override
    public void clearSearchMessageCache() {
        synchronized (messageCache) {
            messageCache.clear();
            messageCacheKey = null;
        }
    }

    @Override
    public List<MessageIndexInfo> getSearchMessageList(String key, String sessionId) {
        // Null when the last global message search was for another key.
        synchronized (messageCache) {
            return key.equals(messageCacheKey) ? messageCache.get(sessionId) : null;
        }
    }
}
