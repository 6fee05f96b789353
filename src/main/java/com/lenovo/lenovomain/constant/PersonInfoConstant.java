/*
 * Defines the GetUserInfo call with dcode and userid as parameters and codes 26 and 27 for success
 * and failure.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: PersonInfoConstant
 * @Description: 获取个人信息参数类
 */

public class PersonInfoConstant {

    public static final int PERSON_INFO_SUCESS = 26;

    public static final int PERSON_INFO_FAIL = 27;

    public static final String PERSON_INFO_MED = "GetUserInfo";

    /**
     * The fourth entry is NAME_SPACE followed by "GetUserInfo", joined at compile time.
     */
    public static final String[] PERSON_INFO_TITLE = {BaseConstant.NAME_SPACE, PERSON_INFO_MED,
            BaseConstant.BASE_URL, BaseConstant.NAME_SPACE + PERSON_INFO_MED};

    public static final String[] PERSON_INFO_PARAMTER_NAMES = {"dcode", "userid"};

}
