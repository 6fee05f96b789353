/*
 * Holds one static, process-wide list of Activity objects that any code can add to or read.
 */
package com.lenovo.lenovomain.location;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityExample {
    /*************
     * 此处ArrayList<Activity> 的类型可根据实际情况修改
     *************/
    public static List<Activity> ac_list = new ArrayList<Activity>();
}
