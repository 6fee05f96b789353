/*
 * Checks whether a given package is installed on the device and whether its version name matches.
 * getAllAppInfo walks every installed package and builds an AllAppInfoBean for each. It keeps only
 * the bean whose package name equals the argument, so the list it returns has at most one entry.
 * checkApp and isVersionName each call it and then inspect that list.
 */
package com.lenovo.lenovomain.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lenovo.lenovomain.bean.AllAppInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询手机已安装的程序
 */
public class GetPhoneAllAppInfoUtil {

    private static ArrayList<AllAppInfoBean> getAllAppInfo(Context context, String packageName) {
        ArrayList<AllAppInfoBean> list_apkinfo = new ArrayList<>();
        List<PackageInfo> packinfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packinfos.size(); i++) {
            PackageInfo packinfo = packinfos.get(i);
            AllAppInfoBean apkinfo = new AllAppInfoBean();
            // The label is loaded for every package, including the ones that are then discarded.
            apkinfo.setAppName(packinfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            if (packinfo.packageName.equals(packageName)){
                apkinfo.setPackageName(packinfo.packageName);

                apkinfo.setVersionName(packinfo.versionName);

                // versionCode is stored as text, so 27 becomes "27".
                String versionCode=packinfo.versionCode+"";
                apkinfo.setVersionCode(versionCode);

                list_apkinfo.add(apkinfo);
            }

        }
        return list_apkinfo;
    }
    /**
     * 判断是否有此包
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkApp(Context context, String packageName) {
        // Returns true exactly when the filtered list is non-empty; an unknown package name yields
        // an empty list and false.
        ArrayList<AllAppInfoBean> allInfo = getAllAppInfo(context, packageName);
        boolean hasPackage=false;
        AllAppInfoBean info;
        for (int i = 0; i < allInfo.size(); i++) {
            info=allInfo.get(i);

            if (packageName.equals(info.getPackageName())){
                hasPackage=true;
            }
        }

        return hasPackage;
    }

    /**
     * 判断版本号是否符合要求
     * @param context
     * @param versionName
     * @param packageName
     * @return
     */
    public static boolean isVersionName(Context context, String versionName, String packageName) {
        // The comparison is exact and case-sensitive, so 1.2 does not match 1.2.0; a package that
        // is not installed returns false.
        ArrayList<AllAppInfoBean> allInfo = getAllAppInfo(context, packageName);
        boolean isVersion=false;
        AllAppInfoBean info;
        for (int i = 0; i < allInfo.size(); i++) {
            info=allInfo.get(i);

            if (versionName.equals(info.getVersionName()))
                isVersion=true;
        }

        return isVersion;
    }

}
