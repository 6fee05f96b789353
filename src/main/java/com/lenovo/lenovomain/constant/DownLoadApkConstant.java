/*
 * Defines the GetAPKInfo request: codes 22 and 23 for success and failure, a title array holding
 * namespace, method, service URL and namespace plus method, and the parameters dcode and apkid.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: DownLoadApkConstant
 * @Description: APK下载参数类
 */

public class DownLoadApkConstant {

    public static final int APK_INFO_SUCESS = 22;
    public static final int APK_INFO_FAIL = 23;
    public static final String APK_INFO_MED = "GetAPKInfo";
    public static final String[] APK_INFO_TITLE = {BaseConstant.NAME_SPACE, APK_INFO_MED,
            BaseConstant.BASE_URL, BaseConstant.NAME_SPACE + APK_INFO_MED};
    public static final String[] APK_INFO_PARAMTER_NAMES = {"dcode", "apkid"};

}
