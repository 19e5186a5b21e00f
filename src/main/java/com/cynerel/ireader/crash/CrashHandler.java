/*
 * Process-wide crash logger. init records the previous default handler and installs this singleton
 * in its place. On an uncaught exception it appends a timestamp, the app version and the stack
 * trace to the log file. It then passes the exception on to the previous handler, so the usual
 * crash behaviour still follows.
 */
package com.cynerel.ireader.crash;

import android.content.Context;

import com.cynerel.ireader.http.UploadLogAsync;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 捕获未处理的异常，追加写入崩溃日志（UploadLogAsync.ABOLUTE_PATH），再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mContext;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // 再次 init（如应用重建）时不把自己当作默认处理器
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Creates the log directory if it is missing; without it the FileWriter below would
            // fail.
            new File(UploadLogAsync.PATH).mkdirs();
            // append = true keeps earlier crash entries, each separated by the blank line printed
            // below.
            PrintWriter pw = new PrintWriter(new FileWriter(UploadLogAsync.ABOLUTE_PATH, true));
            pw.println(DateHelper.dateToStringTillSecondNow());
            pw.println("version: " + Utils.getAppVersionName(mContext));
            ex.printStackTrace(pw);
            pw.println();
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when no default handler existed before init, or when init was never called.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
