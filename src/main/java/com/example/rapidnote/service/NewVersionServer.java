/*
 * Checks a server for a newer app version and, if the user agrees, downloads the package, shows
 * download progress in a notification, and offers to install it. onStartCommand starts a
 * background thread that fetches and parses the version JSON and compares it with the installed
 * version code. That thread reports its result as a message code to MHandler, which does all the
 * dialog, toast and notification work on the thread that created the service. During a download, a
 * second thread fetches the file while MHandler checks its size on disk every 490 ms to update the
 * progress bar. mServerVersion, userRequest and the notification fields are shared between these
 * threads and the handler, and the service stops itself once an outcome is final.
 */
package com.example.rapidnote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.example.rapidnote.R;
import com.example.rapidnote.activities.MainActivity;
import com.example.rapidnote.common.AlertCustomDialog;
import com.example.rapidnote.common.Constant;
import com.example.rapidnote.common.ServerVersion;
import com.example.rapidnote.utils.HttpUtil;
import com.example.rapidnote.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

public class NewVersionServer extends Service {
	/**
	 * Replaced by the parsed server reply on the check thread; the handler later reads the version
	 * name and the expected file size from it.
	 */
	ServerVersion mServerVersion = new ServerVersion();
	MHandler mHandler = new MHandler();
	/**
	 * When true, the "no update" and "no network" outcomes show a toast; otherwise they end
	 * silently.
	 */
	boolean userRequest;

	/**
	 * Message codes sent to MHandler; each case of handleMessage matches one of them.
	 */
	static final int NEW_VERSION = 1;
	static final int NO_UPDATE = 2;
	static final int UPDATE_DOWN = 3;
	static final int DOWN_COMPLETE = 4;
	static final int DOWN_FAIL = 5;
	static final int NETWORK_CLOSED = 11;

