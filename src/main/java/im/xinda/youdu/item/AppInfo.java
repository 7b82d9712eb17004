/*
 * Holds one app entry: display name, logo id, type code, SSO flag, sort position and a launch
 * parameter. setParam stores the raw parameter and also unpacks it, so action, packageName, url
 * and cls follow the last non-empty value passed in. compareTo orders entries by ascending sortId,
 * so a sorted collection follows that position.
 */
package im.xinda.youdu.item;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.lib.utils.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class AppInfo implements Serializable, Comparable{

	private int sortId;
	private String appName;
	private String logoId;
	private int appType;
	private boolean sso;
	private String param;
	private String action;
	private String packageName;
	private String url;
	private String cls;

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getLogoId() {
		return logoId;
	}

	public void setLogoId(String logoId) {
		this.logoId = logoId;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public boolean isSso() {
		return sso;
	}

	public void setSso(boolean sso) {
		this.sso = sso;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;

		// A null or empty param is still stored, but the four launch fields keep whatever values
		// they had before.
		if (!StringUtils.isEmptyOrNull(param)) {

			try {

				// The param is Base64 text, without line wrapping, of a UTF-8 JSON object; only
				// UnsupportedEncodingException is caught here, so other decode or parse errors
				// reach the caller.
				byte[] bt = Base64.decode(param, Base64.NO_WRAP);
				JSONObject json = JSON.parseObject(new String(bt, "utf-8"));

				String action = json.getString("action");
				String packageName = json.getString("packageName");
				String url = json.getString("url");
				String className = json.getString("className");

				// Each call overwrites all four fields, so a key missing from the JSON replaces an
				// earlier value with null; className is stored in cls.
				setAction(action);
				setCls(className);
				setPackageName(packageName);
				setUrl(url);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int compareTo(Object another) {
		AppInfo comp = (AppInfo) another;
		// Example: sortId 2 against 5 gives -1, so the entry with 2 sorts first; equal ids give 0.
		if (this.sortId < comp.sortId) {
			return -1;
		} else if (this.sortId > comp.sortId) {
			return 1;
		} else {
			return 0;
		}
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}
	
	

}
