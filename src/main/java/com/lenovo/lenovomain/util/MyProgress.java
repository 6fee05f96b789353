/*
 * Builds spinner-style ProgressDialogs titled 提示 with a fixed icon, and closes them. getProgress
 * makes a dialog the user cannot dismiss, while getDownloadProgress lets the back key cancel it.
 * Neither dialog closes on an outside touch. Callers must call show() themselves and later pass
 * the same dialog to cancelPD.
 */
package com.lenovo.lenovomain.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.lenovo.lenovomain.R;

/**
 * 等待提示
 */
public class MyProgress {

    private static ProgressDialog getProgress(Context context, String message) {
        ProgressDialog m_pDialog = new ProgressDialog(context);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setTitle("提示");
        m_pDialog.setMessage(message);
        m_pDialog.setIcon(R.drawable.link);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
        m_pDialog.setCanceledOnTouchOutside(false);
        return m_pDialog;
    }

    /**
     * 下载apk
     * @param context
     * @param message
     * @return
     */
    public static ProgressDialog getDownloadProgress(Context context,String message) {
        ProgressDialog m_pDialog = new ProgressDialog(context);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setTitle("提示");
        m_pDialog.setMessage(message);
        m_pDialog.setIcon(R.drawable.link);
        m_pDialog.setIndeterminate(false);
        // The back key cancels this dialog, while the getProgress variant ignores it.
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(false);
        return m_pDialog;
    }

    public static void cancelPD(ProgressDialog pd) {
        // Cancelling only while the dialog is showing lets cancelPD be called twice; pd must not
        // be null.
        if (pd.isShowing()) {
            pd.cancel();
        }
    }

}
