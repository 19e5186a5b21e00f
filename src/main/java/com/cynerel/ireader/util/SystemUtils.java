/*
 * Starts ArticleDetailActivity straight from the given context, with the article id stored as the
 * int extra keyed "ID".
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.content.Intent;

import com.cynerel.ireader.activity.ArticleDetailActivity;

public class SystemUtils {

    /** 打开文章详情（推送或外部传入的文章 ID） */
    public static void startDetailActivity(Context context, int articleId) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("ID", articleId);
        context.startActivity(intent);
    }
}
