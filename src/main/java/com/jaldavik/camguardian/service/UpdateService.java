/*
 * Downloads an update package from the "url" extra of the start intent, shows download progress in
 * a status-bar notification and then starts the system installer. onStartCommand builds the
 * notification and handler on the calling thread and starts a worker thread. That thread streams
 * the file to external storage and posts numbered messages back to MyHandler. MyHandler updates
 * the progress view (3), launches installation and stops the service (2), or clears the
 * notification (4). The flay flag keeps a second start from beginning another download until the
 * current one finishes or fails, and hasSameSignature blocks any package whose name or signatures
 * differ from the running app.
 */
package com.jaldavik.camguardian.service;

import android.app.LauncherActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jaldavik.camguardian.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {

	private MyHandler myHandler;
	private NotificationManager nm;
	private Notification notification;
	private RemoteViews views;

	private File tempFile = null;
	/**
	 * Checked on each read of the download loop; when true, the partial file is deleted instead of
	 * installed.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Last percentage reported to the notification. Case 3 of MyHandler reads this field rather
	 * than the message payload, and case 2 resets it to zero.
	 */
	private int download_precent = 0; // 下载进度
	private int notificationId = 1234;
	/**
	 * True while no download is running. It is cleared when one starts and set again after the
	 * file is written, or when MyHandler handles a failure message.
	 */
	private boolean flay=true;

	@Override
	public void onCreate() {
		Log.i("update", "++++++++++++ onCreate() +++++++++++++++++++++++");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("update","++++++++++++++onStart(Intent intent, int startId)+++++++++++++++++++++");
		super.onStart(intent, startId);
	}

	private Intent startIntent;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startIntent = intent;
		if (flay) {
			flay=false;
			Log.i("update","--------------onStartCommand(Intent intent, int flags, int startId)-----------------------");
			nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.tickerText = this.getString(R.string.app_name) + "更新";
			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			views = new RemoteViews(getPackageName(),R.layout.layout_update_view);

			notification.contentView = views;

			Intent intent1 = new Intent(this, LauncherActivity.class);
			PendingIntent.getActivity(this, 0,intent1, PendingIntent.FLAG_IMMUTABLE);
			// The notification posted here carries only the ticker and small icon; message 3
			// attaches the RemoteViews progress layout before each re-notify.
			notification = new Notification.Builder(this).setTicker(notification.tickerText)
					.setSmallIcon(notification.icon).build();

			nm.notify(notificationId, notification);

			// Looper.myLooper() is the looper of the thread calling onStartCommand, the main
			// thread for a started service. MyHandler therefore handles messages there, while the
			// download thread only posts them.
			myHandler = new MyHandler(Looper.myLooper(), this);
			Message message = myHandler.obtainMessage(3, 0);
			myHandler.sendMessage(message);
			downFile(intent.getStringExtra("url"));
		}
		// START_REDELIVER_INTENT makes the system restart the service with the same intent if its
		// process is killed. The fresh instance has flay true, so the download starts over.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		Log.i("update","--------------.onDestroy();-----------------------");
		super.onDestroy();
	}

	private void downFile(final String url) {

		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					Log.i("update","InputStream is = entity.getContent();--------------");
					if (is != null) {
						Log.i("update","InputStream is = entity.getContent();-------------is != null");
						File rootFile = new File(Environment
								.getExternalStorageDirectory(), "/jaldavik");
						if (!rootFile.exists()) {
							if (!rootFile.isDirectory()) {
								rootFile.mkdir();
							}
						}
						// The file is saved under the jaldavik folder, named after the URL's last
						// path segment, so a URL ending in "/app.apk" gives jaldavik/app.apk. An
						// older file with that name is deleted first.
						tempFile = new File(Environment
								.getExternalStorageDirectory(),
								"/jaldavik/"
										+ url.substring(url.lastIndexOf("/") + 1));
                        if (tempFile.exists()) {
                        	tempFile.delete();
                        } 						
						tempFile.createNewFile();
						// 以读出流作为参数创建一个带有缓冲的输入流
						BufferedInputStream bis = new BufferedInputStream(is);
						// 创建一个新的写入流，将读取到的数据写入到文件中
						FileOutputStream fos = new FileOutputStream(tempFile);
						// 已写入流作为参数创建一个带有缓冲的写入流
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						int read;
						long count = 0;
						int precent = 0;
						byte[] buffer = new byte[1024];
						while ((read = bis.read(buffer)) != -1 && !cancelUpdate) {
							bos.write(buffer, 0, read);
							count += read;
							// Example: with a length of 4,000,000 bytes, precent reaches 5 after
							// 200,000 bytes and a progress message is sent; the next one goes out
							// at 10. When the server gives no length, getContentLength is
							// negative, so precent stays negative and no progress message is sent.
							precent = (int) (((double) count / length) * 100);
							// 每下载完成5%就通知任务栏进行修改下载进度
							if (precent - download_precent >= 5) {
								download_precent = precent;
								Message message = myHandler.obtainMessage(3,download_precent);
								myHandler.sendMessage(message);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
						flay=true;
					}
					// 判断是否下载完毕开始安装
					if (!cancelUpdate) {
						Message message = myHandler.obtainMessage(2, tempFile);
						myHandler.sendMessage(message);
					} else {
						tempFile.delete();
					}

				} catch (ClientProtocolException e) {
					Message message = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(message);
				} catch (IOException e) {
					Message message = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(message);
				}
			}

		}.start();

	}

	private void Instanll(File file, Context context) {
		// A package that fails the check is deleted and never handed to the installer.
		if (!hasSameSignature(file, context)) {
			if (file != null) {
				file.delete();
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The context here is the service, and starting an activity from outside an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Returns true only when all of these hold: the file is a regular file, it parses as a package
	 * with at least one signature, it has this app's package name, and its signature set equals
	 * the installed app's set. Every other case gives false, including a failed lookup of the
	 * installed package.
	 */
	private boolean hasSameSignature(File file, Context context) {
		if (file == null || !file.isFile()) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores the order of signatures and any duplicates.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				// Message codes: 0 shows msg.obj as a toast, 2 installs the file in msg.obj and
				// stops the service, 3 refreshes the progress text and bar, and 4 removes the
				// notification after a failure.
				switch (msg.what) {
				case 0:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// 安装文件

					download_precent = 0;
					nm.cancel(notificationId);
					Instanll((File) msg.obj, context);
					// Instanll only starts the installer activity, so the service stops without
					// waiting for the install to finish.
					stopSelf();
					break;
				case 3:
					// 更新进度
					views.setTextViewText(R.id.update_id_tvProcess, "已下载"
							+ download_precent + "%");
					views.setProgressBar(R.id.update_id_pbDownload, 100,
							download_precent, false);
					notification.contentView = views;
			        nm.notify(notificationId, notification);
					break;
				case 4:
					// 清除Notification
					nm.cancel(notificationId);
					flay=true;
					break;
				}

			}
		}

	}

}
