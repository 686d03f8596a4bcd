/*
 * A full-screen menu for one installed app with three actions: toggling it as the boot-start app,
 * uninstalling it, and clearing its data. show(APPSoftInfo) fills the icon, name and version,
 * reads the app's boot state into isBoot and decides whether the uninstall button appears, and
 * then opens the window. Focus changes rewrite a shared hint line to describe the focused action,
 * clicks carry the action out, and a MENU key press closes the dialog.
 */
package com.selnolia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.util.AppCenterTool;
import com.selnolia.ziui5.R;

public class MenuDialog extends Dialog implements View.OnFocusChangeListener {
	// 上下文
	private Context mContext = null;
	// view
	private View mView = null;
	// 整个LaytouRelaytiv
	private RelativeLayout menu_app = null;
	// 启动项按钮
	private Button menu_boot_btn = null;
	// 卸载按钮
	private Button menu_uninstall_00 = null;
	private View menu_uninstall_s = null;
	private View menu_uninstall_e = null;
	// 是否自启动程序
	private boolean isBoot = false;
	private Button menu_type;
	// 显示
	private TextView menu_show = null;
	// 替换logo
	private ImageView menu_app_img = null;
	// 替换软件名称
	private TextView menu_app_text = null;
	// 替换软件版本号
	private TextView menu_version_text = null;
	// 包名
	private String appPackName = null;
	// 软件的名字
	private String apkName = null;
	public Window window = null;
	// 父类刷新
	private AppCenterTool mAppCenterTool = null;

	/**
	 * 构造函数
	 */
	public MenuDialog(Context context, int theme, View view,
			AppCenterTool mAppCenterTool) {
		super(context, theme);
		mContext = context;
		mView = view;
		this.mAppCenterTool = mAppCenterTool;
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		menu_app = (RelativeLayout) mView.findViewById(R.id.menu_app);
		menu_boot_btn = (Button) mView.findViewById(R.id.menu_boot_btn);
		menu_uninstall_00 = (Button) mView.findViewById(R.id.menu_uninstall_00);
		menu_uninstall_s = mView.findViewById(R.id.menu_uninstall_start);
		menu_uninstall_e = mView.findViewById(R.id.menu_uninstall_end);

		menu_app_img = (ImageView) mView.findViewById(R.id.menu_app_img);
		menu_type = (Button) mView.findViewById(R.id.menu_type);
		menu_app_text = (TextView) mView.findViewById(R.id.menu_app_text);
		menu_version_text = (TextView) mView.findViewById(R.id.menu_app_version);
		menu_show = (TextView) mView.findViewById(R.id.menu_show);
		// Set selected from the start so the hint line can scroll long text; the focus listener
		// toggles selection only on the three buttons.
		menu_show.setSelected(true);
		menu_boot_btn.setOnClickListener(onClickListener);
		menu_uninstall_00.setOnClickListener(onClickListener);
		menu_type.setOnClickListener(onClickListener);
		menu_boot_btn.setOnFocusChangeListener(this);
		menu_uninstall_00.setOnFocusChangeListener(this);
		menu_type.setOnFocusChangeListener(this);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only a MENU key-down closes the dialog and is consumed; every other key returns
				// false and gets the dialog's default handling, such as BACK.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_MENU) {
					cancel();
					return true;
				}
				return false;
			}
		});
	}

	public void show(APPSoftInfo softInfo) {
		try {
			// With a null info nothing happens, and the dialog is not opened.
			if (softInfo != null) {
				appPackName = softInfo.getPackageName();
				apkName = softInfo.getLabelName();
				menu_app_img.setImageBitmap(softInfo.getAppIconBitmap());
				menu_app_text.setText(apkName);
				menu_version_text.setText("v" + softInfo.getVersionName());
				// 选中以启用跑马灯效果
				menu_version_text.setSelected(true);
				isBoot = SelnoliaAppTool.isBootStartApp(mContext, appPackName);
				// The button names the opposite action: with boot-start on it shows
				// item_menu_boot_false, and with it off it shows item_menu_boot_true.
				if (isBoot) {
					menu_boot_btn.setText(mContext.getResources().getString(
							R.string.item_menu_boot_false));
				} else {
					menu_boot_btn.setText(mContext.getResources().getString(
							R.string.item_menu_boot_true));
				}

				// 判断软件是否需要显示卸载按键
				if (SelnoliaAppTool.isCanUninstall(mContext, appPackName)) {
					// When uninstall is allowed, the two placeholder views are removed from the
					// layout; otherwise they turn INVISIBLE and keep their space, while the button
					// itself is GONE.
					menu_uninstall_00.setVisibility(View.VISIBLE);
					menu_uninstall_s.setVisibility(View.GONE);
					menu_uninstall_e.setVisibility(View.GONE);

				} else {
					menu_uninstall_s.setVisibility(View.INVISIBLE);
					menu_uninstall_e.setVisibility(View.INVISIBLE);
					menu_uninstall_00.setVisibility(View.GONE);
				}

				// The dialog opens last, after the texts and the uninstall layout are set.
				show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		window = getWindow();
		window.setContentView(mView);// 放置view
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// These flags hide the status and navigation bars in sticky immersive mode and lay the
		// content out behind them.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		super.show();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_boot_btn:
				if (isBoot) {
					// cancelBootStartApp takes no package name, unlike setBootStartApp below; the
					// hint and the label switch to the turned-off wording.
					SelnoliaAppTool.cancelBootStartApp(mContext);
					isBoot = false;
					menu_show.setText(mContext.getResources().getString(
							R.string.item_menu_boot_true_selected));
					menu_boot_btn.setText(mContext.getResources().getString(
							R.string.item_menu_boot_true));
				} else {
					isBoot = true;
					SelnoliaAppTool.setBootStartApp(mContext, appPackName);
					menu_show.setText(mContext.getResources().getString(
							R.string.item_menu_boot_false_selected));
					menu_boot_btn.setText(mContext.getResources().getString(
							R.string.item_menu_boot_false));
				}

				// Lets the owning app list refresh after the boot setting changes; skipped when no
				// AppCenterTool was given.
				if (mAppCenterTool != null)
					mAppCenterTool.menuRefresh();
				break;
			case R.id.menu_uninstall_00:
				// The dialog closes before the uninstall or data-clear request is made for
				// appPackName.
				cancel();
				SelnoliaAppTool.unInstall(mContext, appPackName);
				break;
			case R.id.menu_type:
				cancel();
				SelnoliaAppTool.clearAppData(mContext, appPackName);
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		v.setSelected(hasFocus);
		if (hasFocus) {
			switch (v.getId()) {
			// The hint for the boot button depends on isBoot, matching the label chosen in
			// show(APPSoftInfo) and flipped by clicks; other ids leave the hint unchanged.
			case R.id.menu_boot_btn:
				if (isBoot) {
					menu_show.setText(mContext.getResources().getString(
							R.string.item_menu_boot_false_selected));
				} else {
					menu_show.setText(mContext.getResources().getString(
							R.string.item_menu_boot_true_selected));
				}
				break;
			case R.id.menu_uninstall_00:
				menu_show.setText(mContext.getResources().getString(
						R.string.item_menu_uninstall_selected));
				break;
			case R.id.menu_type:
				menu_show.setText(mContext.getResources().getString(
						R.string.item_menu_type_selected));
				break;

			default:
				break;
			}
		}
	}

}
