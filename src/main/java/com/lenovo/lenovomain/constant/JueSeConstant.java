/*
 * Describes the GetRoleList call, which takes dcode and userid, with result codes 62 and 63 and
 * the usual four-entry title array of namespace, method name, service URL and their joined form.
 */
package com.lenovo.lenovomain.constant;

/**
 * 获取角色列表
 *
 */
public class JueSeConstant {
	// 操作成功
	public static final int JUE_SE_SUCESS = 62;

	// 操作失败
	public static final int JUE_SE_FAIL = 63;

	public static final String JUE_SE_MED = "GetRoleList";

	// 方法名的标识数组
	public static final String[] JUE_SE_TITLE = {
			BaseConstant.NAME_SPACE,
			JUE_SE_MED,
			BaseConstant.BASE_URL,
			BaseConstant.NAME_SPACE
					+ JUE_SE_MED };
	// 获取角色方法的参数名数组
	public static final String[] JUE_SE_PARAMTER_NAMES = { "dcode", "userid"};

}
