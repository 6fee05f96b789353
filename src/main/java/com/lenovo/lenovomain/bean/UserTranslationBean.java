/*
 * Holds one permission code of the user; read-only, it is filled by reflection and checked by
 * Judge.
 */
package com.lenovo.lenovomain.bean;

/**
 * @ClassName: UserTranslationBean
 * @Description: 用户权限
 */

public class UserTranslationBean {

    private String translationcode;

    public String getTranslationcode() {
        return translationcode;
    }

}
