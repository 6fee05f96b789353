/*
 * Carries one application's listing data as strings behind synchronized accessors that lock on the
 * instance: id, name, key, icon, path, counts, update details and creator. Field names keep a
 * leading capital except apkID. The getters and setters map onto the fields one to one, so getICO
 * reads ICO and setICO writes it.
 */
package com.lenovo.lenovomain.bean;

/**
 * 应用程序信息
 *
 */
public class AppInfoBean {

    private String apkID;
    private String AppName;
    private String AppKey;
    private String ICO;
    private String Path;
    private String Remark;
    /**
     * DownloadCount and CreateTime are text, so ordering or summing them needs parsing, and an
     * unset field reads as null.
     */
    private String DownloadCount;
    private String UpdateType;
    private String Verb;
    private String CreateTime;
    private String CreateBy;

    public synchronized String getApkID() {
        return apkID;
    }

    public synchronized void setApkID(String apkID) {
        this.apkID = apkID;
    }

    public synchronized String getAppName() {
        return AppName;
    }

    /**
     * Assigns the capitalised field directly; the parameter differs only in its first letter, so
     * no this prefix is needed.
     */
    public synchronized void setAppName(String appName) {
        AppName = appName;
    }

    public synchronized String getAppKey() {
        return AppKey;
    }

    public synchronized void setAppKey(String appKey) {
        AppKey = appKey;
    }

    public synchronized String getICO() {
        return ICO;
    }

    public synchronized void setICO(String iCO) {
        ICO = iCO;
    }

    public synchronized String getPath() {
        return Path;
    }

    public synchronized void setPath(String path) {
        Path = path;
    }

    public synchronized String getRemark() {
        return Remark;
    }

    public synchronized void setRemark(String remark) {
        Remark = remark;
    }

    public synchronized String getDownloadCount() {
        return DownloadCount;
    }

    public synchronized void setDownloadCount(String downloadCount) {
        DownloadCount = downloadCount;
    }

    public synchronized String getUpdateType() {
        return UpdateType;
    }

    public synchronized void setUpdateType(String updateType) {
        UpdateType = updateType;
    }

    public synchronized String getVerb() {
        return Verb;
    }

    public synchronized void setVerb(String verb) {
        Verb = verb;
    }

    public synchronized String getCreateTime() {
        return CreateTime;
    }

    public synchronized void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public synchronized String getCreateBy() {
        return CreateBy;
    }

    public synchronized void setCreateBy(String createBy) {
        CreateBy = createBy;
    }

}