	Notification mNotification;
	NotificationManager mNotificationManager;
	/**
	 * One id is used for every notice, so the progress, completion and failure notifications
	 * replace each other instead of stacking.
	 */
	int notificationID = 15514345;
	RemoteViews mRemoteViews;
	PendingIntent mPendingIntent;
	Intent updateIntent;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// userRequest is assigned after the thread starts, but the handler belongs to this main
		// thread, so no result message is handled until this method has returned and the flag is
		// set.
		checkNewVersion();
		userRequest = intent.getBooleanExtra("userRequest", false);
		// If the process is killed, the system does not restart the service on its own.
		return START_NOT_STICKY;
	}

	private void checkNewVersion() {
		new Thread(new Runnable() {
			public void run() {
				// Stays 0 if the package lookup fails, so any positive server version code then
				// counts as newer.
				int versionCode = 0;
				if (HttpUtil.isOpenNetwork(getApplicationContext())) {
					String jsonStr = HttpUtil
							.sendHttpGet(Constant.URL_SERVER_VERSION);
					PackageManager manager = getApplicationContext()
							.getPackageManager();
					PackageInfo info;
					try {
						info = manager
								.getPackageInfo(
										getApplicationContext()
												.getPackageName(), 0);
						versionCode = info.versionCode;

					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

					// A parse failure is reported the same way as having no network.
					try {
						Gson gson = new GsonBuilder().create();
						mServerVersion = gson.fromJson(jsonStr,
								ServerVersion.class);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(NETWORK_CLOSED);
						return;
					}

					if (mServerVersion != null) {
						// The server code must be strictly greater: server 12 against installed 11
						// gives NEW_VERSION, and 11 against 11 gives NO_UPDATE.
						if (mServerVersion.getVersionCode() > versionCode) {
							mHandler.sendEmptyMessage(NEW_VERSION);
						} else {
							mHandler.sendEmptyMessage(NO_UPDATE);
						}
					} else {
						mHandler.sendEmptyMessage(NETWORK_CLOSED);
					}

				} else {
					mHandler.sendEmptyMessage(NETWORK_CLOSED);
				}

			}
		}).start();
	}

	/**
	 * Created during service construction, so it handles messages on the main thread, where
	 * dialogs, toasts and notifications can be shown.
	 */
	class MHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEW_VERSION:

				// "Later" stops the service. "Upgrade now" starts the download and keeps the
				// service running.
				new AlertCustomDialog.Builder(getApplicationContext())
						.setMessage(
								"发现新版本  " + mServerVersion.getVersionName())
						.setNegativeButton("稍后再说",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										stopSelf();
									}
								})
						.setPositiveButton("立即升级",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										startDownloadThread();
									}
								}).show();

				break;
			case NO_UPDATE:
				if (userRequest) {
					ToastUtils.showShort(getApplicationContext(), "已是最新版本");
				}
				stopSelf();
				break;
			case UPDATE_DOWN:
				File newVersionFile = new File(Constant.NEW_VERSION_FILE);
				if (newVersionFile.exists()) {
					long fileSize = newVersionFile.length();
					long downloadSize = mServerVersion.getFileSize();
					// The multiplication comes before the division, in long, so the integer
					// percentage keeps its precision: 2,500,000 of 10,000,000 bytes gives
					// 250,000,000 / 10,000,000 = 25.
					int p = (int) (100 * fileSize / downloadSize);

					mRemoteViews.setTextViewText(
							R.id.tv_down_current_progress, p + "%");
					mRemoteViews.setProgressBar(R.id.pbar_download, 100, p,
							false);

					// download finished: stop polling and report completion
					if (fileSize >= downloadSize) {
						removeMessages(UPDATE_DOWN);
						sendEmptyMessage(DOWN_COMPLETE);
						break;
					}
					// Posting again under the same id is what makes the updated RemoteViews
					// appear.
					mNotificationManager.notify(notificationID,
							mNotification);

				}

				// Also reached while the file does not exist yet, so polling continues until the
				// download creates it.
				sendEmptyMessageDelayed(UPDATE_DOWN, 490);
				break;
			case DOWN_COMPLETE:
				Uri uri = Uri.fromFile(new File(Constant.NEW_VERSION_FILE));
				final Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Needed because the install activity is started from a service rather than from
				// an activity.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mPendingIntent = PendingIntent.getActivity(
						NewVersionServer.this, 0, installIntent, 0);
				// Replaces the progress notification with one that opens the installer when
				// tapped; the dialog below offers the same choice.
				mNotification = new Notification.Builder(getApplication())
						.setTicker("下载完成")
						.setContentTitle("下载完成")
						.setContentText("下载完成，点击安装")
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(mPendingIntent).getNotification();

				mNotificationManager.notify(notificationID, mNotification);

				new AlertCustomDialog.Builder(getApplicationContext())
						.setMessage("下载完成，点击安装")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mNotificationManager
												.cancel(notificationID);
										stopSelf();
									}
								})
						.setPositiveButton("安装",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mNotificationManager
												.cancel(notificationID);
										startActivity(installIntent);
										stopSelf();
									}
								}).show();

				break;
			case DOWN_FAIL:
				// Drops any pending poll so a late progress update cannot overwrite the failure
				// notice.
				removeMessages(UPDATE_DOWN);
				mNotification = new Notification.Builder(getApplication())
						.setTicker("下载失败").setContentTitle("下载失败")
						.setContentText("下载出错，网络连接异常")
						.setSmallIcon(R.drawable.ic_launcher).getNotification();
				mNotificationManager.notify(notificationID, mNotification);
				stopSelf();
				break;
			case NETWORK_CLOSED:
				if (userRequest) {
					ToastUtils.showShort(getApplicationContext(), "网络未连接");
				}
				stopSelf();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sets up the manager and the RemoteViews that the UPDATE_DOWN case writes to, so it has to
	 * run before the first poll. Tapping the notification opens MainActivity and reuses the
	 * instance if it is already on top.
	 */
	void createNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.layout_down_progress);

		updateIntent = new Intent(this, MainActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mPendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		mNotification = new Notification.Builder(getApplicationContext())
				.setContent(mRemoteViews).setTicker("开始下载")
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(mPendingIntent).getNotification();

		mNotificationManager.notify(notificationID, mNotification);
	}

	void startDownloadThread() {
		// Network is checked again because time may have passed while the dialog was open.
		if (!HttpUtil.isOpenNetwork(getApplicationContext())) {
			mHandler.sendEmptyMessage(NETWORK_CLOSED);
		} else {
			createNotification();
			mHandler.sendEmptyMessageDelayed(UPDATE_DOWN, 490);
			new Thread(new Runnable() {
				public void run() {
					File rootPath = new File(Constant.ROOT_PATH);
					rootPath.mkdirs();
					// Success sends no message; completion is noticed only when a poll finds that
					// the file has reached the expected size.
					if (!HttpUtil.downLoadAPK()) {
						mHandler.sendEmptyMessage(DOWN_FAIL);
					}
				}
			}).start();
		}
	}

}
