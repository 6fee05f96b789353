/*
 * Mutable pair of strings for one offered upgrade. Nothing validates them, and desc holds whatever
 * setDesc stored last, so a reader must know which of its two meanings is current.
 */
package com.lenovo.lsf.upgrade.vo;

/**
 * An upgrade the server offers: the apk's url and its description, which the download replaces
 * with the directory the apk was saved in.
 */
public class Update {
    private String url;
    private String desc;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
