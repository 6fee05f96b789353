/*
 * Wraps a single picture string, the element type of ApkInfoBean's picture list, behind
 * synchronized accessors.
 */
package com.lenovo.lenovomain.bean;

/**
 * @ClassName: PicUrlBean
 * @Description: 图片实体对象
 */

public class PicUrlBean {

    private String PIC;

    public synchronized String getPIC() {
        return PIC;
    }

    public synchronized void setPIC(String pIC) {
        PIC = pIC;
    }

}
