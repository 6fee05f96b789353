/*
 * One non-final static string whose value equals its own name, Business_SendMessage.
 */
package com.lenovo.lenovomain.constant;

/**
 * @ClassName: UserTranslationList
 */

public class UserTranslationList {

    public static String Business_SendMessage = "Business_SendMessage";

}
