/*
 * Defines the SaveIsReceive call, which sends dcode, userid and isreceive. Its codes 40 and 41 are
 * the values SettingBindConstant uses, so a code alone does not show which call it reports.
 */
package com.lenovo.lenovomain.constant;

/**
 * 推送配置
 *
 */
public class SettingPushConstant {
	// 操作成功
	public static final int SETTING_PUSH_SUCESS = 40;

	// 操作失败
	public static final int SETTING_PUSH_FAIL = 41;

	public static final String SETTING_PUSH_MED = "SaveIsReceive";

	// 方法名的标识数组
	public static final String[] SETTING_PUSH_TITLE = {
			BaseConstant.NAME_SPACE,
			SETTING_PUSH_MED,
			BaseConstant.BASE_URL,
			BaseConstant.NAME_SPACE
					+ SETTING_PUSH_MED };
	// 推送配置方法的参数名数组
	public static final String[] SETTING_PUSH_PARAMTER_NAMES = { "dcode",
			"userid", "isreceive" };

}
