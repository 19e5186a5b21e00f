/*
 * Holds decoded images in memory keyed by URL and evicts the least recently used once 50 are held.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * 图片内存缓存，最多保留最近使用的 50 张
 */
public class ImageMemoryCache {

    /**
     * Default LruCache sizing counts each entry as 1, so 50 means 50 images.
     */
    private LruCache<String, Drawable> cache = new LruCache<String, Drawable>(50);

    public ImageMemoryCache(Context context) {
    }

    public Drawable getDrawableFromCache(String url) {
        return cache.get(url);
    }

    public void addDrawableToCache(String url, Drawable drawable) {
        // LruCache rejects null values, hence the check.
        if (drawable != null) {
            cache.put(url, drawable);
        }
    }
}
