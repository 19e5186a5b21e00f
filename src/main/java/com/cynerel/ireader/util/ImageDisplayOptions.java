/*
 * Builds Universal Image Loader display options that show one drawable while loading, for an empty
 * URI and on failure. They decode to RGB_565, scale to the exact target size and honor EXIF
 * orientation, and the variants differ only in memory and disk caching.
 */
package com.cynerel.ireader.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageDisplayOptions {
    /**
     * Turns memory caching on by default. Disk caching is on in both overloads.
     */
    public static DisplayImageOptions getImageOptions(int drawableId) {
        return getImageOptions(drawableId, true);
    }
    public static DisplayImageOptions getImageOptions(int drawableId, boolean isCacheInMemory) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId).cacheInMemory(isCacheInMemory)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .build();
    }
    /**
     * Uses neither the memory nor the disk cache, so each display loads the image anew.
     */
    public static DisplayImageOptions getImageOptionsNoCache(int drawableId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId).cacheInMemory(false)
                .cacheOnDisk(false)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .build();
    }
}
