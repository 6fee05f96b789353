/*
 * Pairs a notification title with its text; unlike most beans here its accessors are not
 * synchronized, so the class adds no locking of its own.
 */
package com.lenovo.lenovomain.bean;

/**
 * 通知信息
 *
 */
public class MsgBean {
    private String ItemTitle;
    private String ItemText;

    public String getItemTitle() {
        return ItemTitle;
    }

    public void setItemTitle(String itemTitle) {
        ItemTitle = itemTitle;
    }

    public String getItemText() {
        return ItemText;
    }

    public void setItemText(String itemText) {
        ItemText = itemText;
    }
}
