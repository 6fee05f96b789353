/*
 * Describes the GetRegionList call, which takes dcode and userid. Its result codes 60 and 61 equal
 * those in ClearBindConstant, so a value alone does not show which of the two calls it reports.
 */
package com.lenovo.lenovomain.constant;

/**
 * 发布通知分区
 *
 */
public class FenQuConstant {
	// 操作成功
	public static final int FEN_QU_SUCESS = 60;

	// 操作失败
	public static final int FEN_QU_FAIL = 61;

	public static final String FEN_QU_MED = "GetRegionList";

	// 方法名的标识数组
	public static final String[] FEN_QU_TITLE = {
			BaseConstant.NAME_SPACE,
			FEN_QU_MED,
			BaseConstant.BASE_URL,
			BaseConstant.NAME_SPACE
					+ FEN_QU_MED };
	// 获取分区方法的参数名数组
	public static final String[] FEN_QU_PARAMTER_NAMES = { "dcode", "userid"};

}
