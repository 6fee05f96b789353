/*
 * Holds one region a notice can be sent to: its code and its display name, read and written
 * through plain getters and setters.
 */
package com.lenovo.lenovomain.bean;

/**
 * @ClassName: FenQuBean
 * @Description: 发布通知的分区
 */

public class FenQuBean {

    private String regioncode;
    private String regionname;

    public String getRegioncode() {
        return regioncode;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }

    public String getRegionname() {
        return regionname;
    }

    public void setRegionname(String regionname) {
        this.regionname = regionname;
    }

}
