/*
 * Runs a silent APK download through DownloadService and reports it with toasts. startDownload
 * stores the URL, version and context, then starts and binds the service. The connection callback
 * gives the service this manager's handler and starts the download. The handler shows each percent
 * as a toast, keeps a finished flag in GlobalSettings, and on the result message unbinds and stops
 * the service before showing the outcome. url, version and mContext are read later, in the
 * callback and the handler, so they must be set before binding.
 */
package com.cynerel.ireader.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.ToastUtils;

public class SilentDowmloadManager {
	
	private Context mContext;
	private String url;
	private String version;
	//是否绑定service
	private boolean isBinded = false;
	private DownloadService downloadService = null;
	/**
	 * Static, and replaced each time the constructor runs.
	 */
	private static ServiceConnection downloadServiceConnection = null;

	/**
	 * These must match DownloadService's result and message codes.
	 */
	private static final int NO_ENOUGH_SPACE = 1;
	
	private static final int DOWNLOAD_SUCCESS = 0;
	
	private static final int MSG_DOWNLOAD_PROGRESS = 0;
	
	private static final int MSG_DOWNLOAD_RESULT = 1; 
	
	public static SilentDowmloadManager instance;
	
	/**
	 * Creates the shared instance on the first call.
	 */
	public static SilentDowmloadManager getInstance(){
		if(instance == null){
			synchronized (SilentDowmloadManager.class) {
				instance = new SilentDowmloadManager();
			}
		}
		return instance;
	}
	
	public SilentDowmloadManager(){
		downloadServiceConnection = new ServiceConnection() {
            //当系统与service成功建立连接的时候被调用，iBinder里面值为Service的onBind()返回的Ibinder对象
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            	Log.d("ServiceConnection", "service connected");
                //获取服务对象
                DownloadService.DownloadBinder binder= (DownloadService.DownloadBinder)iBinder;
                //获取服务
                downloadService = binder.getService();
                //标记是否绑定
                isBinded = true;
                //开始下载
                downloadService.setHandler(handler);
                // Starts only after setHandler, because the download thread sends every message to
                // that handler.
                downloadService.downLoadStart(url, version);
            }
            //当system与service失去连接的时候被调用
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            	Log.d("ServiceConnection", "service disconnected");
                downloadService=null;
                // A lost connection only clears the binding, and no download result is reported
                // for it.
                isBinded = false;
            }
        };
	}
	
	/**
	 * 开始下载安装包
	 * @param context
	 * @param url
	 * @param version
	 */
	public void startDownload(Context context ,String url ,String version) {
		this.url = url;
		this.version = version;
		this.mContext = context;
		// startService keeps the service alive after unbinding until stopService, and
		// BIND_AUTO_CREATE creates it if it is not running.
		Intent intent = new Intent(mContext, DownloadService.class);
		//启动服务
		mContext.startService(intent);
		//绑定服务，建立通信
		mContext.bindService(intent, downloadServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	
	/**
	 * 更新信息handler
	 */
	private Handler handler = new Handler() {

		// Runs on the Looper of the thread that created this manager, so the toasts and settings
		// writes happen there.
		public void handleMessage(Message msg) {
			String fileName;
			int percent,downloadResult;
			switch (msg.what) {
				case MSG_DOWNLOAD_PROGRESS:
					percent = msg.getData().getInt("percent");
					//更新进度
					ToastUtils.showCenterToast(mContext, percent+"%");
					// The finished flag is true only at 100 and is set to false on every other
					// progress message, so a new download clears it.
					if(percent == 100) {
						GlobalSettings.saveIsFinishDownload(mContext, true);
					}else{
						GlobalSettings.saveIsFinishDownload(mContext, false);
					}
					break;
					
				case MSG_DOWNLOAD_RESULT:
					Intent intent = new Intent(mContext, DownloadService.class);
					// The service is unbound and stopped only while a connection is recorded, and
					// otherwise the result is just logged.
					if(isBinded) {
						//取消绑定服务
				        mContext.unbindService(downloadServiceConnection);
				        //关闭服务
				        mContext.stopService(intent);
				        //标示位置null
				        downloadService = null;
				        isBinded = false;
					}else{
						Log.d("download", "not isBinded");
					}

					fileName = msg.getData().getString("filename");
					downloadResult = msg.getData().getInt("downloadResult");
					// Only success sets the finished flag here, and the other codes show a toast
					// and leave the flag as the last progress message set it.
					if (downloadResult == DOWNLOAD_SUCCESS) {
						ToastUtils.showCenterToast(mContext, "下载成功");
						GlobalSettings.saveIsFinishDownload(mContext, true);
					}else if(downloadResult == NO_ENOUGH_SPACE){
						ToastUtils.showCenterToast(mContext, "空间不足");
					}else{
						ToastUtils.showCenterToast(mContext, "下载失败");
					}
					break;
			}
		}
	};
}
