/*
 * Callback through which a UserAllInfoBean is passed back to its caller.
 */
package com.lenovo.lenovomain.interfaces;

import com.lenovo.lenovomain.bean.UserAllInfoBean;

public interface CallbackUserAllInfoInterface {
    void callbackUserAllInfos(UserAllInfoBean userAllInfo);
}
