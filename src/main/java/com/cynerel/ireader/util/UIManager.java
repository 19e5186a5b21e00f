/*
 * Opens article screens from a SimplifyContent item. Each method passes the item's id, media and
 * link_id under the extras "ID", "imageUrl" and "linkId". The two methods differ only in which
 * activity they start.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.content.Intent;

import com.cynerel.ireader.activity.ArticleDetailActivity;
import com.cynerel.ireader.activity.SpecialTopicActivity;
import com.cynerel.ireader.model.SimplifyContent;

public class UIManager {

    /**
     * Pass an Activity as the context. startActivity from a non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK, and that flag is not set here.
     */
    public static void enterArticleDetailActivity(Context context,
            SimplifyContent simplifyContent) {
        Intent mIntent = new Intent(context, ArticleDetailActivity.class);
        mIntent.putExtra("ID", simplifyContent.id);
        mIntent.putExtra("imageUrl", simplifyContent.media);
        mIntent.putExtra("linkId", simplifyContent.link_id);
        context.startActivity(mIntent);
    }

    public static void enterSpecialArticleActivity(Context context,
            SimplifyContent simplifyContent) {
        Intent mIntent = new Intent(context, SpecialTopicActivity.class);
        mIntent.putExtra("ID", simplifyContent.id);
        mIntent.putExtra("imageUrl", simplifyContent.media);
        mIntent.putExtra("linkId", simplifyContent.link_id);
        context.startActivity(mIntent);
    }

    public void enterLogin() {

    }

}
