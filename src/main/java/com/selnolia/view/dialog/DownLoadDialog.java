/*
 * Shows one app's details and a single download button whose label and progress bar follow the
 * download status reported back through a listener. The constructor binds the views from the
 * supplied layout and builds the listener-backed UI tool. onCreate points the download manager at
 * its storage folder, and show(SelnoliaDownApkInfo) fills the texts and registers the app with the
 * manager together with that tool. Clicks on the button are passed to the tool, and both dismiss
 * and cancel first stop the tool's UI refresh.
 */
package com.selnolia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolia.custom.down.SelnoliaDownApkInfo;
import com.selnolia.custom.down.SelnoliaDownApkManager;
import com.selnolia.custom.down.SelnoliaDownApkUITool;
import com.selnolia.custom.file.SelnoliaFileTool;
import com.selnolia.data.DataParse;
import com.selnolia.util.FileManagerUtil;
import com.selnolia.ziui5.R;

/**
 * Download panel for one app. Call show() before show(SelnoliaDownApkInfo): show() hides the content
 * area, and only show(SelnoliaDownApkInfo) makes it visible again.
 */
public class DownLoadDialog extends Dialog {
	private final String TAG = "DownLoadDialog";
	private View mView = null;
	private ProgressBar down_progressbar = null;
	// 下载显示的TextView
	private TextView txt_download_context = null;
	// 显示软件大小的TextView
	private TextView txt_download_size = null;
	// 显示软件版本的TextView
	private TextView txt_download_version = null;
	// 显示软件名称的TextView
	private TextView txt_download_appname = null;
	private TextView txt_down_progressbar = null;
	private ImageView imgview_download_logo = null;
	// 程序包名
	private String appPackName = null;
	// 软件名称
	private String apkName = null;
	// 软件下载地址
	private String apkUrl = "";
	// 软件简介
	private String remark = "";
	/**
	 * Public so callers can switch the content and loading areas directly; show() hides the first
	 * and show(SelnoliaDownApkInfo) hides the second.
	 */
	public RelativeLayout relative_context = null;
	public RelativeLayout relative_loading = null;
	// 软件版本号
	private String version;
	// 软件图标链接
	private String iconUrl;
	// 软件尺寸
	private String size;
	// 软件ID
	private String softId;
	// 软件code
	private String code;
	// 背景
	private RelativeLayout relative_bg = null;
	private RelativeLayout relative_bar = null;
	// 横线
	private ImageView view_line = null;
	private TextView txt_not_net = null;
	private RelativeLayout relative_net_view = null;

	/**
	 * Created once in initView and handed to the download manager on each
	 * show(SelnoliaDownApkInfo); after initView sets the first full bar, its callbacks set the
	 * button text and bar value.
	 */
	private SelnoliaDownApkUITool mSelnoliaDownApkUITool = null;

	private Context mContext = null;
	private SelnoliaDownApkManager mSelnoliaDownApkManager = null;

	/**
	 * 构造方法
	 */
	public DownLoadDialog(Context context, int theme, View view) {
		// initView runs here, before onCreate, so every view reference and the UI tool exist as
		// soon as the dialog object does; the given view must contain every id that initView looks
		// up.
		super(context, theme);
		mView = view;
		mContext = context;
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once, when the dialog is first shown, and points the download manager at an apkdown
		// folder under SelnoliaFileTool's flash path.
		SelnoliaDownApkManager.initDownApk(
				mContext,
				SelnoliaFileTool.getFlashPath() + "/apkdown");
	}

	@Override
	public void show() {
		// 隐藏内容区域
		relative_context.setVisibility(View.GONE);
		// 设置全屏
		Window window = getWindow();
		window.setContentView(mView);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		super.show();
	}

