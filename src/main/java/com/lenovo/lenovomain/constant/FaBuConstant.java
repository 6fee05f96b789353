/*
 * Sets up the SaveSendMessage call with result codes 64 and 65 and six parameter names: dcode,
 * userid, rolecode, regioncode, title and context.
 */
package com.lenovo.lenovomain.constant;

/**
 * 发布通知
 *
 */
public class FaBuConstant {
	// 操作成功
	public static final int FA_BU_SUCESS = 64;

	// 操作失败
	public static final int FA_BU_FAIL = 65;

	public static final String FA_BU_MED = "SaveSendMessage";

	// 方法名的标识数组
	public static final String[] FA_BU_TITLE = {
			BaseConstant.NAME_SPACE,
			FA_BU_MED,
			BaseConstant.BASE_URL,
			BaseConstant.NAME_SPACE
					+ FA_BU_MED };
	// 发布通知方法的参数名数组
	public static final String[] FA_BU_PARAMTER_NAMES = { "dcode", "userid",
			"rolecode","regioncode", "title", "context" };

}
