/*
 * Holds the details of one app package as plain strings plus a list of picture entries, with a
 * synchronized getter and setter for each field. Every accessor locks on the bean instance, so
 * each single read or write is seen whole across threads. A run of calls, such as reading the name
 * and then the path, can still interleave with another thread's setters. Fields stay null until
 * set.
 */
package com.lenovo.lenovomain.bean;

import java.util.List;

/**
 * @ClassName: ApkInfoBean
 * @Description: APK信息数据集合
 */

public class ApkInfoBean {

    private String apkid;
    private String appname;
    private String appkey;
    private String verb;
    private String remark;
    private String appdisc;
    /**
     * Counts and times are kept as text, so any arithmetic or date handling means parsing them
     * first, and an unset value is null rather than zero.
     */
    private String downloadcount;
    private String updatetype;
    private String updatetime;
    private String ico;
    private String path;
    private List<PicUrlBean> pic;

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it happen
     * outside this bean's lock and show up for every holder of the reference.
     */
    public synchronized List<PicUrlBean> getPic() {
        return pic;
    }

    public synchronized void setPic(List<PicUrlBean> pic) {
        this.pic = pic;
    }

    public synchronized String getApkid() {
        return apkid;
    }

    public synchronized void setApkid(String apkid) {
        this.apkid = apkid;
    }

    public synchronized String getAppname() {
        return appname;
    }

    public synchronized void setAppname(String appname) {
        this.appname = appname;
    }

    public synchronized String getAppkey() {
        return appkey;
    }

    public synchronized void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public synchronized String getVerb() {
        return verb;
    }

    public synchronized void setVerb(String verb) {
        this.verb = verb;
    }

    public synchronized String getRemark() {
        return remark;
    }

    public synchronized void setRemark(String remark) {
        this.remark = remark;
    }

    public synchronized String getDownloadcount() {
        return downloadcount;
    }

    public synchronized void setDownloadcount(String downloadcount) {
        this.downloadcount = downloadcount;
    }

    public synchronized String getUpdatetype() {
        return updatetype;
    }

    public synchronized void setUpdatetype(String updatetype) {
        this.updatetype = updatetype;
    }

    public synchronized String getUpdatetime() {
        return updatetime;
    }

    public synchronized void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public synchronized String getAppdisc() {
        return appdisc;
    }

    public synchronized void setAppdisc(String appdisc) {
        this.appdisc = appdisc;
    }

    public synchronized String getIco() {
        return ico;
    }

    public synchronized void setIco(String ico) {
        this.ico = ico;
    }

    public synchronized String getPath() {
        return path;
    }

    public synchronized void setPath(String path) {
        this.path = path;
    }

}
