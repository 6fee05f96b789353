/*
 * Callback for a two-button dialog: cancel receives the dialog, and next confirms.
 */
package com.lenovo.lenovomain.interfaces;

import android.content.DialogInterface;

public interface AlertDialogInterface {
    /**
     * 取消
     * @param dialog
     */
    void cancel(DialogInterface dialog);

    /**
     *确定
     */
    void next();
}
