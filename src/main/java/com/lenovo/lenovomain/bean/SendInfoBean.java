/*
 * Read-only record of one sent notice: title, region name, content, rname, state, user count and
 * creation time, all strings. It has no setters or constructor arguments, so its fields are filled
 * by reflection, as Gson does when parsing.
 */
package com.lenovo.lenovomain.bean;

/**
 * @ClassName: SendInfoBean
 * @Description: 已发送通知信息Bean
 */

public class SendInfoBean {

    private String messagetitle;
    private String regionname;
    private String messagecontext;
    private String rname;
    private String state;
    private String usercount;
    private String createtime;

    public String getMessagetitle() {
        return messagetitle;
    }

    public String getRegionname() {
        return regionname;
    }

    public String getMessagecontext() {
        return messagecontext;
    }

    public String getRname() {
        return rname;
    }

    public String getState() {
        return state;
    }

    public String getUsercount() {
        return usercount;
    }

    public String getCreatetime() {
        return createtime;
    }

}
