/*
 * Offers the user an app update and installs it only if its signature matches this app's.
 * showUpdateDialog asks first, and accepting opens a progress dialog and starts mdownApkRunnable
 * on a new thread. That thread streams the APK to a local file and reports progress and completion
 * to mHandler, and mHandler updates the bar or calls installAPK. The cancel button sets intercept,
 * which the download loop checks before each chunk, and declining sets backflag to false.
 */
package com.landerex.pack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateManage {
	private Context mContext;
	private boolean isNew =false;
	private ProgressBar mProgress;
	private int progress;
	private Thread downLoadThread;
	/**
	 * Written by the cancel button on the main thread and read by the download thread between
	 * chunks.
	 */
	private boolean intercept = false;
	private String apkUrl = "http://203.0.113.10/transweb/webapp/yatransserver/apppath/client.apk";
	private static final String saveFileName = "/sdcard/updatedemo/UpdateDemoRelease.apk";
	private static final String savePath = "/sdcard/updatedemo/";
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Starts true and becomes false only when the user picks the decline button.
	 */
	private boolean backflag = true;
	TextView text;

	public UpdateManage(Context context) {
		this.mContext = context;
	}
	public boolean showUpdateDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		builer.setTitle("软件版本更新");
		builer.setMessage("有最新的软件包，请下载!");
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog();
			}
		});
		// 当点取消按钮时做的事件
		builer.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				noUpdateflag();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	
		return backflag;
	}
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update_app_progressbar, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				intercept = true;
			}

		});
		builder.show();
		// mProgress is assigned above before the thread starts, so the first DOWN_UPDATE message
		// already has a bar to update.
		downloadApk();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {

			try {

				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// The content length is -1 when the server does not send one.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				
				File ApkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					if (intercept) {
						break;
					}
					int numread = is.read(buf);
					count += numread;
					// For example, 512000 bytes read out of 1024000 gives 50.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at end of stream, which sends DOWN_OVER. A cancel leaves the
					// loop without DOWN_OVER, so no install starts.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (true);// 点击取消就停止下载.

				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// 处理下载的handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler runs on the looper of the thread that built this object, which is where
			// the progress bar is touched and the installer is launched.
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				installAPK();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装apk
	 */
	private void installAPK() {
		File apkfile = new File(saveFileName);
		// A missing file, such as after a failed download, ends quietly without installing.
		if (!apkfile.exists()) {
			return;
		}
		// 安装包须与本应用同一签名，否则不安装
		PackageManager pm = mContext.getPackageManager();
		PackageInfo apkinfo = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
		try {
			// Arrays.equals requires the same number of signatures in the same order. A null
			// archive info, missing signatures or an unknown package name all return without
			// installing.
			if (apkinfo == null || apkinfo.signatures == null || !Arrays.equals(apkinfo.signatures,
					pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures)) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + apkfile.toString());
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	
	private void noUpdateflag() {
		backflag = false;
	}
}
