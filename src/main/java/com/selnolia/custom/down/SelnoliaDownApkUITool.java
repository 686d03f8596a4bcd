package com.selnolia.custom.down;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 下载按钮的状态与动作. 状态号即 DownLoadDialog 中 statusTextIds 的下标.
 */
public class SelnoliaDownApkUITool {
	public static final int STATUS_DOWNLOAD = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_CONTINUE = 2;
	public static final int STATUS_INSTALL = 3;
	public static final int STATUS_RUN = 4;
	public static final int STATUS_UPDATE = 5;
	public static final int STATUS_ERROR = 6;
	public static final int STATUS_INSTALLING = 7;
	public static final int STATUS_INSTALL_FAIL = 8;

	public interface DownApkStatusListener {
		/**
		 * The app's state; downloaded is the percent done. txt1 is the package name, txt2 the apk
		 * file's path, txt3 the app's name.
		 */
		void status(int status, int downloaded, String txt1, String txt2, String txt3);

		/** The state a press on the button led to. */
		void changeStatus(int status);
	}

	Context mContext = null;
	private DownApkStatusListener mListener = null;
	private boolean mRefreshUI = true;
	private SelnoliaDownApkManager mManager = null;
	private SelnoliaDownApkInfo mInfo = null;
	private int mStatus = STATUS_DOWNLOAD;

	public SelnoliaDownApkUITool(Context context, DownApkStatusListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * The button: download (or continue, update, retry), install the downloaded apk, or open the
	 * installed app, as the present state says. Does nothing while downloading.
	 */
	public void changeStatus() {
		if (mManager == null || mInfo == null) {
			return;
		}
		switch (mStatus) {
		case STATUS_DOWNLOAD:
		case STATUS_CONTINUE:
		case STATUS_UPDATE:
		case STATUS_ERROR:
			mManager.startDown(mInfo, this);
			break;
		case STATUS_INSTALL:
		case STATUS_INSTALLING:
		case STATUS_INSTALL_FAIL:
			install();
			break;
		case STATUS_RUN:
			open();
			break;
		default:
			return;
		}
		if (mRefreshUI && mListener != null) {
			mListener.changeStatus(mStatus);
		}
	}

	/**
	 * Stops reporting to the listener (the download goes on) until the next registering.
	 */
	public void cancelRefreshUI() {
		mRefreshUI = false;
	}

	void bind(SelnoliaDownApkManager manager, SelnoliaDownApkInfo info) {
		mManager = manager;
		mInfo = info;
		mRefreshUI = true;
	}

	void setStatus(int status, int downloaded) {
		mStatus = status;
		if (mRefreshUI && mListener != null) {
			mListener.status(status, downloaded, mInfo.getpName(), mManager.getApkFile(mInfo).getPath(), mInfo.getName());
		}
	}

	/** 系统安装请求 */
	private void install() {
		File apk = mManager.getApkFile(mInfo);
		if (!apk.exists()) {
			setStatus(mManager.getPresentStatus(mContext, mInfo), 0);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			setStatus(STATUS_INSTALLING, 100);
		} catch (Exception e) {
			e.printStackTrace();
			setStatus(STATUS_INSTALL_FAIL, 100);
		}
	}

	private void open() {
		PackageManager pm = mContext.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(mInfo.getpName());
		if (intent == null) {
			intent = pm.getLeanbackLaunchIntentForPackage(mInfo.getpName());
		}
		if (intent == null) {
			setStatus(mManager.getPresentStatus(mContext, mInfo), 0);
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
