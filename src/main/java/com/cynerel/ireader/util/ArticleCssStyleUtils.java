/*
 * Stores per-tag and per-class style definitions as JSON strings in a private SharedPreferences
 * file, keyed by selector such as "h1" or ".author". saveClassMapping(Context) seeds the full
 * default set in one commit, the three-argument overload writes a single entry, and
 * getClassMapping reads one back. The values are stored and returned as plain text and are never
 * parsed here.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ArticleCssStyleUtils {

  /**
   * All three methods use this one file name, so values written by either save method are what
   * getClassMapping returns.
   */
  private static final String SETTINGS_FILE_NAME = "com.nfzm.reader";

  /**
   * mClassName must match the stored key exactly, including the leading dot for class selectors,
   * e.g. ".author" rather than "author"; an unknown key returns "".
   */
  public static String getClassMapping(Context context, String mClassName) {
    return context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE).getString(
        mClassName, "");
  }

  public static void saveClassMapping(Context context, String key, String value) {
    SharedPreferences sp =
        context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
    // commit() writes synchronously and its boolean result is not checked; on the main thread the
    // call blocks until the disk write finishes.
    sp.edit().putString(key, value).commit();
  }

  /**
   * Writes every default in one editor and one commit, overwriting stored values for these keys
   * while keys not listed keep whatever they held.
   */
  public static void saveClassMapping(Context mContext) {
    SharedPreferences sp =
        mContext.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
    // Each value is a JSON object string whose padding, where present, is a four-number array, and
    // "{}" carries no properties. ".content_media" is put twice in this editor, which keeps one
    // value per key, so the later value with padding [1, 0, 1, 0] is the one stored.
    sp.edit().putString("h1", "{ \"color\":\"#333333\", \"font-size\":1.4, \"font-weight\":\"bold\", \"padding\":[1, 0, 1, 0], \"line-height\":1.4 }")
               .putString("h2", "{ \"color\":\"#333333\", \"font-size\":1.3 }")
               .putString("h3", "{ \"color\":\"#333333\", \"font-size\":1.2, \"line-height\":1.2, \"padding\":[1, 0, 1, 0], \"font-weight\":\"bold\" }")
               .putString("h4", "{ \"color\":\"#333333\", \"font-size\":1.1 }")
               .putString("h5", "{ \"color\":\"#333333\", \"font-size\":1 }")
               .putString("div", "{ \"font-size\":1, \"line-height\":1.6 }")
               .putString("p", "{ \"font-size\":1, \"line-height\":1.6, \"color\":\"#5200A5\" }")
               .putString("span", "{ \"font-size\":1 }")
               .putString("a", "{ \"color\":\"#0066cc\" }")
               .putString("b", "{ \"font-weight\":\"bold\", \"color\":\"#000000\" }")
               .putString("quote", "{}")
               .putString("q", "{}")
               .putString("img", "{ \"padding\":[0.5, 0, 0.5, 0] }")
               .putString("sub", "{ \"font-size\":0.75, \"color\":\"#E84940\" }")
               .putString("sup", "{ \"font-size\":0.75, \"color\":\"#E84940\" }")
               .putString(".author", "{ \"color\":\"#0066cc\", \"line-height\":1.1 }")
               .putString(".update_time", "{ \"color\":\"#777777\", \"padding\":[0.5, 0, 0.5, 0] }")
               .putString(".longTitle", "{ \"font-size\":1.2, \"line-height\":1.1 }")
               .putString(".introduction", "{ \"color\":\"#005599\", \"padding\":[0, 0, 0, 2], \"text-indent\":0 }")
               .putString(".editorNote", "{ \"color\":\"#005599\", \"font-style\":\"italic\" }")
               .putString(".foreword", "{ \"color\":\"#333333\" }")
               .putString(".thirdTitle", "{}")
               .putString(".fourthTitle", "{}")
               .putString(".fifthTitle", "{}")
               .putString(".quote", "{ \"padding\":[0, 0, 0, 2] }")
               .putString(".direction", "{ \"color\":\"#333333\" }")
               .putString(".interview", "{}")
               .putString(".interviewer", "{ \"font-weight\":\"bold\", \"color\":\"#333333\" }")
               .putString(".question", "{ \"color\":\"#4BA4F3\" }")
               .putString(".answer", "{ \"color\":\"#555555\" }")
               .putString(".content_media", "{ \"background-color\":\"#eeeeee\" }")
               .putString(".postil", "{ \"color\":\"#005599\" , \"background-color\":\"#f8f8f8\" }")
               .putString(".posTitle", "{}")
               .putString(".posSmallTitle", "{}")
               .putString(".posContent", "{}")
               .putString(".bgInformation", "{ \"background-color\":\"#f8f8f8\", \"color\":\"#333333\" }")
               .putString(".contentImg", "{ \"background-color\":\"#eeeeee\", \"padding\":[1, 0, 1, 0] }")
               .putString(".content_media", "{ \"background-color\":\"#eeeeee\", \"padding\":[1, 0, 1, 0] }")
               .putString(".image", "{ \"padding\":[0.5, 0, 0.5, 0] }")
               .putString(".picCaption", "{ \"color\":\"#bebebe\", \"background-color\":\"#fdfdfd\", \"font-size\":0.9, \"text-align\":\"center\", \"padding\":[0, 1, 0, 1], \"line-height\":1.4 }")
               .putString(".cm_pic_caption", "{ \"color\":\"#bebebe\", \"background-color\":\"#fdfdfd\", \"font-size\":0.9, \"text-align\":\"center\", \"padding\":[0, 1, 0, 1], \"line-height\":1.4 }")
               .putString(".picAuthor", "{ \"color\":\"#bebebe\" }")
               .putString(".cm_pic_author", "{ \"color\":\"#bebebe\" }")
               .putString(".soliciting", "{ \"color\":\"#005599\" }")
               .putString(".emphasis", "{}")
               .putString(".contentAudio", "{}")
               .putString(".contentVideo", "{}")
               .commit();
  }

}
