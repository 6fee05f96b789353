/*
 * Defines the SaveUserPTInfo call with codes 30 and 31 and the parameters dcode, userid and ptno,
 * the same ptno name that SettingBindConstant sends.
 */
package com.lenovo.lenovomain.constant;

/**
 * 上传pt号
 *
 */
public class UpLoadPTConstant {
	// 操作成功
	public static final int UPLOAD_PT_SUCESS = 30;

	// 操作失败
	public static final int UPLOAD_PT_FAIL = 31;

	public static final String UPLOAD_PT_MED = "SaveUserPTInfo";

	// 方法名的标识数组
	public static final String[] UPLOAD_PT_TITLE = {
			BaseConstant.NAME_SPACE,
			UPLOAD_PT_MED,
			BaseConstant.BASE_URL,
			BaseConstant.NAME_SPACE
					+ UPLOAD_PT_MED };
	// 上传pt号方法的参数名数组
	public static final String[] UPLOAD_PT_PARAMTER_NAMES = { "dcode",
			"userid","ptno"};

}
