/*
 * Describes the GetUserPermerssionList call with codes 1 and 2 and the parameters dcode, userid
 * and packagename.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: JurisdictionConstant
 * @Description: 鉴权参数类
 */

public class JurisdictionConstant {

    public static final int JurisdictionConstant_SUCESS = 1;

    public static final int JurisdictionConstant_FAIL = 2;

    /**
     * Not final: user_translation copies this value when the class initialises, so reassigning it
     * later leaves the array's method entries unchanged.
     */
    public static String USER_TRANSLATION_MED = "GetUserPermerssionList";
    public static String[] user_translation = {BaseConstant.NAME_SPACE, USER_TRANSLATION_MED,
            BaseConstant.BASE_URL, BaseConstant.NAME_SPACE + USER_TRANSLATION_MED};

    public static String[] user_translation_title = {"dcode", "userid", "packagename"};

}
