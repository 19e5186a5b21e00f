/*
 * Drives the in-app upgrade flow. checkUpdate sends a request whose CheckUpdateAsyncHandler calls
 * back onSuccess; onSuccess compares the server's version codes with the installed app, may start
 * a silent Wi-Fi download, and shows a forced or optional update dialog. Downloads run in
 * AppUpdateService, which bindUpdateService starts and binds; once connected, the service is given
 * the handler and posts progress and result messages. updateProgress and handleDownloadResult turn
 * those messages into a progress dialog, notifications, install prompts and a finished flag
 * persisted through GlobalSettings. NetworkObj events from EventBus ask whether to continue on
 * mobile networks, and cancelUpdate tears the service down and deletes the cached apk.
 */
package com.cynerel.ireader.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.HomeActivity;
import com.cynerel.ireader.event.NetworkObj;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.util.FileUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * 应用更新管理类 1、检测是否有最新版本
 * 2、更新应用，如果分2G，3G，4G网络通知用户是否继续更新 3、有新版本后，切换到后台在通知栏显示下载进度
 * 4、apk下载完成后检测是否需要重新下载，apk是否被手动删除等 5、显示通知提示用户安装
 **/
public class AppUpdateManager implements CheckUpdateAsyncHandler.OnCheckUpdateListener {

	/**
	 * Message.what for progress updates; the message data carries the percentage as the int
	 * "percent".
	 */
	public static final int MSG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Message.what for the end of a download; the data carries "filename" and "downloadResult",
	 * the latter compared against the FLAG_ values below.
	 */
	public static final int MSG_DOWNLOAD_RESULT = 1;

	public static final int FLAG_DOWNLOAD_SUCCESS = 0;

	public static final int FLAG_NO_ENOUGH_SPACE = 1;

	public static final int FLAG_DOWNLOAD_ERROR = 2;

	public static final int FLAG_DOWNLOADING = 3;

	/**
	 * handleDownloadResult substitutes this value for whatever the service reported once the user
	 * has cancelled from the progress dialog.
	 */
	public static final int FLAG_CANCEL_UPDATE = -1;

	public static AppUpdateManager instance;

	private Context mContext;

	boolean isLatestVersion = true;

	ProgressDialog progressDialog = null;

	/**
	 * Mirrors the flag stored through GlobalSettings; it is loaded in initUpdateInfo and saved
	 * back on every change so it survives restarts.
	 */
	boolean isFinishDownload = false;

	/**
	 * Set by appForeground and appBackground; decides whether progress goes to the service
	 * notification and whether a finished download installs at once.
	 */
	private boolean isForeground = false;

	/**
	 * versionName, features and downloadUrl start from stored version info and are replaced by
	 * onSuccess; versionName also names the cached apk file.
	 */
	private String versionName = null;

	private String features = null;

	private String downloadUrl = null;

	private ServiceConnection updateServiceConnection = null;

	private AppUpdateService updateService = null;

	/**
	 * True only between onServiceConnected and an unbind; it guards unbindService, which throws
	 * for a connection that is not bound.
	 */
	private boolean isBinded = false;

	private Notification notification = null;

	private NotificationManager notificationManager = null;

	private AlertDialog networkChangeDialog;

	private RequestHandle updateHandle;

	/**
	 * Server version code from the last successful check; it stays 0 until then, so
	 * checkApkCanBeInstall and isNeedToDownloadApk compare the cached apk against 0.
	 */
	private int versionCode;

	/**
	 * Set when the user confirms an update; it enables the progress dialog, progress notification
	 * and service teardown in handleResult.
	 */
	public boolean isClickUpdate = false;

	public boolean isForceUpdate = false;

	/**
	 * Set when the progress dialog is cancelled. It makes the next download result count as a
	 * cancel and keeps slientDownload from binding; it is cleared by that cancel or by a new
	 * confirm.
	 */
	public boolean isUserTapCancel = false;

	/**
	 * Marks a download started on Wi-Fi without the user asking; on success it suppresses the
	 * install prompt.
	 */
	public boolean isSilentDownloading = false;

