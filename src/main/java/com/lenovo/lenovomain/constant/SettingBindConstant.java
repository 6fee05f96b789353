/*
 * Defines the SaveUserEquipmentNo call with codes 40 and 41 and seven parameters: dcode, userid,
 * equipmentno, cellphone, modifycode, ptno and type. SettingPushConstant uses the same two code
 * values.
 */
package com.lenovo.lenovomain.constant;

/**
 * 设置绑定类
 *
 */
public class SettingBindConstant {
	// 操作成功
	public static final int SETTING_BIND_SUCESS = 40;

	// 操作失败
	public static final int SETTING_BIND_FAIL = 41;

	public static final String SETTING_BIND_MED = "SaveUserEquipmentNo";

	// 方法名的标识数组
	public static final String[] SETTING_BIND_TITLE = {
			BaseConstant.NAME_SPACE,
			SETTING_BIND_MED,
			BaseConstant.BASE_URL,
			BaseConstant.NAME_SPACE + SETTING_BIND_MED };
	// 设置绑定方法的参数名数组
	public static final String[] SETTING_BIND_PARAMTER_NAMES = { "dcode",
			"userid", "equipmentno", "cellphone","modifycode","ptno","type" };
}
