/*
 * Keeps key-value config entries in an in-memory JSON map, saves that map to the account's
 * preference store as one JSON string, and syncs entries with the server. Each entry is a JSON
 * object holding "value", "time" and "version". A read either answers from the local entry or
 * pulls from the server, sending the cached version, and writes back what comes back. A write may
 * record locally first, then pushes to the server, retries once after a fresh pull when the server
 * answers 6000, and stores the version the server returns. The map is loaded lazily once under the
 * class monitor, and every mutation takes that same lock.
 */
package app.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.utils.CommonConfigResult;
import im.xinda.youdu.sdk.utils.FileCache;

/**
 * 通用Key-Value配置服务管理类
 */
public class CommonConfigManager {
    /**
     * Preference store taken from the owner; the whole cache lives there as one JSON string under
     * "kCommonConfigManagerKey".
     */
    private FileCache localStore;
    /**
     * Maps each config key to its entry object; null until ensureCacheLoaded runs. It is volatile
     * so the unlocked null check in the double-checked load sees a fully assigned map.
     */
    private volatile JSONObject configCache;
    private AccountDataManager dataManager;
    /**
     * Selects the pull endpoint only: typeCommon pulls from CommonCfg and any other value from
     * CommonConfigSingle. Pushes always go to SetCommonCfg.
     */
    private final int typeCommon = 0, typeSingle = 1;

    protected CommonConfigManager(AccountDataManager owner) {
        dataManager = owner;
        localStore = owner.getPrefStore();
    }

    /**
     * 保存通用key-value配置项到本地及远端
     * @param key key
     * @param value value
     * @param gid 用户组ID(可选)
     * @param ssne 会话ID(可选)
     * @return 远端是否保存成功
     */
    private boolean saveValue(int type, String key, String value, Long gid, String ssne) {
        // With no local entry the push starts from version 0.
        long version = 0;
        JSONObject cache = loadCacheObject(key);
        if (cache != null) version = cache.getLongValue("version");

        JSONObject main = new JSONObject();
        main.put("value", value);
        // True for plain and group saves, which have no session id. Only these write the cache
        // before the push and keep the new value locally even when the push fails.
        boolean taskLast = (ssne == null);
        main.put("time", System.currentTimeMillis());
        main.put("version", version);

        if (taskLast) {
            // Updates memory only; the entry reaches storage through persistCache further down.
            putCache(key, main);
        }

        Long remoteVer = pushConfig(key, value, version, gid, ssne); // 远端返回-6000时，重新拉取版本后重试
        // On -6000 the current server version is pulled and the push is retried once with it.
        // Example: local version 3, server at 5: push(3) gives -6000, the pull returns 5, push(5)
        // returns the new version. If the pull is not HTTP_OK, remoteVer stays -6000 and counts as
        // a failure.
        if (remoteVer != null && -6000 == remoteVer) {
            CommonConfigResult data = pullConfig(type, key, version);
            if (data.result == CommonConfigResult.KeyCommonResult.HTTP_OK) {
                remoteVer = pushConfig(key, value, data.version, gid, ssne);
            }
        }
        // A positive version means the server accepted the value; the entry is stored with that
        // version.
        if (remoteVer != null && remoteVer > 0) {
            main.put("version", remoteVer);
            persistCache(key, main);
        } else {
            // On failure, session entries are not stored at all, while other entries are saved
            // with the new value and the old version.
            if (taskLast) {
                persistCache(key, main);
            }
        }

        // Both null and -6000 give false.
        return (remoteVer != null && remoteVer > 0);
    }

    /**
     * Returns null when the key has no entry.
     */
    private JSONObject loadCacheObject(String key) {
        ensureCacheLoaded();
        return configCache.getJSONObject(key);
    }

