/*
 * Returns the text after the last slash, or the whole string if it has no slash.
 */
package com.lenovo.lenovomain.util;

/**
 * 截取url中的文件名
 */
public class ObtainFileNameUtil {

    public static String subString(String str) {
        return str.substring(str.lastIndexOf("/") + 1);
    }

}
