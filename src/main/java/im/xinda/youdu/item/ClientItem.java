/*
 * Describes one logged-in client of the account: its type code, login state, device id, version,
 * login time and whether it is this device. compareTo puts the most recent login first and breaks
 * ties by ascending type code.
 */
package im.xinda.youdu.item;

import java.io.Serializable;

public class ClientItem implements Serializable ,Comparable{

	/**
	 * Type codes that clienType holds; the tie-break in compareTo orders by these numbers.
	 */
	public static final int TYPE_PC = 0;
	public static final int TYPE_IPHONE = 1;
	public static final int TYPE_IPAD = 2;
	public static final int TYPE_ANDROIDPHONE = 3;
	public static final int TYPE_ANDROIDPAD = 4;
	public static final int TYPE_MAC = 5;
	public static final int TYPE_WEB = 6;
	public static final int TYPE_WECHAT = 7;
	public static final int TYPE_RTX = 8;

	private int clienType;
	private int loginState;
	private String deviceId;
	private String version;
	/**
	 * 为了可以按时间排序，这里使用时间格式
	 */
	private long loginTime;
	/**
	 * 是否当前设备
	 */
	private boolean currentDevice;

	public int getClienType() {
		return clienType;
	}

	public void setClienType(int clienType) {
		this.clienType = clienType;
	}

	public int getLoginState() {
		return loginState;
	}

	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isCurrentDevice() {
		return currentDevice;
	}

	public void setCurrentDevice(boolean currentDevice) {
		this.currentDevice = currentDevice;
	}

	@Override
	public int compareTo(Object another) {
		ClientItem comp = (ClientItem) another;
		// The initial -1 is kept when this loginTime is later than the other's. Example: times 200
		// and 100 give -1, times 100 and 200 give 1; equal times with types 0 and 3 give -1, so
		// the TYPE_PC entry comes first.
		int result = -1;
		if(loginTime < comp.getLoginTime()){
			result = 1;
		}else if(loginTime == comp.getLoginTime()){
			if(this.clienType < comp.clienType){
				result = -1;
			}else if(this.clienType > comp.clienType){
				result = 1;
			}else
				result = 0;
		}
		return result;
	}

}
