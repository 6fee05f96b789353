/*
 * Describes the SaveReadMessageState call, which takes dcode, userid and messageid; unlike most
 * request constants here, it declares no success or failure codes.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: UpdataPushInfoConstant
 * @Description: 修改推送信息状态常量类
 */

public class UpdataPushInfoConstant {
    public static final String UPDATA_PUSH_INFO_MED = "SaveReadMessageState";

    public static final String[] UPDATA_PUSH_INFO_TITLE = {BaseConstant.NAME_SPACE, UPDATA_PUSH_INFO_MED,
            BaseConstant.BASE_URL, BaseConstant.NAME_SPACE + UPDATA_PUSH_INFO_MED};
    public static final String[] UPDATA_PUSH_INFO_PARAMTER_NAMES = {"dcode", "userid", "messageid"};
}
