/*
 * Defines a GetMessageList request with codes 54 and 55, plus a refresh pair, 56 and 57.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: PushInfoConstant
 * @Description: 推送信息常量类
 */

public class PushInfoConstant {
    public static final int PUSH_INFO_SUCESS = 54;
    public static final int PUSH_INFO_FAIL = 55;

    public static final int PUSH_INFO_REFLASH_SUCESS = 56;
    public static final int PUSH_INFO_REFLASH_FAIL = 57;

    public static final String PUSH_INFO_MED = "GetMessageList";
    public static final String[] PUSH_INFO_TITLE = {BaseConstant.NAME_SPACE, PUSH_INFO_MED,
            BaseConstant.BASE_URL, BaseConstant.NAME_SPACE + PUSH_INFO_MED};
    /**
     * Seven parameter names in this order: dcode, userid, rolecode, title, type, pageindex,
     * pagesize. SendInfoConstant lists the same names for the same method.
     */
    public static final String[] PUSH_INFO_PARAMTER_NAMES = {"dcode", "userid", "rolecode", "title","type", "pageindex", "pagesize"};
}
