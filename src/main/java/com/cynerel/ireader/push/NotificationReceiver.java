/*
 * Opens ArticleDetailActivity for the broadcast's int extra ID, passing 0 when the extra is
 * absent.
 */
package com.cynerel.ireader.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynerel.ireader.activity.ArticleDetailActivity;

/**
 * Tap on a new-article notification: opens the article of extra ID.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent detail = new Intent(context, ArticleDetailActivity.class);
        detail.putExtra("ID", intent.getIntExtra("ID", 0));
        // Required because a receiver's context is not an activity.
        detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(detail);
    }
}
