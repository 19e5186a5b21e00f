/*
 * Two-level drawable cache with a network fallback. getBitmap checks ImageMemoryCache, then
 * ImageFileCache, and downloads only when both miss; saveDrawable then writes the bytes to the
 * file cache and the decoded drawable to memory. Results go through ImageCallBack, synchronously
 * on a cache hit and later from the HTTP handler after a download. The URL is rewritten before any
 * lookup, so the rewritten form is both the cache key and the url passed to the callback.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import org.apache.http.Header;

public class ImageLoader {
    private static ImageLoader instance;
    private ImageMemoryCache memoryCache;
    private ImageFileCache fileCache;

    /**
     * The context is used only to build ImageMemoryCache; the file cache takes none.
     */
    private ImageLoader(Context mContext) {
        memoryCache = new ImageMemoryCache(mContext);
        fileCache = new ImageFileCache();
    }

    /**
     * Created on the first call, and that call's context builds the memory cache.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or null while a download is pending. The 660x440 size segment
     * is first replaced by 543x362, so .../660x440/a.jpg is looked up as .../543x362/a.jpg. A
     * file-cache hit is copied into the memory cache before the callback runs.
     */
    public Drawable getBitmap(final String url, final ImageCallBack mCallBack) {
        final String s = url.replace("660x440", "543x362");
        Drawable mResult = memoryCache.getDrawableFromCache(s);
        if (mResult == null) {
            mResult = fileCache.getImage(s);
            if (mResult == null) {
                getDrawableAsync(s, mCallBack);
            } else {
                memoryCache.addDrawableToCache(s, mResult);
                mCallBack.onComplate(s, mResult);
            }

        } else {
            mCallBack.onComplate(s, mResult);
        }
        return mResult;
    }

    /**
     * Only the listed content types are accepted. onFailure does nothing, so the callback is not
     * called for a failed download.
     */
    protected void getDrawableAsync(final String src, final ImageCallBack mCallBack) {
        AsyncHttpClient client = new AsyncHttpClient();
        String[] allowedContentTypes = new String[]{"application/pdf",
                "image/png", "image/gif", "image/jpeg"};
        client.get(src, new BinaryHttpResponseHandler(allowedContentTypes) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                // Runs in the response handler, so caching and mCallBack happen there rather than
                // in getBitmap's caller.
                saveDrawable(src, response, mCallBack);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Null bytes are ignored. The bytes go to the file cache before decoding, so a later getBitmap
     * can still find them if decoding runs out of memory. In that case sr stays null, and neither
     * the memory cache nor the callback is touched.
     */
    public void saveDrawable(String url, byte[] response, ImageCallBack mCallBack) {
        if (response != null) {
            ImageFileCache.saveFileStream(response, url);
            WeakReference<Drawable> sr = null;
            try {
                Drawable mDrawable = Drawable.createFromStream(new ByteArrayInputStream(response), url);
                sr = new WeakReference<Drawable>(mDrawable);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (sr != null) {
                Drawable mDrawable = sr.get();
                memoryCache.addDrawableToCache(url, mDrawable);
                mCallBack.onComplate(url, mDrawable);
            }
        }
    }

    public interface ImageCallBack {
        void onComplate(String url, Drawable drawable);
    }


    /**
     * Same settings as ImageDisplayOptions.getImageOptions with memory caching on.
     */
    public static DisplayImageOptions getImageOptions(int drawableId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId).cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .build();
    }

}
