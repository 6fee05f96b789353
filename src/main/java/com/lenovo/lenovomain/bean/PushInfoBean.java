/*
 * Describes one pushed message as strings: its id, title, body, the itcode it belongs to, read
 * flags, read source and creation time. Its accessors are plain and have no synchronization,
 * unlike ApkInfoBean's, so the class itself gives no visibility guarantee when an instance is
 * shared between threads.
 */
package com.lenovo.lenovomain.bean;

/**
 * @ClassName: PushInfoBean
 * @Description: 推送信息Bean
 */

public class PushInfoBean {

    private String id;
    private String messagetitle;
    private String messagecontext;
    private String itcode;
    /**
     * isread and readstate are separate text fields; nothing in this class keeps them consistent,
     * so setting one leaves the other as it was.
     */
    private String isread;
    private String readstate;
    private String readfrom;
    private String createtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessagetitle() {
        return messagetitle;
    }

    public void setMessagetitle(String messagetitle) {
        this.messagetitle = messagetitle;
    }

    public String getMessagecontext() {
        return messagecontext;
    }

    public void setMessagecontext(String messagecontext) {
        this.messagecontext = messagecontext;
    }

    public String getItcode() {
        return itcode;
    }

    public void setItcode(String itcode) {
        this.itcode = itcode;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public String getReadstate() {
        return readstate;
    }

    public void setReadstate(String readstate) {
        this.readstate = readstate;
    }

    public String getReadfrom() {
        return readfrom;
    }

    public void setReadfrom(String readfrom) {
        this.readfrom = readfrom;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

}
