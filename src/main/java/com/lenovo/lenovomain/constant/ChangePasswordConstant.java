/*
 * Names the SaveUserInfo call, its success and failure codes 34 and 35, its four-entry title array
 * and five parameter names with dcode first.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: ChangePasswordConstant
 * @Description: 修改密码常量
 */

public class ChangePasswordConstant {

    public static final int CP_SUCESS = 34;
    public static final int CP_FAIL = 35;
    public static final String CP_MED = "SaveUserInfo";
    // 方法名的标识数组
    public static final String[] CP_TITILE = {BaseConstant.NAME_SPACE, CP_MED,
            BaseConstant.BASE_URL, BaseConstant.NAME_SPACE + CP_MED};
    // 修改密码方法的参数名数组
    public static final String[] CP_PARAMTER_NAMES = { "dcode", "userid", "isreceive", "oldpwd","newpwd" };

}
