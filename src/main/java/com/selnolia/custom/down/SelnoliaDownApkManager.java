package com.selnolia.custom.down;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 应用下载管理: 每个应用的 apk 下载到 initDownApk 给出的目录, 下载中为 "包名_版本号.apk.part",
 * 下载完成后改名为 "包名_版本号.apk". 下载在后台线程进行, 状态在主线程报给登记的 SelnoliaDownApkUITool.
 */
public class SelnoliaDownApkManager {
	private static final int TIMEOUT = 30 * 1000;
	private static String sDownDir = null;
	private static SelnoliaDownApkManager sInstance = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** 正在下载的任务, key 为 apk 文件名; 只在主线程访问 */
	private HashMap<String, DownTask> mTasks = new HashMap<String, DownTask>();

	private SelnoliaDownApkManager() {
	}

	/**
	 * The one manager (it keeps no context: each SelnoliaDownApkUITool brings its own).
	 */
	public static synchronized SelnoliaDownApkManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SelnoliaDownApkManager();
		}
		return sInstance;
	}

	/**
	 * Sets the folder the apks are downloaded into; call it before registering.
	 */
	public static void initDownApk(Context context, String dir) {
		sDownDir = dir;
		new File(dir).mkdirs();
	}

	/**
	 * Ties uiTool to the app and reports the app's present state to it: downloading when its
	 * download runs, run when it is installed at this version, install when its apk is complete,
	 * continue when part of it is there, update when an older version is installed, else download.
	 */
	public void registerDownApk(SelnoliaDownApkInfo info, SelnoliaDownApkUITool uiTool) {
		for (DownTask task : mTasks.values()) {
			if (task.mUITool == uiTool) {
				task.mUITool = null;
			}
		}
		uiTool.bind(this, info);
		DownTask task = mTasks.get(getApkFile(info).getName());
		if (task != null) {
			task.mUITool = uiTool;
			uiTool.setStatus(SelnoliaDownApkUITool.STATUS_DOWNLOADING, task.mPercent);
		} else {
			uiTool.setStatus(getPresentStatus(uiTool.mContext, info), 0);
		}
	}

	int getPresentStatus(Context context, SelnoliaDownApkInfo info) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(info.getpName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		long code = 0;
		try {
			code = Long.parseLong(info.getCode().trim());
		} catch (RuntimeException e) {
			// 版本号不明: 已安装即可打开
		}
		if (pi != null && pi.versionCode >= code) {
			return SelnoliaDownApkUITool.STATUS_RUN;
		}
		if (getApkFile(info).exists()) {
			return SelnoliaDownApkUITool.STATUS_INSTALL;
		}
		if (getPartFile(info).exists()) {
			return SelnoliaDownApkUITool.STATUS_CONTINUE;
		}
		return pi != null ? SelnoliaDownApkUITool.STATUS_UPDATE : SelnoliaDownApkUITool.STATUS_DOWNLOAD;
	}

	File getApkFile(SelnoliaDownApkInfo info) {
		return new File(sDownDir, info.getpName() + "_" + info.getCode() + ".apk");
	}

	File getPartFile(SelnoliaDownApkInfo info) {
		return new File(sDownDir, info.getpName() + "_" + info.getCode() + ".apk.part");
	}

	/**
	 * Starts the download of the app unless it runs already; a part file is continued.
	 */
	void startDown(SelnoliaDownApkInfo info, SelnoliaDownApkUITool uiTool) {
		String key = getApkFile(info).getName();
		if (mTasks.containsKey(key)) {
			return;
		}
		DownTask task = new DownTask(key, info, uiTool);
		mTasks.put(key, task);
		uiTool.setStatus(SelnoliaDownApkUITool.STATUS_DOWNLOADING, 0);
		new Thread(task).start();
	}

	private class DownTask implements Runnable {
		private String mKey;
		private SelnoliaDownApkInfo mInfo;
		/** 显示该任务的界面, 没有则为 null; 只在主线程访问 */
		private SelnoliaDownApkUITool mUITool;
		private volatile int mPercent = 0;

		DownTask(String key, SelnoliaDownApkInfo info, SelnoliaDownApkUITool uiTool) {
			mKey = key;
			mInfo = info;
			mUITool = uiTool;
		}

		@Override
		public void run() {
			File part = getPartFile(mInfo);
			boolean ok = false;
			HttpURLConnection conn = null;
			try {
				part.getParentFile().mkdirs();
				long have = part.exists() ? part.length() : 0;
				conn = (HttpURLConnection) new URL(mInfo.getApkurl()).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				if (code == 416) {
					// 已有部分不合服务器的文件: 下次从头下载
					part.delete();
				}
				if (code == HttpURLConnection.HTTP_OK) {
					have = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				int length = conn.getContentLength();
				long total = length < 0 ? -1 : have + length;
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(part, have > 0);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						have += n;
						int percent = total > 0 ? (int) (have * 100 / total) : 0;
						if (percent != mPercent) {
							mPercent = percent;
							report(SelnoliaDownApkUITool.STATUS_DOWNLOADING, percent, false);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (total >= 0 && have != total) {
					throw new IOException("incomplete: " + have + "/" + total);
				}
				ok = part.renameTo(getApkFile(mInfo));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			report(ok ? SelnoliaDownApkUITool.STATUS_INSTALL : SelnoliaDownApkUITool.STATUS_ERROR, ok ? 100 : 0, true);
		}

		private void report(final int status, final int percent, final boolean over) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (over) {
						mTasks.remove(mKey);
					}
					if (mUITool != null) {
						mUITool.setStatus(status, percent);
					}
				}
			});
		}
	}
}
