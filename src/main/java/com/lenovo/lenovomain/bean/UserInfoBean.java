/*
 * Holds a dcode string and an IMEIMAC string behind synchronized accessors that lock on the
 * instance; both fields are null until their setters run.
 */
package com.lenovo.lenovomain.bean;

/**
 * @ClassName: UserInfoBean
 * @Description: 个人信息数据集合
 */

public class UserInfoBean {

    private String dcode;

    private String IMEIMAC;

    public synchronized String getDcode() {
        return dcode;
    }

    public synchronized void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public synchronized String getIMEIMAC() {
        return IMEIMAC;
    }

    public synchronized void setIMEIMAC(String iMEIMAC) {
        IMEIMAC = iMEIMAC;
    }

}
