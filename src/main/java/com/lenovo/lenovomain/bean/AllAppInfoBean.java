/*
 * Plain holder for one installed app's name, package name, version name and version code, all kept
 * as strings.
 */
package com.lenovo.lenovomain.bean;

/**
 * @ClassName: AllAppInfoBean
 * @Description: 手机已安装应用的信息
 */

public class AllAppInfoBean {

    private String appName;
    private String packageName;
    private String versionName;
    /**
     * Kept as a string rather than the platform's int version code, so callers convert it when
     * setting it.
     */
    private String versionCode;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

}