	/**
	 * 关闭Dialog
	 */
	public void dismissDialog() {
		// Goes through the overridden dismiss, so the tool's refresh is cancelled here as well.
		dismiss();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Called from the constructor after field initializers have run, so statusTextIds and
		// onClickListener are already assigned here even though they are declared further down.
		imgview_download_logo = (ImageView) mView
				.findViewById(R.id.imgview_download_logo);
		txt_download_appname = (TextView) mView
				.findViewById(R.id.txt_download_appname);
		txt_download_version = (TextView) mView
				.findViewById(R.id.txt_download_version);
		txt_download_size = (TextView) mView
				.findViewById(R.id.txt_download_size);
		txt_not_net = (TextView) mView.findViewById(R.id.txt_not_net);
		down_progressbar = (ProgressBar) mView
				.findViewById(R.id.down_progressbar);
		txt_download_context = (TextView) mView
				.findViewById(R.id.txt_download_context);
		txt_down_progressbar = (TextView) mView
				.findViewById(R.id.txt_down_progressbar);
		relative_loading = (RelativeLayout) mView
				.findViewById(R.id.relative_loading);
		relative_context = (RelativeLayout) mView
				.findViewById(R.id.relative_context);
		relative_bg = (RelativeLayout) mView.findViewById(R.id.relative_bg);
		relative_bar = (RelativeLayout) mView.findViewById(R.id.relative_bar);
		view_line = (ImageView) mView.findViewById(R.id.view_line);

		// Starts the bar full, matching the idle states that the status listener also draws at
		// 100.
		down_progressbar.setProgress(100);
		// 设置下载点击事件
		txt_down_progressbar.setOnClickListener(onClickListener);
		// 实例化软件下载接口
		mSelnoliaDownApkUITool = new SelnoliaDownApkUITool(mContext,
				new SelnoliaDownApkUITool.DownApkStatusListener() {

					@Override
					public void status(int status, int downloaded, String txt1,
							String txt2, String txt3) {
						// status 即 statusTextIds 的下标
						switch (status) {
						case 0:
							txt_down_progressbar.setText(statusTextIds[0]);
							down_progressbar.setProgress(100);
							break;
						// Only statuses 1 and 2 show real progress: for status 1 with downloaded
						// 40 the button reads down_dowanloading and the bar sits at 40. Every
						// other index from 0 to 8 fills the bar, and values outside 0 to 8 change
						// nothing.
						case 1:
							txt_down_progressbar.setText(statusTextIds[1]);
							down_progressbar.setProgress(downloaded);
							break;
						case 2:
							txt_down_progressbar.setText(statusTextIds[2]);
							down_progressbar.setProgress(downloaded);
							break;
						case 3:
							txt_down_progressbar.setText(statusTextIds[3]);
							down_progressbar.setProgress(100);
							break;
						case 4:
							txt_down_progressbar.setText(statusTextIds[4]);
							down_progressbar.setProgress(100);
							break;
						case 5:
							txt_down_progressbar.setText(statusTextIds[5]);
							down_progressbar.setProgress(100);
							break;
						case 6:
							txt_down_progressbar.setText(statusTextIds[6]);
							down_progressbar.setProgress(100);
							break;
						case 7:
							txt_down_progressbar.setText(statusTextIds[7]);
							down_progressbar.setProgress(100);
							break;
						case 8:
							txt_down_progressbar.setText(statusTextIds[8]);
							down_progressbar.setProgress(100);
							break;
						default:
							break;
						}
					}

					@Override
					public void changeStatus(int status) {
						// Status 7 is the installing entry of statusTextIds; the bar is forced full.
						if (status == 7) {
							down_progressbar.setProgress(100);
							Log.i(TAG, "devuser   正在安装>>>>");
						}
					}
				});
		// The manager comes from getInstance rather than being built per dialog;
		// show(SelnoliaDownApkInfo) registers this dialog's tool with it.
		mSelnoliaDownApkManager = SelnoliaDownApkManager.getInstance(mContext);
	}

	// 下载按钮的id组
	private int statusTextIds[] = { R.string.down_dowanload,
			R.string.down_dowanloading, R.string.down_continue_dowanload,
			R.string.down_click_install, R.string.down_run, R.string.down_update,
			R.string.down_download_error, R.string.down_installing,
			R.string.down_install_fail };

	/**
	 * 显示该Dialog
	 */
	public void show(SelnoliaDownApkInfo softInfo) {
		// The loading area is hidden in both outcomes, and only the non-null branch makes the
		// content area visible again.
		relative_loading.setVisibility(View.GONE);
		try {
			if (softInfo != null) {
				// Focus goes straight to the download button, so the first key press acts on it.
				txt_down_progressbar.requestFocus();
				appPackName = softInfo.getpName();
				apkName = softInfo.getName();
				softId = softInfo.getId();
				version = softInfo.getVersion();
				iconUrl = softInfo.getIconUrl();
				size = softInfo.getSize();
				code = softInfo.getCode();
				apkUrl = softInfo.getApkurl();
				remark = (String) softInfo.getTag();
				// Falls back to the launcher icon when FileManagerUtil returns no bitmap for the
				// icon URL.
				Bitmap bitmap = FileManagerUtil.getBitmap(
						softInfo.getIconUrl(), mContext, DataParse.DATA_PIC_PATH);
				if (bitmap != null) {
					imgview_download_logo.setImageBitmap(bitmap);
				} else {
					imgview_download_logo
							.setImageResource(R.drawable.ic_launcher);
				}
				txt_download_size.setText(mContext.getResources().getString(
						R.string.txt_down_size)
						+ " " + size.toString());
				txt_download_appname.setText(apkName);
				txt_download_version.setText(mContext.getResources().getString(
						R.string.txt_down_version)
						+ " " + version);
				txt_download_context.setText(remark);
				// Pairs this app with the dialog's UI tool, whose listener was built in initView,
				// so the manager can drive that tool for this app.
				mSelnoliaDownApkManager.registerDownApk(softInfo,
						mSelnoliaDownApkUITool);
				relative_bg.setVisibility(View.GONE);
				txt_not_net.setVisibility(View.GONE);
				relative_context.setVisibility(View.VISIBLE);
			} else {
				relative_context.setVisibility(View.GONE);
				relative_bg.setVisibility(View.VISIBLE);
				txt_not_net.setVisibility(View.VISIBLE);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	// 点击事件实体化
	View.OnClickListener onClickListener = new View.OnClickListener() {

		// Only txt_down_progressbar uses this listener. A click makes the bar visible and leaves
		// the action to the UI tool's changeStatus; the dialog keeps no download state of its own.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_down_progressbar:
				down_progressbar.setVisibility(View.VISIBLE);
				mSelnoliaDownApkUITool.changeStatus();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 关闭Dialog
	 */
	@Override
	public void dismiss() {
		// Both closing paths cancel the tool's refresh before the window goes, so dismissDialog,
		// dismiss and cancel all stop it.
		mSelnoliaDownApkUITool.cancelRefreshUI();
		super.dismiss();
	};

	/**
	 * 关闭Dialog
	 */
	@Override
	public void cancel() {
		mSelnoliaDownApkUITool.cancelRefreshUI();
		super.cancel();
	}
}
