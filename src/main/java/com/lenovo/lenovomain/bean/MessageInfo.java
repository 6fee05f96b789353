/*
 * Carries the single message text of a server reply; it has a getter only.
 */
package com.lenovo.lenovomain.bean;

/**
 * @ClassName: MessageInfo
 * @Description: 服务器返回的提示信息
 */

public class MessageInfo {

    private String message;

    public String getMessage() {
        return message;
    }

}
