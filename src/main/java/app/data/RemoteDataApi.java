/*
 * Wraps server calls for favorite messages, frequent departments, contacts and sessions, hot
 * contacts, help pages, the privacy term, app notices and app URLs. Each method builds a JSON body
 * and returns the result of a CipherHttpRequests post whose callback turns the failure or success
 * response into that result. Add, remove and list calls keep the owner's AppStateCache in step
 * with the server: they store the returned version and apply the same change locally, in most
 * cases only when that version is positive. The help list and privacy term are kept in fields for
 * the lifetime of this object.
 */
package app.data;

import im.xinda.youdu.R;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.item.AppNotice;
import im.xinda.youdu.sdk.item.HelpInfo;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteDataApi {
    /**
     * Null means not fetched yet. A failure sets it to "", so failures are also remembered and not
     * retried.
     */
    private String privacyTerm;
    /**
     * Stays null until a success returns at least one item.
     */
    private List helpList;

    /**
     * Owner whose AppStateCache holds the local copies and their version counters.
     */
    private AccountDataManager dataManager;
    protected RemoteDataApi(AccountDataManager owner) {
        dataManager = owner;
    }

    /**
     * Returns 1 when added, 2 for status 4004, 3 for 4005, and 0 otherwise. The body is
     * {"add":[{sessionId,msgId,timex}]}, and the same entry object is added to the local favorites
     * on success.
     */
    public int addMessage(final String ssne, final long mid, final long tm, final String clientId) {
        final JSONObject json = new JSONObject();
        json.put("sessionId", ssne);
        json.put("msgId", mid);
        json.put("timex", tm);
        final JSONObject msg = new JSONObject();
        msg.put("add", new Object[]{json});

        final String content = JSON.toJSONString(msg);
        return CipherHttpRequests.post(YDURL.Collection.MsgAdd, content, new YDHttpCallback<Integer>() {
            @Override
            public Integer onFailure(YDHttpResponse response) {
                // The code is read from the reply's status object, and only when the failure is a
                // status-code error.
                if (YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(response.getErrorMessage())) {
                    Integer code = response.getJson().getJSONObject("status").getInteger("code");
                    if (code == 4004) return 2;
                    if (code == 4005) return 3;
                }
                return 0;
            }

            @Override
            public Integer onSuccess(YDHttpResponse response) {
                long version = response.getJson().getLongValue("version");
                // A zero or missing version returns 0 and leaves the cache unchanged.
                if (version > 0) {
                    dataManager.getAppStateCache().setFavMsgVersion(version);
                    dataManager.getAppStateCache().addFavMsg(json);
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Posts {"add":[ids]}. Returns true only for a positive version, and only then records the
     * version and the ids locally.
     */
    public boolean addDepartments(final Long ... gids) {
        HashMap<String,Object> param = new HashMap<>();
        param.put("add", gids);
        String content = JSON.toJSONString(param);
        return CipherHttpRequests.post(YDURL.Frequent.DepartmentAdd, content, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                long version = response.getJson().getLongValue("version");
                if (version > 0) {
                    dataManager.getAppStateCache().setFrequentDeptsVersion(version);
                    dataManager.getAppStateCache().addFrequentDepts(gids);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same flow as addDepartments, using the contact endpoint and the frequent-contact version.
     */
    public boolean addContacts(final Long... gids) {
        HashMap<String,Object> param = new HashMap<>();
        param.put("add", gids);
        String content = JSON.toJSONString(param);

        return CipherHttpRequests.post(YDURL.Frequent.ContactAdd, content, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                long version = response.getJson().getLongValue("version");
                if (version > 0) {
                    dataManager.getAppStateCache().setFreqContactVersion(version);
                    dataManager.getAppStateCache().addFrequentContacts(gids);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Success always returns 0, even when the version is not positive; the favorite-session cache
     * changes only for a positive version. A failure returns the code from
     * DisplayUtils.getErrorCode.
     */
    public int addSessions(final String... ssnes) {
        JSONObject param = new JSONObject();
        param.put("add", ssnes);
        String context = JSON.toJSONString(param);

        return CipherHttpRequests.post(YDURL.Frequent.SessionAdd, context, new YDHttpCallback<Integer>() {
            @Override
            public Integer onFailure(YDHttpResponse response) {
                return DisplayUtils.getErrorCode(response);
            }

            @Override
            public Integer onSuccess(YDHttpResponse response) {
                long version = response.getJson().getLongValue("version");
                if (version > 0) {
                    dataManager.getAppStateCache().setFavSessionVersion(version);
                    dataManager.getAppStateCache().addFavoriteSessions(ssnes);
                }
                return 0;
            }
        });
    }

    /**
     * Sends the local favorite-message version. On failure it returns an empty list. A positive
     * version replaces the cached list and version; a zero version returns an empty list and
     * leaves the cache unchanged.
     */
    public List listMessages() {
        HashMap<String,Object> content = new HashMap<>();
        content.put("version", dataManager.getAppStateCache().getFavMsgVersion());

        String json = JSON.toJSONString(content);

        return CipherHttpRequests.post(YDURL.Collection.MsgList, json, new YDHttpCallback<List>() {
            @Override
            public List onFailure(YDHttpResponse response) {
                return new ArrayList();
            }

            @Override
            public List onSuccess(YDHttpResponse response) {
                List lists = new ArrayList();
                long ver = response.getJson().getLongValue("version");
                JSONArray items = response.getJson().getJSONArray("list");
                if (ver > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject o = items.getJSONObject(i);
                        lists.add(o);
                    }

                    dataManager.getAppStateCache().setFavMsgVersion(ver);
                    dataManager.getAppStateCache().saveFavMsgs(lists);
                }
                return lists;
            }
        });
    }

    /**
     * Returns null on failure, unlike listMessages. A missing body or "ssnes" array gives an empty
     * list without touching the cache. Otherwise the list and version are saved even when the
     * version is 0.
     */
    public List getFavoriteSessions() {
        HashMap<String,Object> content = new HashMap<>();
        content.put("version", dataManager.getAppStateCache().getFavSessionVersion());
        String post = JSON.toJSONString(content);

        return CipherHttpRequests.post(YDURL.Frequent.FavoSessionList, post, new YDHttpCallback<List>() {
            @Override
            public List onFailure(YDHttpResponse response) {
                return null;
            }

            @Override
            public List onSuccess(YDHttpResponse response) {
                List list = new ArrayList();
                if (response.getJson() == null) return list;
                JSONArray array = response.getJson().getJSONArray("ssnes");
                if (array == null) return list;
                for (int i = 0; i < array.size(); i++) {
                    list.add(array.getString(i));
                }
                dataManager.getAppStateCache().saveFavoriteSessions(list);
                dataManager.getAppStateCache().setFavSessionVersion(response.getJson().getLongValue("version"));
                return list;
            }
        });
    }

    /**
     * Reads department ids as longs from "depts". On success it saves the list and version
     * unconditionally; on failure it returns an empty list.
     */
    public List getDepartments() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", dataManager.getAppStateCache().getFrequentDeptsVersion());
        String content = JSON.toJSONString(params);

        return CipherHttpRequests.post(YDURL.Frequent.DepartmentList, content, new YDHttpCallback<List>() {
            @Override
            public List onFailure(YDHttpResponse response) {
                return new ArrayList();
            }

            @Override
            public List onSuccess(YDHttpResponse response) {
                List list = new ArrayList();
                JSONArray json = response.getJson().getJSONArray("depts");
                for (int i = 0; i < json.size(); i++) {
                    list.add(json.getLongValue(i));
                }
                dataManager.getAppStateCache().saveFrequentDepts(list);
                dataManager.getAppStateCache().setFrequentDeptsVersion(response.getJson().getLongValue("version"));
                return list;
            }
        });
    }

    /**
     * Same shape as getFavoriteSessions, but uses the frequent-session version and store rather
     * than the favorite ones used by addSessions and removeSession.
     */
    public List getSessions() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("version", dataManager.getAppStateCache().getFrequentSessionVersion());
        String content = JSON.toJSONString(params);

        return CipherHttpRequests.post(YDURL.Frequent.SessionList, content, new YDHttpCallback<List>() {
            @Override
            public List onFailure(YDHttpResponse response) {
                return null;
            }

            @Override
            public List onSuccess(YDHttpResponse response) {
                List list = new ArrayList();
                if (response.getJson() == null) return list;
                JSONArray array = response.getJson().getJSONArray("ssnes");
                if (array == null) return list;
                for (int i = 0; i < array.size(); i++) {
                    list.add(array.getString(i));
                }
                dataManager.getAppStateCache().saveFrequentSessions(list);
                dataManager.getAppStateCache().setFrequentSessionVersion(response.getJson().getLongValue("version"));
                return list;
            }
        });
    }

    /**
     * Reads ids from "gids" and saves them together with the frequent-contact version; on failure
     * it returns an empty list.
     */
    public List getContacts() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("version", dataManager.getAppStateCache().getFreqContactVersion());
        String content = JSON.toJSONString(params);

        return CipherHttpRequests.post(YDURL.Frequent.ContactList, content, new YDHttpCallback<List>() {
            @Override
            public List onFailure(YDHttpResponse response) {
                return new ArrayList();
            }

            @Override
            public List onSuccess(YDHttpResponse response) {
                List list = new ArrayList();
                JSONArray json = response.getJson().getJSONArray("gids");
                for (int i = 0; i < json.size(); i++) {
                    list.add(json.getLongValue(i));
                }
                dataManager.getAppStateCache().saveFrequentContacts(list);
                dataManager.getAppStateCache().setFreqContactVersion(response.getJson().getLongValue("version"));
                return list;
            }
        });
    }

    /**
     * Once a list is kept, it is returned with no request. A reply with no items leaves the field
     * null and returns null, so the next call asks again.
     */
    public List getHelpList() {
        if (helpList != null) return helpList; // 重启APP重新拉取

        return CipherHttpRequests.post(YDURL.About.HELP_LIST, "{}", new YDHttpCallback<List>() {
            @Override
            public List onFailure(YDHttpResponse response) {
                return null;
            }

            @Override
            public List onSuccess(YDHttpResponse response) {
                JSONArray array = response.getJson().getJSONArray("helpList");
                if (array == null) return null;
                for (int i = 0; i < array.size(); i++) {
                    // Created inside the loop, so an empty array leaves the field null.
                    if (helpList == null) {
                        helpList = new ArrayList();
                    }
                    JSONObject item = array.getJSONObject(i);
                    // Each element of "helpList" becomes a HelpInfo built from its "title" and
                    // "url".
                    HelpInfo info = new HelpInfo(item.getString("title"), item.getString("url"));
                    helpList.add(info);
                }
                return helpList;
            }
        });
    }

    /**
     * Uses postAlternate rather than post. Because a failure stores "", later calls return that ""
     * without another request.
     */
    public String getPrivacyTerm() {
        if (privacyTerm != null) return privacyTerm;
        return CipherHttpRequests.postAlternate(YDURL.Privacy.PrivacyTerm, "{}", new YDHttpCallback<String>() {
            @Override
            public String onFailure(YDHttpResponse response) {
                privacyTerm = "";
                return privacyTerm;
            }

            @Override
            public String onSuccess(YDHttpResponse response) {
                // If the reply has no "term", the field stays null and the next call fetches
                // again.
                privacyTerm = response.getJson().getString("term");
                return privacyTerm;
            }
        });
    }

    /**
     * Posts an empty JSON body. The "notices" field is itself a JSON string and is parsed
     * separately. Returns null on failure or when that string is empty; otherwise the list is
     * saved to the cache, even when the parsed array is null and the list is empty.
     */
    public List getAppNotices() {
        return CipherHttpRequests.postEmptyJson(YDURL.Apps.APP_NOTICE, new YDHttpCallback<List>() {
            @Override
            public List onFailure(YDHttpResponse response) {
                return null;
            }

            @Override
            public List onSuccess(YDHttpResponse response) {
                String notices = response.getJson().getString("notices");
                if (StringUtils.isEmptyOrNull(notices)) return null;

                List list = new ArrayList();
                JSONArray array = JSON.parseArray(notices);
                if (array != null) {
                    for (int i =0; i < array.size(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        AppNotice notice = new AppNotice();
                        notice.setAppId(json.getString("appId"));
                        notice.setCount(json.getIntValue("count"));
                        notice.setTip(json.getString("tip"));
                        list.add(notice);
                    }
                }
                dataManager.getAppStateCache().saveAppNotices(list);
                return list;
            }
        });
    }

    // return String1 errorMessage, String2 AppUrl
    public Pair getAppUrl(String appId, String params) {
        // The result pair holds the error text first and the URL second. "params" is sent only
        // when non-empty. Statuses 3100 to 3103 map to their own messages, and any other failure
        // maps to the default message.
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        if (!StringUtils.isEmptyOrNull(params)) {
            json.put("params", params);
        }
        return CipherHttpRequests.post(YDURL.Apps.UrlGet, json.toJSONString(), new YDHttpCallback<Pair>() {
            @Override
            public Pair onFailure(YDHttpResponse response) {
                String error;
                if (response.getJsonStatusCode() == 3100) {
                    error = ResourceUtils.getFormattedString(R.string.appUrlError3100);
                } else if (response.getJsonStatusCode() == 3101) {
                    error = ResourceUtils.getFormattedString(R.string.appUrlError3101);
                } else if (response.getJsonStatusCode() == 3102) {
                    error = ResourceUtils.getFormattedString(R.string.appUrlError3102);
                } else if (response.getJsonStatusCode() == 3103) {
                    error = ResourceUtils.getFormattedString( R.string.appUrlError3103);
                } else {
                    error = ResourceUtils.getFormattedString( R.string.appUrlErrorDefault);
                }
               return new Pair(error, null);
            }

            @Override
            public Pair onSuccess(YDHttpResponse response) {
                // On success the URL is taken from "url"; a null response falls back to the
                // default error message.
                if (response != null) {
                    return new Pair(null, response.getJson().getString("url"));
                } else {
                    return new Pair(ResourceUtils.getFormattedString( R.string.appUrlErrorDefault), null);
                }
            }
        });
    }

    /**
     * Any successful reply counts as opened; its body is not read.
     */
    public boolean openAppSession(String appId) {
        JSONObject param = new JSONObject();
        param.put("appId", appId);
        return CipherHttpRequests.post(YDURL.Apps.AppSessionOpen, param.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                return true;
            }
        });
    }

    /**
     * Posts {"rem":[msg]}. On a positive version, the same object is removed from the local
     * favorites.
     */
    public boolean removeMessage(final JSONObject msg) {
        JSONObject param = new JSONObject();
        param.put("rem", new Object[]{msg});
        String json = JSON.toJSONString(param);

        return CipherHttpRequests.post(YDURL.Collection.MsgRemove, json, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                long version = response.getJson().getLongValue("version");
                if (version > 0) {
                    dataManager.getAppStateCache().setFavMsgVersion(version);
                    dataManager.getAppStateCache().removeFavMessage(msg);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Mirrors addSessions: success returns 0 whatever the version, and the favorite-session cache
     * changes only for a positive version.
     */
    public int removeSession(final String ssne) {
        HashMap<String,Object> json = new HashMap<>();
        String[] params = new String[]{ssne};
        json.put("rem", params);
        String content = JSON.toJSONString(json);

        return CipherHttpRequests.post(YDURL.Frequent.SessionRemove, content, new YDHttpCallback<Integer>() {
            @Override
            public Integer onFailure(YDHttpResponse response) {
                return DisplayUtils.getErrorCode(response);
            }

            @Override
            public Integer onSuccess(YDHttpResponse response) {
                long version = response.getJson().getLongValue("version");
                if (version > 0) {
                    dataManager.getAppStateCache().setFavSessionVersion(version);
                    dataManager.getAppStateCache().removeFavoriteSession(ssne);
                }
                return 0;
            }
        });
    }

    /**
     * Posts {"rem":[gid]}. Returns true only for a positive version, which is then stored and the
     * id dropped locally.
     */
    public boolean removeDepartment(final long gid) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("rem", new long[]{gid});
        String content = JSON.toJSONString(params);

        return CipherHttpRequests.post(YDURL.Frequent.DepartmentRemove, content, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                long version = response.getJson().getLongValue("version");
                if (version > 0) {
                    dataManager.getAppStateCache().setFrequentDeptsVersion(version);
                    dataManager.getAppStateCache().removeFrequentDept(gid);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same flow as removeDepartment, using the contact endpoint and cache.
     */
    public boolean removeContact(final long gid) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("rem", new long[]{gid});
        String content = JSON.toJSONString(params);

        return CipherHttpRequests.post(YDURL.Frequent.ContactRemove, content, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                long version = response.getJson().getLongValue("version");
                if (version > 0) {
                    dataManager.getAppStateCache().setFreqContactVersion(version);
                    dataManager.getAppStateCache().removeFrequentContact(gid);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sends the cached message counts under "info". The method is void, so callers cannot tell
     * whether the post succeeded, and no local state changes.
     */
    public void addHotContact() {
        JSONObject content = new JSONObject();
        content.put("info", dataManager.getAppStateCache().getMsgCounts());
        String json = JSON.toJSONString(content);

        Boolean result = CipherHttpRequests.post(YDURL.Frequent.HotContactAdd, json, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                return true;
            }
        });
    }
}
