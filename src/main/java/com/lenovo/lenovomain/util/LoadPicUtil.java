/*
 * Loads an image from a URL into an ImageView through FinalBitmap, building a freshly configured
 * instance on each call.
 */
package com.lenovo.lenovomain.util;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class LoadPicUtil {

    public void DownloadAndSetPic(Context context, ImageView iv, String url_ico) {
        initFinalBitmap(context).display(iv, url_ico);
    }

    private static FinalBitmap initFinalBitmap(Context context) {
        // The instance uses 3 loader threads and a 10 MB (10485760-byte) disk cache under external
        // storage, and it caps images at 120 by 120 pixels.
        FinalBitmap finalBitmap = FinalBitmap.create(context);
        finalBitmap.configBitmapLoadThreadSize(3);

        finalBitmap.configDiskCachePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lenovo/lenovo");
        finalBitmap.configDiskCacheSize(1024 * 1024 * 10);
        // 设置最大宽度和高度
        finalBitmap.configBitmapMaxHeight(120);
        finalBitmap.configBitmapMaxWidth(120);

        return finalBitmap;
    }

}
