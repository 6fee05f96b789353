/*
 * Defines the Login request, with codes 10 and 11 for its outcome and seven parameters: dcode,
 * userid and pwd, followed by meid, mac, equipmenttype and androidid.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: LoginConstant
 * @Description: 登录常量
 */

public class LoginConstant {

    public static final int LOGIN_SUCESS = 10;

    public static final int LOGIN_FAIL = 11;

    // 登录方法名
    public static final String LOGIN_MED = "Login";

    // 方法名的标识数组
    public static final String[] LOGIN_TITLE = {BaseConstant.NAME_SPACE, LOGIN_MED,
            BaseConstant.BASE_URL, BaseConstant.NAME_SPACE + LOGIN_MED};

    // 登录方法的参数名数组
    public static final String[] LOGIN_PARAMETER_NAMES = {"dcode", "userid", "pwd", "meid", "mac",
            "equipmenttype", "androidid"};

}
