/*
 * Holds the shared settings that every request constant builds on: the service address, the
 * namespace, a fixed dcode and SID, outcome marker strings and three-digit code strings.
 */
package com.lenovo.lenovomain.constant;

/**
 * 配置文件
 *
 */
public class BaseConstant {
	/**
	 * These are compile-time constants, so the Java compiler copies their values into every class
	 * that reads them; after editing one, recompile those classes or they keep the old text.
	 */
	public static final String BASE_URL = "http://mobile.portal.example/ConAppService/Portal/APPWSPortal.asmx";	
	public static final String NAME_SPACE = "http://tempuri.org/";
	public static final String DCODE = "YOUR_DCODE";
	public static final String SID = "10101";
	public static final String CORRECT = "correct";
	public static final String WRONG = "wrong";
	public static final String ERROR = "@@statecode@@";
	public static final String EMPTRY = "emptry";
	public static final String NETWORK_ERROR = "error";

	public static final String ZERO_ZERO_ONE = "001";
	public static final String ZERO_ZERO_TWO = "002";
	public static final String ZERO_ZERO_THREE = "003";
	public static final String ZERO_ZERO_FOUR = "004";
	public static final String ZERO_ZERO_FIVE = "005";
	public static final String ZERO_ZERO_SIX = "006";
	public static final String ZERO_ZERO_SEVEN = "007";
	public static final String ZERO_ZERO_EIGHT = "008";
	public static final String ZERO_ZERO_NINE = "009";
	/**
	 * The codes are three-digit zero-padded strings, so ten is "010" and eleven is "011";
	 * comparing them as numbers needs parsing first.
	 */
	public static final String ZERO_ZERO_TEN = "010";
	public static final String ZERO_ONE_ONE = "011";
	public static final String ZERO_ONE_TWO = "012";
	public static final String ZERO_ONE_THREE = "013";
	
	// 分页中每页最大的条目数
	public static final int PAGE_MAX_ITEM = 10;
}
