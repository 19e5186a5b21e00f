/*
 * Callbacks a host supplies to the HTML converter: Html.ImageGetter's image lookup, plus drawables
 * by resource id, styles by class name and views for widget types.
 */
package com.cynerel.ireader.util;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;

import cynerel.text.CynerelHtmlToSpannedConverter;

public interface EngineHelper extends Html.ImageGetter {
 Drawable getDrawableResource(int resId);
 String getStyleByClass(String className);
 View WidgetCallBack(CynerelHtmlToSpannedConverter.WidgetType type,String data);

}
