/*
 * Reports whether a newer version exists and which one, as versionInfo.
 */
package com.priberix.pop.update.model;

/**
 * 版本检测结果类.
 */
public class VersionInfoCheck extends BaseModel {
	public boolean hasUpdate;
	public VersionInfo versionInfo;

	@Override
	public String toString() {
		// Neither VersionInfo nor BaseModel overrides toString, so versionInfo prints as class
		// name and hash.
		return "VersionInfoCheck [hasUpdate=" + hasUpdate + ", versionInfo="
				+ versionInfo + "]";
	}
	/**
	 * @return the hasUpdate
	 * 是否有新版本
	 */
	public Boolean getHasUpdate() {
		return hasUpdate;
	}

	/**
	 * @param hasUpdate
	 *            the hasUpdate to set
	 */
	public void setHasUpdate(Boolean hasUpdate) {
		// A null argument throws NullPointerException on unboxing.
		this.hasUpdate = hasUpdate;
	}
 
	public VersionInfo getVersionInfo() {
		return versionInfo;
	}
 
	public void setVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}
	
	
}