	/* receives download progress and result messages from AppUpdateService */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other what code falls through to the default Handler handling.
			switch (msg.what) {
			case MSG_DOWNLOAD_PROGRESS:
				updateProgress(msg);
				break;
			case MSG_DOWNLOAD_RESULT:
				handleDownloadResult(msg);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * initUpdateInfo runs first so version info and the service connection exist before anything
	 * can bind; registering with EventBus subscribes onEventMainThread to NetworkObj events.
	 */
	public AppUpdateManager(Context context) {
		this.mContext = context;
		initUpdateInfo();
		initProgressDialog();
		EventBus.getDefault().register(this);
	}

	/**
	 * Acts only while a service is bound, meaning a download may be running. Types 2, 3 and 4
	 * choose the matching network string; a second dialog is not opened while one is showing, so
	 * repeated events do not stack; type 5 and other values do nothing.
	 */
	public void onEventMainThread(NetworkObj networkObj) {
		if (updateService != null) {
			if (networkObj.getType() == 2) {
				if (networkChangeDialog == null
						|| !networkChangeDialog.isShowing()) {
					showContinueUpdateDialog(Utils.getStringResource(mContext,
							R.string.two_G_network));
				}
			} else if (networkObj.getType() == 3) {
				if (networkChangeDialog == null
						|| !networkChangeDialog.isShowing()) {
					showContinueUpdateDialog(Utils.getStringResource(mContext,
							R.string.three_G_network));
				}
			} else if (networkObj.getType() == 4) {
				if (networkChangeDialog == null
						|| !networkChangeDialog.isShowing()) {
					showContinueUpdateDialog(Utils.getStringResource(mContext,
							R.string.four_G_network));
				}
			} else if (networkObj.getType() == 5) {
				/* download in wifi env */
			}
		}
	}

	/**
	 * The message reads network_tip1, then the network name, then network_tip2. The dialog is not
	 * cancelable, so the user must choose: continue only dismisses it and the download keeps
	 * running, while cancel calls cancelUpdate.
	 */
	public void showContinueUpdateDialog(String message) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
		alertBuilder.setTitle(R.string.network_change);
		StringBuffer sb = new StringBuffer();
		sb.append(Utils.getStringResource(mContext, R.string.network_tip1))
				.append(message)
				.append(Utils.getStringResource(mContext, R.string.network_tip2));
		alertBuilder.setMessage(sb.toString());
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton(R.string.continue_update,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate();
					}
				});
		networkChangeDialog = alertBuilder.create();
		networkChangeDialog.show();
	}

	/**
	 * For example, versionName "2.1" gives "cynerelReader_v2.1.apk"; a null name is appended as
	 * the text "null".
	 */
	public String getApkFileName(String versionName) {
		StringBuffer sb = new StringBuffer();
		sb.append("cynerelReader_v").append(versionName).append(".apk");
		return sb.toString();
	}

	/**
	 * Installs only when the download is marked finished, the file exists and its version code is
	 * newer than the installed app; installed 10 with cached 12 installs. With cached 10, the flag
	 * is cleared, the file deleted and a new check sent. An unfinished download or a missing file
	 * does nothing.
	 */
	public void clickUpdate() {
		MobclickAgent.onEvent(mContext, "update");
		String fName = getApkFileName(versionName);
		int apkVersionCode = ApkUtils.getApkVersionCode(mContext,
				FileUtils.getCacheApkPath(fName));
		if (isFinishDownload && FileUtils.checkFileExistence(fName)
				&& Utils.getAppVersionCode(mContext) < apkVersionCode) {
			ApkUtils.installApp(mContext, FileUtils.getCacheApkPath(fName));
		} else if (isFinishDownload && FileUtils.checkFileExistence(fName)) {
			isFinishDownload = false;
			GlobalSettings.saveIsFinishDownload(mContext, isFinishDownload);
			FileUtils
					.deleteApkFile(FileUtils.getCacheApkPath(getApkFileName(versionName)));
			checkUpdate();
		}

	}

	/**
	 * The notification built here is reused by setNotification. The map from GlobalSettings is
	 * read directly for "version" and "version_url", and the service connection is created so that
	 * bindUpdateService can use it.
	 */
	private void initUpdateInfo() {
		notification = new Notification(R.mipmap.ic_launcher,
				mContext.getString(R.string.download_finished),
				System.currentTimeMillis());
		notificationManager = (NotificationManager) mContext.getSystemService(
				Context.NOTIFICATION_SERVICE);
		isFinishDownload = GlobalSettings.getIsFinishDownload(mContext);
		Map<String, Object> versionInfoMap = GlobalSettings
				.getNewVersionInfo(mContext);
		versionName = (String) versionInfoMap
				.get("version");
		downloadUrl = (String) versionInfoMap
				.get("version_url");
		initServiceConnection();
	}

	public void initServiceConnection() {
		updateServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d("ServiceConnection", "service disconnected");
				updateService = null;
				isBinded = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d("ServiceConnection", "service connected");
				AppUpdateService.AppUpdateBinder aBinder = (AppUpdateService.AppUpdateBinder) service;
				updateService = aBinder.getService();
				isBinded = true;
				updateService.setHandler(handler);
				/*
				 * start updateService, it will start download apk after we
				 * bindService()
				 */
				updateService.downLoadStart(downloadUrl, versionName);
			}
		};
	}

	/**
	 * Clearing contentView lets setLatestEventInfo's standard layout replace any custom progress
	 * view; FLAG_AUTO_CANCEL removes the notification when it is tapped.
	 */
	private void setNotification(String tickerText, String title, String text,
			PendingIntent pIntent) {
		if (notification != null) {
			notification.tickerText = tickerText;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView = null;
			notification.setLatestEventInfo(mContext, title, text, pIntent);
		}
	}

	/**
	 * The handle is kept so cancelUpdate can cancel the request; the outcome arrives in onSuccess
	 * or onFailure.
	 */
	public void checkUpdate() {
		updateHandle = HttpRequestHelper.getInstance(mContext).checkUpdate(
				null, new CheckUpdateAsyncHandler(mContext, this));

	}

	/**
	 * A max of 100 matches the percent values from the service. Back-cancel marks a user cancel
	 * and tears the download down; for a forced update the update dialog is shown again so the
	 * update cannot be skipped.
	 */
	private void initProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(R.string.update_app);
			progressDialog.setMax(100);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isUserTapCancel = true;
							cancelUpdate();
							if (isForceUpdate) {
								progressDialog.dismiss();
								showUpdateDialog(versionName, features, true);
							}
						}
					});
		}
	}

	/**
	 * While the app is visible the progress dialog shows the progress, so the service's
	 * notification is removed.
	 */
	public void appForeground() {
		isForeground = true;
		if (updateService != null) {
			updateService.cancelNotification();
		}
	}

	/**
	 * The service notification is built only for downloads the user asked for, so silent downloads
	 * stay hidden.
	 */
	public void appBackground() {
		isForeground = false;
		if (updateService != null && isClickUpdate) {
			updateService.initNotification();
		}

	}

	/**
	 * A forced update gets a single "now update" button and no cancel, while an optional one gets
	 * confirm and cancel. Cancelling only clears isClickUpdate.
	 */
	private void showUpdateDialog(String versionName, String features,
			boolean isForceUpdate) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
		alertBuilder.setTitle(mContext.getString(R.string.update_app_v)
				+ versionName);
		alertBuilder.setMessage(features);
		alertBuilder.setCancelable(false);
		if (isForceUpdate) {
			alertBuilder.setPositiveButton(R.string.now_update,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isClickUpdate = true;
							isUserTapCancel = false;
							isSilentDownloading = false;
							// Without a network, the private mShowing field of the dialog's
							// superclass is set to false so the dialog's own dismissal after the
							// click is skipped and the dialog stays up. With a network it is set
							// back to true and dismissed, and handleInstallAndUpdate then runs in
							// both cases.
							if (!NetworkUtils.isNetworkAvailable(mContext)) {
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							handleInstallAndUpdate(versionName, dialog);
						}
					});
		} else {
			alertBuilder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isClickUpdate = true;
							isUserTapCancel = false;
							isSilentDownloading = false;
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							handleInstallAndUpdate(versionName, dialog);
						}
					});
			alertBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isClickUpdate = false;
						}
					});
		}
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertBuilder.show();
	}

	/**
	 * Downloads in the background only when no installable apk is cached and the device is on
	 * Wi-Fi. After a user cancel no service is bound, yet the download is still marked silent.
	 */
	public void slientDownload() {
		if (!checkApkCanBeInstall() && NetworkUtils.isWifi(mContext)) {
			if (!isUserTapCancel) {
				bindUpdateService();
			}

			isSilentDownloading = true;
		}

	}

	/**
	 * True only if the finished flag is set, the file exists and its code equals the server's:
	 * server 12 with cached 12 gives true, and cached 11 gives false.
	 */
	private boolean checkApkCanBeInstall() {
		String fName = getApkFileName(versionName);
		int apkVersionCode = ApkUtils.getApkVersionCode(mContext,
				FileUtils.getCacheApkPath(fName));
		if (isFinishDownload && FileUtils.checkFileExistence(fName)
				&& apkVersionCode == versionCode) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A mismatch between the cached apk's code and the server's clears the flag, deletes the
	 * cached file and reports that a download is needed. Equal codes return false even if the
	 * finished flag is off.
	 */
	public boolean isNeedToDownloadApk() {
		boolean isNeed = false;
		String fName = getApkFileName(versionName);
		int apkVersionCode = ApkUtils.getApkVersionCode(mContext,
				FileUtils.getCacheApkPath(fName));
		if (apkVersionCode != versionCode) {
			isNeed = true;
			isFinishDownload = false;
			GlobalSettings.saveIsFinishDownload(mContext, isFinishDownload);
			FileUtils.deleteFileInDir(FileUtils.getCacheApkPath(fName), false);
		}
		return isNeed;
	}

	@Override
	public void onSuccess(UpdateInfo info) {
		this.versionCode = info.getVersionCode();
		this.versionName = info.getVersionName();
		this.downloadUrl = info.getUpdateUrl();
		this.features = info.getFeatures();
		int currentVersionCode = Utils.getAppVersionCode(mContext);
		if (currentVersionCode < info.getLastForceUpdate()
				&& info.getVersionCode() > currentVersionCode) {
			this.isForceUpdate = true;
			slientDownload();
			showUpdateDialog(info.getVersionName(), info.getFeatures(),
					isForceUpdate);
		} else if (info.getVersionCode() > currentVersionCode) {
			this.isForceUpdate = false;
			slientDownload();
			showUpdateDialog(info.getVersionName(), info.getFeatures(),
					isForceUpdate);
		}
	}

	@Override
	public void onFailure() {
	}

	/**
	 * The stored finished flag is cleared before the new download. Starting the service as well as
	 * binding keeps it alive until stopService; the download itself begins in onServiceConnected.
	 */
	public void bindUpdateService() {
		GlobalSettings.saveIsFinishDownload(mContext, false);
		Intent intent = new Intent(mContext, AppUpdateService.class);
		mContext.startService(intent);
		mContext.bindService(intent, updateServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Stops the service as well as unbinding, so a running download ends with it.
	 */
	public void unBindService() {
		Intent intent = new Intent(mContext, AppUpdateService.class);
		if (isBinded) {
			mContext.unbindService(updateServiceConnection);
			mContext.stopService(intent);
			updateService = null;
			isBinded = false;
		} else {
			Log.d("update", "not isBinded");
		}
	}

	/**
	 * The fixed id 123 makes each notice replace the previous one, including the service progress
	 * notification that updateProgress posts under the same id. FLAG_UPDATE_CURRENT refreshes the
	 * pending intent that reuses request code 123.
	 */
	public void showNotification(String nTitle, String nMessage, Intent intent) {
		final int notificationId = 123;
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 123,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		setNotification(nTitle, nTitle, nMessage, pendingIntent);
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Tapping the notification opens the cached apk as a package archive, which starts the system
	 * installer.
	 */
	public void showInstallNotification(String nTitle, String nMessage) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(Uri.fromFile(new File(FileUtils
				.getCacheApkPath(getApkFileName(versionName)))),
				"application/vnd.android.package-archive");
		showNotification(nTitle, nMessage, installIntent);
	}

	/**
	 * The stored finished flag becomes true only at exactly 100 percent. The dialog is shown only
	 * for user-requested, uncancelled downloads, and the custom notification view is updated only
	 * in the background.
	 */
	public void updateProgress(Message msg) {
		if (updateService != null) {
			Notification sNotification = updateService.getNotification();
			NotificationManager sNotificationManager = updateService
					.getNotificationManager();
			int percentage = msg.getData().getInt("percent");
			if (percentage == 100) {
				GlobalSettings.saveIsFinishDownload(mContext, true);
			} else {
				GlobalSettings.saveIsFinishDownload(mContext, false);
			}
			LogUtils.d("percent", percentage + "");
			if (isClickUpdate && !isUserTapCancel) {
				progressDialog.show();
				progressDialog.setProgress(percentage);
			}
			if (!isForeground && sNotification != null && isClickUpdate) {
				RemoteViews remoteViews = sNotification.contentView;
				if (remoteViews != null) {
					remoteViews.setTextViewText(
							R.id.notification_update_progress_text,
							percentage + "%");
					remoteViews.setProgressBar(
							R.id.notification_update_progress_bar, 100,
							percentage, false);
					sNotificationManager.notify(123, sNotification);
				} else {
					Log.d("update", "remoteview null");
				}
			}
		}
	}

	/**
	 * A user cancel overrides the reported result. On success the download is marked finished; a
	 * non-silent one installs only when the app is in the foreground, the user asked or the update
	 * is forced, and the apk matches, and a forced update reopens its dialog. On error a null
	 * filename reopens the update dialog so the user can retry.
	 */
	public void handleDownloadResult(Message msg) {
		String fileNameString = msg.getData().getString("filename");
		int downloadResult = msg.getData().getInt("downloadResult");
		String nTitle = null;
		String nMessage = null;
		if (isUserTapCancel) {
			downloadResult = FLAG_CANCEL_UPDATE;
		}
		switch (downloadResult) {
		case FLAG_DOWNLOAD_SUCCESS:
			handleResult();
			isFinishDownload = true;
			GlobalSettings.saveIsFinishDownload(mContext, isFinishDownload);
			if (!isSilentDownloading) {
				nTitle = Utils.getStringResource(mContext,
						R.string.download_finished);
				nMessage = Utils.getStringResource(mContext,
						R.string.click_install);
				if (isForeground && (isClickUpdate || isForceUpdate)
						&& checkApkCanBeInstall()) {
					showInstallNotification(nTitle, nMessage);
					ApkUtils.installApp(mContext,
							FileUtils.getCacheApkPath(fileNameString));
					if (isForceUpdate) {
						showUpdateDialog(versionName, features, true);
					}
				}
			}

			break;
		case FLAG_NO_ENOUGH_SPACE:
			handleResult();
			nTitle = Utils.getStringResource(mContext,
					R.string.download_error);
			nMessage = Utils.getStringResource(mContext,
					R.string.not_enough_space);
			ToastUtils
					.showLong(mContext, Utils.getStringResource(mContext,
							R.string.not_enough_space));
			showNotification(nTitle, nMessage, new Intent(mContext,
					HomeActivity.class));
			isFinishDownload = false;
			GlobalSettings.saveIsFinishDownload(mContext, isFinishDownload);
			break;
		case FLAG_DOWNLOAD_ERROR:
			handleResult();
			nTitle = Utils.getStringResource(mContext, R.string.update_error);
			nMessage = Utils.getStringResource(mContext,
					R.string.update_error_tip);
			ToastUtils.showShort(mContext, R.string.update_error_tip);
			showNotification(nTitle, nMessage, new Intent(mContext,
					HomeActivity.class));
			isFinishDownload = false;
			GlobalSettings.saveIsFinishDownload(mContext, isFinishDownload);
			if (fileNameString == null) {
				if (isForceUpdate) {
					showUpdateDialog(versionName, features, true);
				} else {
					showUpdateDialog(versionName, features, false);
				}
			}
			break;
		case FLAG_CANCEL_UPDATE:
			isUserTapCancel = false;
			isFinishDownload = false;
			GlobalSettings.saveIsFinishDownload(mContext, isFinishDownload);
			break;

		default:
			break;
		}
	}

	/**
	 * Clears the stored version info. Only user-requested downloads have their notification
	 * removed and the service unbound; a silent download's service stays bound.
	 */
	public void handleResult() {
		progressDialog.dismiss();
		GlobalSettings.saveNewVersionInfo(mContext, null, null, null, false);
		if (updateService != null && isClickUpdate) {
			updateService.cancelNotification();
			unBindService();
		}
	}

	/**
	 * The cached apk is deleted so a partial file is never taken as complete; when bound, the
	 * check request is cancelled and the service is unbound and stopped.
	 */
	public void cancelUpdate() {
		isClickUpdate = false;
		isFinishDownload = false;
		GlobalSettings.saveIsFinishDownload(mContext, isFinishDownload);
		FileUtils
				.deleteApkFile(FileUtils.getCacheApkPath(getApkFileName(versionName)));
		Intent intent = new Intent(mContext, AppUpdateService.class);
		if (isBinded) {
			updateHandle.cancel(true);
			Log.d("service", "unbind service");
			mContext.unbindService(updateServiceConnection);
			mContext.stopService(intent);
			updateService = null;
			isBinded = false;
		} else {
			Log.d("update", "not isBinded");
		}
	}

	/**
	 * A valid cached apk installs at once. Otherwise, if a download is needed, one starts when a
	 * network is available, or a toast reports that there is none. If neither applies, nothing
	 * happens.
	 */
	public void handleInstallAndUpdate(String versionName,
			DialogInterface dialog) {
		if (checkApkCanBeInstall()) {
			ApkUtils.installApp(mContext, FileUtils
					.getCacheApkPath(getApkFileName(versionName)));
		} else if (isNeedToDownloadApk()) {// download apk immediately
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				ToastUtils.showShort(mContext,
						R.string.tip_network_not_avaliable);
			} else {
				bindUpdateService();
			}
		}

	}
}
