/*
 * Stores downloaded images as files named by the MD5 of their URL under a fixed external-storage
 * folder, so the same URL always maps to the same file. checkFileExistence only builds that File,
 * and getImage and saveFileStream read and write through it. getDrawableAsync only fetches the
 * bytes; the caller stores them with saveFileStream.
 */
package com.cynerel.ireader.util;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件缓存，文件名为 url 的 MD5
 */
public class ImageFileCache {

    public static String getDirectory() {
        return Environment.getExternalStorageDirectory() + "/CynerelReader/imagecache";
    }

    public static File checkFileExistence(String url) {
        return new File(getDirectory(), MD5Utils.getStringMD5(url));
    }

    /** 未缓存时返回 null */
    public Drawable getImage(String url) {
        File file = checkFileExistence(url);
        return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
    }

    public static void saveFileStream(byte[] data, String url) {
        File file = checkFileExistence(url);
        // Creates the folder on the first save, because opening the stream fails while the folder
        // is absent.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 下载图片数据，成功后回调（不写缓存） */
    public static void getDrawableAsync(final String url, final ImageCallBack callBack) {
        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callBack.onComplete(url, responseBody);
            }

            // A failure does nothing, so the callback runs only on success.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
            }
        });
    }

    public interface ImageCallBack {
        void onComplete(String url, byte[] bt);
    }
}
