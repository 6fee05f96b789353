/*
 * Collects a user's account record as strings: itcode, password, name, contacts, user type and
 * push preference. Its synchronized accessors lock on the instance. Each getter or setter is
 * atomic on its own, but reading several fields to build one view can mix values from before and
 * after another thread's update.
 */
package com.lenovo.lenovomain.bean;

public class UserAllInfoBean {
    private String ITCode;
    private String Password;
    private String ChineseName;
    private String Email;
    private String WorkPhone;
    private String CellPhone;
    private String UserType;
    /**
     * The push preference is text rather than a boolean, so callers compare its string value;
     * while unset it is null.
     */
    private String isReceivePush;

    public synchronized String getITCode() {
        return ITCode;
    }

    /**
     * The parameter iTCode differs from the field only in case, which is why the assignment can
     * omit this.
     */
    public synchronized void setITCode(String iTCode) {
        ITCode = iTCode;
    }

    public synchronized String getPassword() {
        return Password;
    }

    public synchronized void setPassword(String password) {
        Password = password;
    }

    public synchronized String getChineseName() {
        return ChineseName;
    }

    public synchronized void setChineseName(String chineseName) {
        ChineseName = chineseName;
    }

    public synchronized String getEmail() {
        return Email;
    }

    public synchronized void setEmail(String email) {
        Email = email;
    }

    public synchronized String getWorkPhone() {
        return WorkPhone;
    }

    public synchronized void setWorkPhone(String workPhone) {
        WorkPhone = workPhone;
    }

    public synchronized String getCellPhone() {
        return CellPhone;
    }

    public synchronized void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    public synchronized String getUserType() {
        return UserType;
    }

    public synchronized void setUserType(String userType) {
        UserType = userType;
    }

    public synchronized String getIsReceivePush() {
        return isReceivePush;
    }

    public synchronized void setIsReceivePush(String isReceivePush) {
        this.isReceivePush = isReceivePush;
    }
}
