/*
 * Holds one role a notice can be addressed to, as a role code plus a role name, with a plain
 * getter and setter for each.
 */
package com.lenovo.lenovomain.bean;

/**
 * @ClassName: JueSeBean
 * @Description: 发布通知的角色
 */

public class JueSeBean {

    private String rolecode;
    private String rolename;

    public String getRolecode() {
        return rolecode;
    }

    public void setRolecode(String rolecode) {
        this.rolecode = rolecode;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

}
