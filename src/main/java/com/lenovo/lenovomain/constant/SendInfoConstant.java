/*
 * Targets the same GetMessageList method with the same seven parameter names as PushInfoConstant.
 * It differs only in its codes, 50 and 51 plus 52 and 53 for a refresh, so the two request types
 * stay apart by code.
 */
package com.lenovo.lenovomain.constant;

/**
 * 查询功能呢 SendInfoConstant
 *
 */
public class SendInfoConstant {

	public static final int SEND_INFO_SUCESS = 50;
	public static final int SEND_INFO_FAIL = 51;

	public static final int SEND_INFO_REFLASH_SUCESS = 52;
	public static final int SEND_INFO_REFLASH_FAIL = 53;

	public static final String SEND_INFO_MED = "GetMessageList";

	public static final String[] SEND_INFO_TITLE = { BaseConstant.NAME_SPACE,
			SEND_INFO_MED, BaseConstant.BASE_URL,
			BaseConstant.NAME_SPACE + SEND_INFO_MED };
	public static final String[] SEND_INFO_PARAMTER_NAMES = { "dcode",
		"userid", "rolecode", "title","type", "pageindex", "pagesize" };
}
