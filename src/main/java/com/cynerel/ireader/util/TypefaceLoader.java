/*
 * Keeps one process-wide cache of typefaces that is created lazily on the first getInstance call.
 * The bundled font asset is loaded once under a fixed key, and getTypeFace reads it from there.
 * Only the first caller's context is used for loading.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.util.HashMap;

public class TypefaceLoader {
    private HashMap<String, Typeface> mTypefaceCache;

    private TypefaceLoader(Context mContext) {
        mTypefaceCache = new HashMap<String, Typeface>();
        // Build.VERSION.SDK is a string and is parsed here. At SDK level 8 or lower no font is
        // cached, so getTypeFace returns null.
        if (Integer.valueOf(Build.VERSION.SDK) > 8) {
        	Typeface msyh = Typeface.createFromAsset(mContext.getAssets(),
        			"fonts/msyh.ttf");
        	mTypefaceCache.put("微软雅黑", msyh);
        }
    }
    
    public HashMap<String, Typeface> getTypefaceCache() {
    	return mTypefaceCache;
    }
   

    private static TypefaceLoader instance = null;

    public static TypefaceLoader getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceLoader(context);
        }
        return instance;
    }

    public Typeface getTypeFace(Context context) {
        return getTypefaceCache().get("微软雅黑");
    }
}
