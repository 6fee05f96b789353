package com.lenovo.lenovomain.constant;

/**
 * @ClassName: FindPasswordConstant
 * @Description: 找回密码常量
 */

public class FindPasswordConstant {

    // 找回密码成功标识
    public static final int FIND_PASSWORD_SUCESS = 12;

    // 找回密码失败标识
    public static final int FIND_PASSWORD_FAIL = 13;

    // 找回密码的方法名
    public static final String FIND_PASSWORD_MED = "GetPassword";

    // 方法名的标识数组
    public static final String[] FIND_PASSWORD_TITLE = {BaseConstant.NAME_SPACE,
            FIND_PASSWORD_MED, BaseConstant.BASE_URL, BaseConstant.NAME_SPACE + FIND_PASSWORD_MED};

    // 找回密码方法的参数名数组
    public static final String[] FIND_PASSWORD_PARAMETER_NAMES = {"dcode", "userid", "mobileoremail"};
}
