/*
 * Carries one app version's platform, version numbers, flags and download path as a Serializable
 * bean, with toJson inherited from BaseModel; the nested interfaces hold int constants 1 to 3
 * whose names match the flag fields.
 */
package com.priberix.pop.update.model;

/**
 * 版本实体类
 */
public class VersionInfo extends BaseModel {
	private String platform;
	/**
	 * Unset int fields stay 0, a value that matches none of the nested constants.
	 */
	private int versionCode;
	private String versionName;
	private int forcedUpdate; // 强制升级
	private int isSilence; // 是否提示框提示
	private String downloadPath;
	private int versionStatus;
	/** 入参appcode */
	private String appCode;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getForcedUpdate() {
		return forcedUpdate;
	}

	public void setForcedUpdate(int forcedUpdate) {
		this.forcedUpdate = forcedUpdate;
	}

	public int getIsSilence() {
		return isSilence;
	}

	public void setIsSilence(int isSilence) {
		this.isSilence = isSilence;
	}
	
	public String getDownloadPath() {
		return downloadPath;
	}

	/**
	 * 设置下载地址.
	 * 
	 * @param downloadPath
	 *            the downloadPath to set
	 */
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public int getVersionStatus() {
		return versionStatus;
	}

	public void setVersionStatus(int versionStatus) {
		this.versionStatus = versionStatus;
	}

	/**
	 * @return the appCode
	 */
	public String getAppCode() {
		return appCode;
	}

	/**
	 * @param appCode
	 *            the appCode to set
	 */
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	/**
	 * Interface fields are implicitly public static final, so these act as constants, read as
	 * VersionInfo.isSlience.tipUpdate.
	 */
	public interface isSlience{
		public int isSlience = 1;
		public int tipUpdate = 2;
	}
	
	/**
	 * setForcedUpdate stores any int unchecked, so values outside 1 to 3 pass through unchanged.
	 */
	public interface FroceUpdate{
		public int froceUpdate = 1; //是
		public int unFroceUpdate = 2;//否
		public int unTip = 3;//不提示
	}
	
}
