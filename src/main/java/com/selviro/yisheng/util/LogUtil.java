/*
 * Logs a tagged message to Logcat and, while isDebug is true, also appends it with a timestamp to
 * LogUtil.txt in the app's external cache directory. Each write opens the file in append mode,
 * writes one line and closes it.
 */
package com.selviro.yisheng.util;

import android.util.Log;

import com.selviro.yisheng.Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    private static boolean isDebug=true;
    public static  void e(String tag,String logs){
        Log.e(tag,logs);
        if (isDebug)writerlog(tag+" "+logs);
    }
    public static void writerlog(String string) {
        if (!isDebug) return;
        String path= Application.getAppContext().getExternalCacheDir().getPath();
        BufferedWriter bw = null;
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File outFile = new File(dir,"LogUtil.txt");
            if (!outFile.exists()) {
                outFile.createNewFile();
            }
            // Append mode keeps earlier lines; each call reopens and closes the file, so no handle
            // is held between calls.
            FileWriter outFw = new FileWriter(outFile,true);//后面的true添加内容到后面的行
            bw = new BufferedWriter(outFw);
            String time = getTime(System.currentTimeMillis());
            // Each line is the time, three spaces, then the text, e.g. "yyyy-MM-dd HH:mm:ss   TAG
            // message".
            bw.write(time + "   " + string + "\n");
        } catch (Exception e) {
            // Errors while creating or writing the file are only printed, so they do not reach the
            // caller.
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private static String getTime(long milliseconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return format.format(new Date(milliseconds));
    }
}
