package com.lenovo.lenovomain.constant;

/**
 * 解除绑定类
 *
 */
public class ClearBindConstant {
	// 操作成功
	public static final int CLEAR_BIND_SUCESS = 60;

	// 操作失败
	public static final int CLEAR_BIND_FAIL = 61;
	
}
