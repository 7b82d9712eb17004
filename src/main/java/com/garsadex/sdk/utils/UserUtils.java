/*
 * A lazily created singleton that builds user identities from the host and login name kept in
 * DataStorageManager. getLauncherUser caches its encoded value and encodes again only when host or
 * user changes. getUserIdentify rebuilds user@host on every call.
 */
package com.garsadex.sdk.utils;

import android.text.TextUtils;

import com.garsadex.sdk.storage.DataStorageManager;

import common.util.codec.text.ByteStringEncoder;

public class UserUtils {

  private static final String TAG = "UserUtils";
  private final DataStorageManager mDataStorageManager = DataStorageManager.getInstance();
  private static final String USER_SECURE_PREFIX = "user_";

  /**
   * Cache for getLauncherUser, keyed by the last host and user it saw.
   */
  private String mLastLauncherUser;
  private String mLastUser;
  private String mLastHost;

  private UserUtils() {}

  public static UserUtils getInstance() {
    return InstanceHolder.instance;
  }

  private static class InstanceHolder {
    static final UserUtils instance = new UserUtils();
  }

  public String getHost() {
    return mDataStorageManager.getInputHost();
  }

  public String getLauncherUser() {
    String host = getHost();
    String user = getUserName();
    // Returns "" when either part is empty. E.g. user "a" and host "h" encode "a@h" once, and the
    // cached value is returned until either part changes.
    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(user)) return "";
    if (!TextUtils.equals(host, mLastHost) || !TextUtils.equals(user, mLastUser)) {
      mLastHost = host;
      mLastUser = user;
      mLastLauncherUser = makeLauncherUser(user + "@" + host);
    }
    return mLastLauncherUser;
  }

  /*
    EC的身份标识: 用户名@服务器地址
   */
  public String getUserIdentify() {
    String vpnHost = getHost();
    String userName = getUserName();
    // No empty check here, unlike getLauncherUser, so a null part appears as "null" in the result.
    String userIdentify = userName + "@" + vpnHost;
    return userIdentify;
  }

  public String getUserName() {
    return mDataStorageManager.getLoginName();
  }

  public static String makeLauncherUser(String user) {
      // Encodes the string's bytes in the platform default charset, then adds the fixed prefix.
      return USER_SECURE_PREFIX + ByteStringEncoder.encode(user.getBytes());
  }
}
