/*
 * Two mutable static strings shared across the whole process, null until some code assigns them.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: UserInfoConstant
 * @Description: 用户信息常量类
 */

public class UserInfoConstant {

    public static String dcode;

    public static String userName;

}
