/*
 * Defines the SaveLoginPosition call with codes 17 and 18, the latter equal to MainConstant's
 * success code. Its nine parameters start with dcode and userid, then longitude, lantitude,
 * gpsposition, meid, mac, visitequipmentype and equipmentmodel, spelled exactly as written here.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: UploadLocationConstant
 * @Description: 定位签到参数类
 */

public class UploadLocationConstant {

    public static final int UPLOAD_LOCATION_SUCESS = 17;

    public static final int UPLOAD_LOCATION_FAIL = 18;

    public static final String UPLOAD_LOCATION_MED = "SaveLoginPosition";

    public static final String[] UPLOAD_LOCATION_TITLE = {BaseConstant.NAME_SPACE,
            UPLOAD_LOCATION_MED, BaseConstant.BASE_URL, BaseConstant.NAME_SPACE
            + UPLOAD_LOCATION_MED};

    public static final String[] UPLOAD_LOCATION_PARAMTER_NAMES = {"dcode", "userid",
            "longitude", "lantitude", "gpsposition", "meid", "mac", "visitequipmentype",
            "equipmentmodel"};

}
