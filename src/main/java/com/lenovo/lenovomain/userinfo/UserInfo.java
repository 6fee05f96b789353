/*
 * Holds the logged-in user's name, password and code as process-wide statics.
 */
package com.lenovo.lenovomain.userinfo;

/**
 * 登录用户的信息
 */
public class UserInfo {
	
	public static String userName="";//登录用户名字
	public static String userPassword="";//登录用户密码
	public static String code="";//登录用户code

}
