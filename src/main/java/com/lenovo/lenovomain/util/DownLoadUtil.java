/*
 * Downloads a file over HTTP GET into the external storage root and reports progress to a Handler.
 * The file is named after the last path segment of the URL, and the progress bar's maximum is set
 * from the response length. After every read, a DOWN_LOAD_SUCESS message carries the running byte
 * total. A non-200 status, a URL error or an I/O error sends DOWN_LOAD_FAIL instead. The call
 * blocks until the stream ends, and the file and connection are released in finally.
 */
package com.lenovo.lenovomain.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.lenovo.lenovomain.constant.MainUpgradeVersionConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadUtil {

    /**
     * Every chunk posts a message, so the handler sees totals rise in steps of at most 4096 bytes;
     * if each read fills the buffer, a 10000-byte file gives 4096, 8192, then 10000.
     */
    public void download(String apkPath, Handler handler, ProgressBar progressBar) {
        FileOutputStream fos=null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(apkPath);
            // For a URL ending in /files/app.apk this yields app.apk.
            String apkName=ObtainFileNameUtil.subString(apkPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                int num_total = 0;
                // HttpURLConnection returns -1 here when the server sends no length.
                int total =conn.getContentLength();//得到文件总大小

                progressBar.setMax(total);
                InputStream is = conn.getInputStream();
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),apkName);

                // An existing file is not deleted, but opening the FileOutputStream below
                // truncates it.
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int len = -1;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    fos.flush();

                    num_total +=len;
                    Message msg = Message.obtain();
                    msg.what = MainUpgradeVersionConstant.DOWN_LOAD_SUCESS;
                    // obj holds a boxed Integer with the bytes written so far, not the size of
                    // this chunk.
                    msg.obj = num_total;
                    handler.sendMessage(msg);
                }

                fos.flush();
                fos.close();
            } else {
                handler.sendEmptyMessage(MainUpgradeVersionConstant.DOWN_LOAD_FAIL);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = MainUpgradeVersionConstant.DOWN_LOAD_FAIL;
            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what=MainUpgradeVersionConstant.DOWN_LOAD_FAIL;
            handler.sendMessage(msg);
        }finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
