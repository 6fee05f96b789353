/*
 * Callback through which an ApkInfoBean is passed back to its caller.
 */
package com.lenovo.lenovomain.interfaces;

import com.lenovo.lenovomain.bean.ApkInfoBean;

public interface CallbackPackageInfo {
    void callbackInfo(ApkInfoBean info);
}
