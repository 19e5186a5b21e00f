/*
 * Posts a status-bar notification with a fixed title and the given message. Tapping it sends a
 * broadcast to NotificationReceiver carrying the article id as the "ID" extra.
 */
package com.cynerel.ireader.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cynerel.ireader.R;

import java.util.Random;

/**
 * 通知工具类
 */
public class NotifyUtils {

	/**
	 * 通知栏 - 新消息
	 */
	public static void notifyNewArticle(Context context, String msg,String aid) {
		String notify_title = "南方周末";
		String notify_text = msg;
		Random r = new Random();
		// A single random number serves as both the PendingIntent request code and the
		// notification id, so a new article usually gets its own entry instead of replacing an
		// earlier one.
		int notify_id = r.nextInt();
        
        Intent broadcast= new Intent(context, NotificationReceiver.class);
        // Integer.valueOf throws NumberFormatException when aid is null or not a decimal integer,
        // and then no notification is shown.
        broadcast.putExtra("ID", Integer.valueOf(aid));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notify_id,broadcast, PendingIntent.FLAG_UPDATE_CURRENT);
        
		NotificationCompat.Builder notification_Builder = new NotificationCompat.Builder(context);
		notification_Builder.setContentTitle(notify_title).setTicker(notify_text).setContentText(notify_text)
				.setContentIntent(pendingIntent).setStyle(new NotificationCompat.BigTextStyle().bigText(notify_text))
		        .setSmallIcon(R.mipmap.ic_launcher)
				.setDefaults(Notification.DEFAULT_SOUND);
		Notification notification = notification_Builder.build();
		// Setting flags directly replaces whatever flags build() produced with auto-cancel alone,
		// so the notification disappears once tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Log.i("repeat", "showNotification");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notify_id, notification);
	}

}
