/*
 * Callback through which an ApkInfoBean result is handed back to its caller.
 */
package com.lenovo.lenovomain.interfaces;

import com.lenovo.lenovomain.bean.ApkInfoBean;

public interface CallbackApkInfoInterface {
    void callbackApkInfo(ApkInfoBean apkInfo);
}