    /**
     * With request false, only the local entry is read and no network call is made. With request
     * true, the server is asked and the cache is updated from the reply.
     */
    private CommonConfigResult getConfig(int type, String key, boolean request) {
        JSONObject cache = loadCacheObject(key);
        CommonConfigResult result = new CommonConfigResult();
        if (!request) {
            if (cache != null) {
                result.result = CommonConfigResult.KeyCommonResult.NATIVE_OK;
                result.key = cache.getString("value");
                result.updateTime = cache.getLongValue("time");
                result.version = cache.getLongValue("version");
            } else {
                result.result = CommonConfigResult.KeyCommonResult.NATIVE_NotExist;
            }
        } else {
            // Sends the cached version, or 0 without a cache, so the server can answer 6001 when
            // nothing changed.
            long remoteVer = (cache == null ? 0 : cache.getLongValue("version"));
            result = pullConfig(type, key, remoteVer);
            if (result.result == CommonConfigResult.KeyCommonResult.HTTP_OK) {
                // The stored time is the local clock at fetch time, not a server value.
                result.updateTime = System.currentTimeMillis();
                JSONObject cacheJson = new JSONObject();
                cacheJson.put("time", result.updateTime);
                cacheJson.put("value", result.key);
                cacheJson.put("version", result.version);
                persistCache(key, cacheJson);
            } else {
                // For every non-OK pull, the caller still gets the cached value and time, or ""
                // and 0 without a cache. The version stays the one onFailure echoed back.
                result.key = (cache == null ? "" : cache.getString("value"));
                result.updateTime = (cache == null ? 0 : cache.getLongValue("time"));
                // An unchanged version only refreshes the entry's time stamp and saves it; the
                // value is kept.
                if (result.result == CommonConfigResult.KeyCommonResult.HTTP_VersionNotChange
                        && cache != null) {
                    result.updateTime = System.currentTimeMillis();
                    cache.put("time", result.updateTime);
                    persistCache(key, cache);
                }
            }
        }

        return result;
    }

    /**
     * Double-checked lazy load. The first check skips locking once loaded, and the second stops
     * two threads that both saw null from parsing twice.
     */
    private void ensureCacheLoaded() {
        if (configCache != null) return;
        synchronized (CommonConfigManager.class) {
            if (configCache != null) return;
            try {
                String str = localStore.getString("kCommonConfigManagerKey");
                configCache = JSON.parseObject(str);
            } catch (Exception e) {
                // Unreadable stored content is logged and overwritten with "{}", so later loads
                // start from an empty map.
                Logger.error(e.toString());
                localStore.putString("kCommonConfigManagerKey", "{}");
                configCache = new JSONObject();
            }

            // Covers a parse that yields null, for example when nothing has been stored yet.
            if (configCache == null) configCache = new JSONObject();
        }
    }

    /**
     * Posts {"key","version"} and maps the reply into a CommonConfigResult; only HTTP_OK carries a
     * server value.
     */
    private CommonConfigResult pullConfig(int type, String key, long version) {
        JSONObject params = new JSONObject();
        params.put("key", key);
        params.put("version", version);

        return CipherHttpRequests.post(type == typeCommon ? YDURL.Setting.CommonCfg : YDURL.Setting.CommonConfigSingle,
                params.toJSONString(), new YDHttpCallback<CommonConfigResult>() {
                    @Override
                    public CommonConfigResult onFailure(YDHttpResponse response) {
                        CommonConfigResult ccrts = new CommonConfigResult();
                        ccrts.result = CommonConfigResult.KeyCommonResult.HTTP_Failure;
                        // Failures echo the requested version and an empty value.
                        ccrts.version = version;
                        ccrts.key = "";
                        // Only status-code errors are mapped: 6001, 6002 and 6003 get their own
                        // results, and other codes are logged. Transport errors stay HTTP_Failure.
                        if (YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(response.getErrorString())) {
                            switch (response.getJsonStatusCode()) {
                                case 6001:
                                    ccrts.result = CommonConfigResult.KeyCommonResult.HTTP_VersionNotChange;
                                    break;
                                case 6002:
                                    ccrts.result = CommonConfigResult.KeyCommonResult.HTTP_KeyNotExist;
                                    break;
                                case 6003:
                                    ccrts.result = CommonConfigResult.KeyCommonResult.HTTP_KeyInvalid;
                                    break;
                                default:
                                    Logger.error("pull config failed, errorcode is " + response.getJsonStatusCode());
                            }
                        }

                        return ccrts;
                    }

                    @Override
                    public CommonConfigResult onSuccess(YDHttpResponse response) {
                        // Takes version and value from the reply; updateTime is left for the
                        // caller to set.
                        CommonConfigResult ccrts = new CommonConfigResult();
                        ccrts.result = CommonConfigResult.KeyCommonResult.HTTP_OK;
                        ccrts.version = response.getJson().getLongValue("version");
                        ccrts.key = response.getJson().getString("value");
                        return ccrts;
                    }
                });
    }

