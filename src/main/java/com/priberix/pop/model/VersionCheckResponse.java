/*
 * Version check result: a hasUpdate flag plus VersionInfo, with text fields such as downloadPath
 * and versionCode and int fields versionStatus, isSilence and forcedUpdate.
 */
package com.priberix.pop.model;

public class VersionCheckResponse {

    public VersionInfo versionInfo;
    public boolean hasUpdate;

    public class VersionInfo {
        public String info;
        public String downloadPath;
        public String versionName;
        public String platform;
        public String appCode;
        public int versionStatus;
        public String versionCode;
        public int isSilence;
        public int forcedUpdate;
    }

}
