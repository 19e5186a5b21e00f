/*
 * Mutable bean for the newest version the server reports. versionCode and lastForceUpdate are ints
 * that stay 0 until set, the same value ApkUtils.getApkVersionCode returns for an unreadable file.
 * name and sdkVersion have setters but no getters here, so they are stored but never read back
 * through this class.
 */
package com.cynerel.ireader.update;

/**
 * 服务器返回的新版本信息
 */
public class UpdateInfo {
    private String name;
    private String versionName;
    private int versionCode;
    private String features;
    private String sdkVersion;
    private String updateUrl;
    private int lastForceUpdate;

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public int getLastForceUpdate() {
        return lastForceUpdate;
    }

    public void setLastForceUpdate(int lastForceUpdate) {
        this.lastForceUpdate = lastForceUpdate;
    }
}
