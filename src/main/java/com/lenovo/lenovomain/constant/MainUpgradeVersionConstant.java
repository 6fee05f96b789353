/*
 * Describes the GetAPKInfoByKey call, which sends dcode, userid and apkname. Codes 13 and 14
 * report its result, and a further pair, 15 and 16, covers the download; 13 is also
 * FindPasswordConstant's failure code.
 */
package com.lenovo.lenovomain.constant;

/**
 * 升级版本参数类
 *
 */
public class MainUpgradeVersionConstant {

	// 版本升级成功
	public static final int UPGRADE_VERSION_SUCESS = 13;

	// 版本升级失败
	public static final int UPGRADE_VERSION_FAIL = 14;

	public static final String UPGRADE_VERSION_MED = "GetAPKInfoByKey";

	// 方法名的标识数组
	public static final String[] UPGRADE_VERSION_TITLE = {
			BaseConstant.NAME_SPACE,
			UPGRADE_VERSION_MED,
			BaseConstant.BASE_URL,
			BaseConstant.NAME_SPACE
					+ UPGRADE_VERSION_MED };
	// 版本升级方法的参数名数组
	public static final String[] UPGRADE_VERSION_PARAMTER_NAMES = { "dcode",
			"userid", "apkname" };

	// apk下载成功
	public static final int DOWN_LOAD_SUCESS = 15;

	// apk下载失败
	public static final int DOWN_LOAD_FAIL = 16;
}
