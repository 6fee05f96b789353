/*
 * Describes the paged GetAppList call with the parameters dcode, userid, pageid and pagesize, and
 * its codes 18 and 19.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: MainConstant
 * @Description: 主页参数类
 */

public class MainConstant {

	public static final int MAIN_SUCESS = 18;
	public static final int MAIN_FAIL = 19;

	/**
	 * A second pair of codes, 20 and 21, distinct from 18 and 19; this class gives it no method of
	 * its own.
	 */
	public static final int RL_MAIN_SUCESS = 20;
	public static final int RL_MAIN_FAIL = 21;

	public static final String MAIN_MED = "GetAppList";

	// 方法名的标识数组
	public static final String[] MAIN_TITLE = { BaseConstant.NAME_SPACE,
			MAIN_MED, BaseConstant.BASE_URL,
			BaseConstant.NAME_SPACE + MAIN_MED };
	// 获取应用列表方法的参数名数组
	public static final String[] MAIN_PARAMTER_NAMES = { "dcode", "userid",
			"pageid", "pagesize" };

}
