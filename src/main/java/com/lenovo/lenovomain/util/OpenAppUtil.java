/*
 * Launches another installed app by package name, starting the first activity the package manager
 * lists for it. If the package is not installed, a toast reports the error. If it declares no
 * activities, nothing happens.
 */
package com.lenovo.lenovomain.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lenovomain.util.toast.ShowToast;

public class OpenAppUtil {

    /**
     * 打开应用 包名  packName
     * @param context
     * @param packName
     */
    public static void OpenApk(Context context, String packName) {
        PackageInfo pi;
        try {
            Intent intent = new Intent();
            pi = context.getPackageManager().getPackageInfo(packName,
                    PackageManager.GET_ACTIVITIES);
            ActivityInfo[] arr = pi.activities; // 获取Activity列表
            if (arr != null && arr.length > 0) {
                String apkActivityName = arr[0].name; // 获取第一个Activity名称
                intent.setClassName(packName, apkActivityName);
                // NEW_TASK is needed because the context passed in may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ShowToast.showToast(context, "打开程序出现错误...");
        }
    }

}
