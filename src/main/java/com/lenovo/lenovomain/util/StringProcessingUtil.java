/*
 * Decides whether a server response holds usable data, shows a toast with the reason when it does
 * not, and can cancel a progress dialog. Responses without @@statecode@@ that are not exactly
 * error count as usable. Marked responses are usable only for codes 006 or 001. The codes are
 * checked in the order written, so the first listed code found wins.
 */
package com.lenovo.lenovomain.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.lenovo.lenovomain.util.toast.ShowToast;

public class StringProcessingUtil {

    public static boolean DataProcessing(Context context, String data, ProgressDialog pd, boolean cancelPD){
        boolean dataIsEffective = false;

        // The exact string error carries no marker, so it reaches the branch that shows a
        // busy-server toast.
        if (data.contains("@@statecode@@") || "error".equals(data)) {
            if (data.contains("006")) {
                dataIsEffective=true;
            } else if (data.contains("007")) {
                ShowToast.showToast(context, "网络繁忙 ");
            } else if (data.contains("005")) {
                ShowToast.showToast(context, "未授权的访问 ");
            } else if (data.contains("004")) {
                ShowToast.showToast(context, "帐号被禁用 ");
            } else if (data.contains("001")) {
                dataIsEffective=true;
            }else if (data.contains("002")) {
                ShowToast.showToast(context, "帐号被禁用 ");
            }
            else if (data.contains("003")) {
                ShowToast.showToast(context, "帐号被禁用 ");
            } else if ("error".equals(data)) {
                ShowToast.showToast(context, "服务器忙，请稍候重试...");

            } else if (data.contains("011")) {
                ShowToast.showToast(context, "您回复次数已超出限制");
            }
        } else {
            dataIsEffective=true;
        }

        // pd is touched only when cancelPD is true, so it may be null otherwise; the dialog is
        // cancelled whether or not the data was usable.
        if (cancelPD) {
            pd.cancel();
        }
        return dataIsEffective;
    }


}