    /**
     * A session id takes precedence over gid; when both are null neither is sent, which makes it a
     * plain config save.
     */
    private Long pushConfig(String key, String value, long version, Long gid, String sessionId) {
        JSONObject params = new JSONObject();
        params.put("key", key);
        params.put("value", value);
        params.put("version", version);
        if (sessionId != null) {
            params.put("sessionId", sessionId);
        } else if (gid != null) {
            params.put("gid", gid);
        }

        return CipherHttpRequests.post(YDURL.Setting.SetCommonCfg, params.toJSONString(), new YDHttpCallback<Long>() {
            @Override
            public Long onFailure(YDHttpResponse response) {
                // Only a status-code error with JSON status 6000 becomes -6000L; any other failure
                // yields null.
                if (YDHttpResponse.HttpError.StatusCodeError.getErrorString()
                        .equals(response.getErrorString())
                        && response.getJsonStatusCode() == 6000) {
                        return -6000L;
                }
                return null;
            }

            @Override
            public Long onSuccess(YDHttpResponse response) {
                // The result is never below the version sent. Example: sending 4 with a reply
                // lacking "version" (read as 0) returns 4, while sending 0 returns 0, which
                // saveValue treats as failure.
                return Math.max(version, response.getJson().getLongValue("version"));
            }
        });
    }

    /**
     * Memory-only update, under the same lock that persistCache serializes with.
     */
    private void putCache(String key, JSONObject value) {
        ensureCacheLoaded();
        synchronized (CommonConfigManager.class) {
            configCache.put(key, value);
        }
    }

    /**
     * Rewrites the entire map to storage on every call; the lock keeps the put and the
     * serialization together.
     */
    private void persistCache(String key, JSONObject value) {
        ensureCacheLoaded();
        synchronized (CommonConfigManager.class) {
            configCache.put(key, value);
            localStore.putString("kCommonConfigManagerKey", configCache.toJSONString());
        }
    }

    /**
     * Every public setter saves with typeCommon, so a 6000 retry always pulls from the common
     * endpoint.
     */
    private boolean saveCommonValue(String key, String value, Long gid, String sessionId) {
       return saveValue(typeCommon, key, value, gid, sessionId);
    }

    /**
     * Common and single reads share one cache map, so the same key in both reads and overwrites
     * one entry.
     */
    public CommonConfigResult getCommonConfig(String key, boolean request) {
       return getConfig(typeCommon, key, request);
    }

    public CommonConfigResult getSingleConfig(String key, boolean request) {
        return getConfig(typeSingle, key, request);
    }

    /**
     * 保存key-value配置项
     *
     * @param key   key
     * @param value value
     * @return 远端是否保存成功
     */
    public boolean setCommonConfig(String key, String value) {
        return saveCommonValue(key, value, null, null);
    }

    /**
     * 保存用户组Key-Value配置项
     *
     * @param key   key
     * @param value value
     * @param gid   用户组ID
     * @return 远端是否保存成功
     */
    public boolean setGroupConfig(String key, String value, Long gid) {
        return saveCommonValue(key, value, gid, null);
    }

    /**
     * 保存会话Key-Value配置项
     *
     * @param key   key
     * @param value value
     * @param ssne  会话ID
     * @return 远端是否保存成功
     */
    public boolean setSessionConfig(String key, String value, String ssne) {
        // Session values enter the local cache only after the server accepts them.
        return saveCommonValue(key, value, null, ssne);
    }
}
