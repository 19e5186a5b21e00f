/*
 * Downloads an update APK on a background thread into the app's cache folder and reports progress
 * and the final result through a Handler that the client supplies. A client binds, gets the
 * service from AppUpdateBinder, and must call setHandler before downLoadStart, because every
 * message goes through that handler. Progress messages use what 0 with "percent", and the result
 * uses what 1 with "downloadResult" and "filename". The isCancelUpdate flag is shared between the
 * caller and the download thread, and nothing in the class sets it back to false. initNotification
 * and cancelNotification manage an ongoing notification separately from the download.
 */
package com.cynerel.ireader.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.HomeActivity;
import com.cynerel.ireader.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdateService extends Service {
	
	/**
	 * The same id is used to post and to cancel, so cancelNotification removes exactly the
	 * notification that initNotification posted.
	 */
	public static final int NOTIFICATION_ID = 123;
	
	private Handler handler;
	
	private NotificationManager notificationManager = null;
	
	private Notification notification = null;
	
	/**
	 * Written by cancelUpdate or onDestroy and read by the download thread before it connects and
	 * after each buffer read.
	 */
	private boolean isCancelUpdate = false;
	
	/**
	 * Holds the Content-Length of the last connection, which HttpURLConnection reports as -1 when
	 * the server omits it.
	 */
	private long fileSize = 0;
	
	/**
	 * Reset at the start of each writeFile, so the value only covers the current download.
	 */
	private long downedSize = 0;
	
	private int downloadPercentage = 0;
	
	private final IBinder aBinder = new AppUpdateBinder();
	
	@Override
	public void onCreate(){
		super.onCreate();
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
	
	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	public void initNotification() {
		long when = System.currentTimeMillis();
		notification = new Notification(R.mipmap.ic_launcher, "应用更新", when);
		// An ongoing notification cannot be swiped away, so it stays until cancelNotification
		// runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_update);
		// The custom layout starts at 0%, and nothing in this class updates that text later.
		contentView.setTextViewText(R.id.notification_update_progress_text, "0%");
		contentView.setImageViewResource(R.id.notification_update_image, R.mipmap.ic_launcher);
		notification.contentView = contentView;
		Intent intent = new Intent(this, HomeActivity.class);
		// Tapping the notification opens HomeActivity, and FLAG_UPDATE_CURRENT reuses any existing
		// PendingIntent with request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
	
	public void cancelNotification() {
		notificationManager.cancel(NOTIFICATION_ID);
	}
	
	/**
	 * Returns at once, and the outcome arrives later as a what 1 message on the handler.
	 */
	public void downLoadStart(String url,String version) {
		DownloadRunnable downloadRunnable = new DownloadRunnable(url, version);
		Thread thread = new Thread(downloadRunnable);
		thread.start();
	}
	
	class DownloadRunnable implements Runnable{

		private String url;
		
		private String version;
		
		private InputStream input = null;
		
		private String fileName;
		
		private int flag = 3; //-1 for cancelled, 0 for success, 1 for not enough space, 2 for download error, 3 for not done yet
		
		public DownloadRunnable(String url , String version) {
			this.url = url;
			this.version = version;
		}
		
		@Override
		public void run() {
			
			// The name comes from the version, so version "2.1" gives "cynerelReader_v2.1.apk".
			fileName = "cynerelReader_v" + version + ".apk";
			// Any earlier file with the same name is deleted first, so the new download starts
			// from an empty file.
			if(FileUtils.checkFileExistence(fileName)) {
				FileUtils.deleteApkFile(FileUtils.getCacheApkPath(fileName));
			}
			
			if(FileUtils.isEnoughFreeSpace()) {
				try {
					// If the download was cancelled before it connected, no network request is
					// made.
					if(isCancelUpdate)
						flag = -1;
					else {
						input = getInputStream(url);
						if(input != null) {
							File resultFile = writeFile(fileName, FileUtils.ABSOULE_CACHDIR_PATH, input, fileSize);
							// writeFile returns null only when an exception occurs, and on cancel
							// it returns the partial file, so isCancelUpdate is checked again to
							// tell a cancel apart from a success.
							if (resultFile == null) {
								flag = 2;
							}else if (isCancelUpdate) {
								flag = -1;
							}else {
								flag = 0;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					try {
						input.close();
					} catch (Exception e) {
						flag = 2;
						e.printStackTrace();
					}
				}
			}else {
				flag = 1;
			}
			
			// Exactly one result message is sent at the end of each run, whichever path was taken.
			sendDownloadResult(flag, fileName);//下载完成
		}
	}
	
	private InputStream getInputStream(String url) throws IOException{
		
		HttpURLConnection httpConn = null;
		InputStream input = null;
		URL urlS;
		
		try {
			urlS = new URL(url);
			httpConn = (HttpURLConnection)urlS.openConnection();
			httpConn.setRequestProperty("Connection", "close");
			httpConn.setRequestProperty("User-Agent", "android ireader");
			fileSize = httpConn.getContentLength();
			httpConn.getResponseMessage();
			httpConn.setConnectTimeout(6000);
			// Only a 200 response yields a stream, and every other status returns null.
			if ( httpConn.getResponseCode() == 200) 
				input = httpConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return input;
	}
	
	public File writeFile(String fileName, String path, InputStream input, long size) {
		OutputStream output = null;
		File file = null;
		byte[] buffer = null;
		try {
			FileUtils.createCacheDirectory();
			buffer = new byte[4096];
			downedSize = 0;
			downloadPercentage = 0;
			file = FileUtils.createFileInSd("CynerelCach"+File.separator+fileName);
			output = new FileOutputStream(file);
			
			// Reads up to 4096 bytes per pass and stops when read returns -1 at end of stream.
			for (int temp=0; ((temp=input.read(buffer)) != (-1)) ; ) {
				// The cancel check comes after a read, so the chunk just read is dropped and never
				// written.
				if(isCancelUpdate) {
					break;
				}
				output.write(buffer, 0, temp);
				downedSize += temp;
				int tempPercent = downloadPercentage;
				// Float division, for example 4096 bytes of 200000 gives 4096*100/200000 = 2.048,
				// which truncates to 2.
				downloadPercentage = (int) (downedSize * 100.0F / size);
				// A message is sent only when the whole percent changes, which keeps the handler
				// from getting one message per buffer.
				if (downloadPercentage != tempPercent) {
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("percent", downloadPercentage);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null on any exception makes run report a download error.
			file = null;
		}
		finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	public long getDownedSize() {
		return downedSize;
	}
	
	public void cancelUpdate() {
		isCancelUpdate = true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Destroying the service sets the cancel flag, so a running download stops at its next
		// read.
		cancelUpdate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return aBinder;
	}

	/**
	 * The binder hands back the service object itself, so callers in the same process can call its
	 * methods directly.
	 */
	public class AppUpdateBinder extends Binder{
		public AppUpdateService getService() {
			return AppUpdateService.this;
		}
	}

	public void sendDownloadResult(int flag ,String fileName) {
		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putInt("downloadResult", flag);
		bundle.putString("filename", fileName);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
