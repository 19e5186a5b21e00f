package com.cynerel.ireader.photoview.log;

/**
 * Logger interface that can be implemented to provide custom logging such as writing to file etc
 *         
 */
public interface Logger {
    /**
     * Each level has a two-argument form and a form that also takes a Throwable. Every method
     * returns an int.
     */
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);
}
