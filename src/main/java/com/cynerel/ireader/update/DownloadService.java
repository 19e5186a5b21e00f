/*
 * Downloads an update APK on a background thread into a folder on external storage and reports
 * progress and the result through a Handler set by the client. A client binds through
 * DownloadBinder, calls setHandler, then downLoadStart. The download then sends what 0 messages
 * with "percent" and one what 1 message with "downloadResult" and "filename". A result counts as
 * success only if the last computed percentage is exactly 100. The cancel flag is shared with the
 * download thread, and nothing in the class clears it.
 */
package com.cynerel.ireader.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cynerel.ireader.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service{
	
	private Handler handler;
	
	private long fileSize = 0;
	
	private long downedSize = 0;
	
	private int downloadPercentage = 0;
	
	private boolean isCancelUpdate = false;
	
	/**
	 * SilentDowmloadManager compares against the same numeric codes, so both classes must keep
	 * them in step.
	 */
	private static final int FLAG_NO_ENOUGH_SPACE = 1;
	
	private static final int FLAG_DOWNLOAD_ERROR = 2;
	
	private static final int MSG_DOWNLOAD_PROGRESS = 0;
	
	private static final int MSG_DOWNLOAD_RESULT = 1; 
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	private final IBinder aBinder = new DownloadBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return aBinder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Setting the cancel flag makes a running download stop at its next read.
		cancelUpdate();
	}
	
	public void cancelUpdate() {
		isCancelUpdate = true;
	}
	
	/**
	 * Returns at once, and the result arrives later on the handler.
	 */
	public void downLoadStart(String url,String version) {
		DownloadRunnable downloadRunnable = new DownloadRunnable(url, version);
		Thread thread = new Thread(downloadRunnable);
		thread.start();
	}
	
	public class DownloadBinder extends Binder{
		public DownloadService getService() {
			return DownloadService.this;
		}
	}
	
	class DownloadRunnable implements Runnable{

		private String url;
		
		private String version;
		
		private InputStream input = null;
		
		private String fileName;
		
		private int flag = 0; //0 for success, 1 for not enough space, 2 for download error
		
		public DownloadRunnable(String url , String version) {
			this.url = url;
			this.version = version;
		}
		
		@Override
		public void run() {
			
			fileName = "cynerelReader_v" + version + ".apk";
			// Builds the full path of the folder that writeFile fills through createFileInSd with
			// the same "CynerelCach" name, so the delete below hits the file a new download would
			// write.
			String path = Environment.getExternalStorageDirectory() + File.separator +"CynerelCach"+ File.separator;
			if(FileUtils.checkFileExistence(fileName)) {
				FileUtils.deleteFileInDir(path+fileName, false);
			}
			
			if(FileUtils.isEnoughFreeSpace()) {
				try {
					input = getInputStream(url);
					if(input != null) {
						File resultFile = writeFile(fileName, path, input, fileSize);
						// Success needs the percentage to reach exactly 100. For example, 1000 of
						// 1000 bytes gives 100, while an early cancel or an unknown size of -1
						// never does and counts as an error.
						if (resultFile == null || downloadPercentage != 100) {
							flag = FLAG_DOWNLOAD_ERROR;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					try {
						input.close();
					} catch (Exception e) {
						flag = FLAG_DOWNLOAD_ERROR;
						e.printStackTrace();
					}
				}
			}else {
				flag = FLAG_NO_ENOUGH_SPACE;
			}
			
			// Exactly one result message is sent at the end of each run.
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_RESULT;
			Bundle bundle = new Bundle();
			bundle.putInt("downloadResult", flag);
			bundle.putString("filename", fileName);
			msg.setData(bundle);
			handler.sendMessage(msg);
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
			// HttpURLConnection reports -1 here when no Content-Length is sent.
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
			
			// Reads up to 4096 bytes per pass until read returns -1, and checks for a cancel after
			// each read.
			for (int temp=0; ((temp=input.read(buffer)) != (-1)) ; ) {
				if(isCancelUpdate)
					break;
				output.write(buffer, 0, temp);
				downedSize += temp;
				int tempPercent = downloadPercentage;
				// For example, 8192 of 100000 bytes gives 8.192, which truncates to 8.
				downloadPercentage = (int) (downedSize * 100.0F / size);
				// A message goes out only when the whole percent changes.
				if (downloadPercentage != tempPercent) {
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_PROGRESS;
					Bundle bundle = new Bundle();
					bundle.putInt("percent", downloadPercentage);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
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
	
}
