/*
 * Runs the launcher's main screen: a row of home-app tiles, the app grid and a middle panel, all
 * driven by AppCenterTool, which loads the apps and reports back through mHandler. onCreate builds
 * one tile per HOME_APPS entry, shows each tile's saved choice, then hands the handler to
 * AppCenterTool. START_LOAD_OVER fills the grid and opens the boot app once. MENU, 0 and BACK lead
 * to dialogs, lock selection mode or panel navigation, and sHidingAnimation blocks every key while
 * the panel hides. The panel's tools call the public methods to move the top area, show the bottom
 * hints and toggle the mask.
 */
package com.selnolia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolia.bean.HomeAppInfo;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.custom.app.SelnoliaStartAppInfo;
import com.selnolia.data.DataParse;
import com.selnolia.util.AppCenterTool;
import com.selnolia.util.LockTool;
import com.selnolia.util.SharedPrefsUtil;
import com.selnolia.view.constants.APPConstants;
import com.selnolia.ziui5.R;
import com.welritro.android.widget.focusview.SelnoliaFocusInfo;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;

import java.util.ArrayList;

/**
 * 桌面主界面：顶部的首页应用、应用网格、底部快捷栏和中间的应用选择面板。
 */
public class MainActivity extends Activity {
	/** 首页应用对应的包名，图标来自 HomeAppInfo.getBigDraw */
	private static final String[] HOME_APPS = new String[]{APPConstants.SELNOLIA_FILES, APPConstants.HDMI,
			APPConstants.QUICK_SETTINGS, APPConstants.BROWSER_CHROME, APPConstants.SELNOLIA_MUSIC, APPConstants.XBMC};
	/**
	 * Set in onCreate and reused by every tile's focus listener, so each newly focused tile resets
	 * the frame to this same drawable.
	 */
	public static Drawable hintDrawable = null;
	/** 中间面板隐藏动画进行中，期间不响应按键 */
	public static boolean sHidingAnimation = false;
	/** 关于界面是否显示网址 */
	public static boolean ISDISPLAYZIDOO = false;

	private AppCenterTool mAppCenterTool = null;
	/**
	 * Created on the first 0 key press and reused for every later one.
	 */
	private LockTool mLockTool = null;
	private View mTopView;
	private View mGridView;
	private View mMaskView;
	private TextView mSelectTxt;
	private TextView mHintTxt;
	private TextView mBottomHint;
	/**
	 * Kept in HOME_APPS order; entry 0 sets how far topViewToUp moves and is the tile that
	 * mainViewBackToCenter(true) focuses.
	 */
	private ArrayList<HomeAppInfo> mHomeAppInfos = new ArrayList<HomeAppInfo>();
	/**
	 * Keeps the boot app from being opened again when START_LOAD_OVER arrives more than once for
	 * this activity.
	 */
	private boolean isBootChecked = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APPConstants.START_LOAD_OVER:
				mAppCenterTool.initAdapter();
				// 第一次加载完成后打开开机启动的应用
				if (!isBootChecked) {
					isBootChecked = true;
					sendEmptyMessage(APPConstants.START_BOOT_APP);
				}
				break;
			case APPConstants.OPEN_LOCK_VIEW:
				setLockModel(true);
				break;
			case APPConstants.START_BOOT_APP:
				// getBootStartApp returns null when no app is chosen, and then nothing is opened.
				String bootApp = SelnoliaAppTool.getBootStartApp(MainActivity.this);
				if (bootApp != null) {
					openApp(MainActivity.this, bootApp);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SelnoliaMoveViewManager.release();
		SelnoliaMoveViewManager manager = SelnoliaMoveViewManager.getInstance(this);
		hintDrawable = manager.drawidToDrawable(this, R.drawable.selectedlight);
		manager.registerFocusView(new SelnoliaFocusInfo(APPConstants.APP_TAG,
				(RelativeLayout) findViewById(R.id.relative_main_root), hintDrawable, true, 300, 44.0f, 46.0f));
		mTopView = findViewById(R.id.linear_top_view);
		mGridView = findViewById(R.id.gridview_app);
		mMaskView = findViewById(R.id.view_main_mask);
		mSelectTxt = (TextView) findViewById(R.id.txt_apps_select);
		mHintTxt = (TextView) findViewById(R.id.txt_apps_hint);
		mBottomHint = (TextView) findViewById(R.id.txt_bottom_hint);
		initHomeApps();
		// The tool must exist before setAppCenterTool is called, so it is built between
		// DataParse's creation and that call.
		DataParse dataParse = new DataParse(this);
		mAppCenterTool = new AppCenterTool(this, mHandler,
				(RelativeLayout) findViewById(R.id.relative_loading), mSelectTxt);
		dataParse.setAppCenterTool(mAppCenterTool);
	}

	private void initHomeApps() {
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear_home_apps);
		// titles is read with the same index as HOME_APPS, so this array needs at least as many
		// entries, in the same order.
		String[] titles = getResources().getStringArray(R.array.home_app_name);
		for (int i = 0; i < HOME_APPS.length; i++) {
			final HomeAppInfo info = new HomeAppInfo();
			info.mFocusView = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_home_item, linear, false);
			info.mIconView = (ImageView) info.mFocusView.findViewById(R.id.imageview_home_icon);
			info.mTitleView = (TextView) info.mFocusView.findViewById(R.id.txt_home_name);
			info.mHintPname = HOME_APPS[i];
			info.mHintTitle = titles[i];
			// mTag is the preference key for the tile's saved package; setTag(info) below lets
			// onKeyDown get this HomeAppInfo back from the focused view.
			info.mTag = "home_app_" + i;
			info.mFocusView.setTag(info);
			info.mFocusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tile with no installed choice opens its default package.
					openApp(MainActivity.this, info.mPname == null ? info.mHintPname : info.mPname);
				}
			});
			info.mFocusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View v, boolean hasFocus) {
					if (hasFocus && !v.isLaidOut()) {
						// 启动时离开触摸模式即获得焦点，此时尚未布局：布局后再放焦点框
						v.post(new Runnable() {
							@Override
							public void run() {
								onFocusChange(v, v.hasFocus());
							}
						});
					} else if (hasFocus) {
						SelnoliaMoveViewManager manager = SelnoliaMoveViewManager.getInstance(MainActivity.this);
						manager.setFocusDrawable(hintDrawable, APPConstants.APP_TAG);
						manager.setToTarget(v, APPConstants.APP_TAG);
						manager.setAlphaTarget(255, APPConstants.APP_TAG);
					}
				}
			});
			linear.addView(info.mFocusView);
			mHomeAppInfos.add(info);
			// The default "" is used when nothing has been saved for this tile.
			showHomeApp(info, SharedPrefsUtil.getValue(this, info.mTag, ""));
		}
	}

	/** 显示首页应用：pname 为空或未安装时显示默认应用 */
	private void showHomeApp(HomeAppInfo info, String pname) {
		PackageManager pm = getPackageManager();
		// Reset first, so that when the lookup below throws, mPname stays null and the tile falls
		// back to its default package and title.
		info.mPname = null;
		info.mTitleView.setText(info.mHintTitle);
		try {
			// The icon is set before the label lookup; NameNotFoundException from either call
			// skips the remaining lines of the try block.
			info.mIconView.setImageDrawable(pm.getApplicationIcon(pname));
			info.mTitleView.setText(pm.getApplicationLabel(pm.getApplicationInfo(pname, 0)));
			info.mPname = pname;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// getBigDraw returns -1 when it has no large icon for the package, and the icon set above
		// then stays.
		int draw = HomeAppInfo.getBigDraw(info.mPname == null ? info.mHintPname : info.mPname);
		if (draw != -1) {
			info.mIconView.setImageResource(draw);
		}
	}

	/** 应用选择面板选中应用后替换首页应用并保存 */
	public void setCustomApp(APPSoftInfo appSoftInfo, HomeAppInfo homeAppInfo) {
		// Saved under the tile's mTag, so initHomeApps shows this choice again on the next start.
		SharedPrefsUtil.putValue(this, homeAppInfo.mTag, appSoftInfo.getPackageName());
		showHomeApp(homeAppInfo, appSoftInfo.getPackageName());
	}

	private static void openApp(Context context, String pname) {
		// Chrome is tried with its own launch intent first; if pname is not Chrome or that start
		// fails, SelnoliaAppTool.openApp also tries the TV launch intent.
		if (!openChrome(context, pname)) {
			SelnoliaAppTool.openApp(context, new SelnoliaStartAppInfo(pname));
		}
	}

	/** 只处理 Chrome，其他包名或启动失败返回 false，由调用者按普通应用打开 */
	public static boolean openChrome(Context context, String pname) {
		if (!APPConstants.BROWSER_CHROME.equals(pname)) {
			return false;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pname);
		if (intent == null) {
			return false;
		}
		// Needed because context may be any Context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 进入或退出应用加锁选择模式 */
	private void setLockModel(boolean lock) {
		// This global flag is read again in onKeyDown's MENU and BACK cases.
		APPConstants.ISAPPS_LOCKS = lock;
		// For example, with 3 locked apps the text becomes the label followed by "( 3 )".
		mSelectTxt.setText(getString(R.string.txt_select_apps) + "( " + mAppCenterTool.getLockCount() + " )");
		mSelectTxt.setVisibility(lock ? View.VISIBLE : View.GONE);
		mHintTxt.setVisibility(lock ? View.GONE : View.VISIBLE);
		// Lets the grid redraw its items after the mode change.
		mAppCenterTool.notifyDataSetChange();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key, BACK included, is consumed while the panel's hide animation runs.
		if (sHidingAnimation) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Taken before the switch; it can be null when nothing has focus.
		View focus = getWindow().getDecorView().findFocus();
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (focus != null && focus.getTag() instanceof HomeAppInfo) {
				// The focused tile's HomeAppInfo goes to the app dialog, and the top area then
				// slides up out of the panel's way.
				mAppCenterTool.mExtendsGridAppTool.openAppDialog(null, null, (HomeAppInfo) focus.getTag());
				topViewToUp();
				return true;
			}
			if (mGridView.hasFocus() && !APPConstants.ISAPPS_LOCKS) {
				mAppCenterTool.showDialog();
				return true;
			}
			// MENU anywhere else falls through to super.
			break;
		case KeyEvent.KEYCODE_0:
			// 输入应用锁密码，成功后进入加锁选择模式
			APPConstants.OPEN_UNLOCKED_APP = false;
			if (mLockTool == null) {
				mLockTool = new LockTool(this, mAppCenterTool);
			}
			mLockTool.showDialog(this, null);
			return true;
		case KeyEvent.KEYCODE_BACK:
			// BACK is always consumed, so it never reaches super.
			if (APPConstants.ISAPPS_LOCKS) {
				setLockModel(false);
			} else if (!mAppCenterTool.mCoverExtendAppsTool.exitEdit() && mAppCenterTool.mExtendsGridAppTool.isShown()) {
				mAppCenterTool.mExtendsGridAppTool.backToMainBelow();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler getHandler() {
		return mHandler;
	}

	/** 底部“长按移动”提示 */
	public void showHintBottom(boolean show, int position) {
		// position is not read here.
		mBottomHint.setText(R.string.txt_hint_long_press);
		mBottomHint.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/** 底部编辑模式提示 */
	public void showEditBottom(boolean show) {
		mBottomHint.setText(R.string.txt_hint_edit);
		mBottomHint.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/** 中间面板弹出时上方区域让开 */
	public void topViewToUp() {
		// For example, a first tile whose bottom is 280 px gives translationY -280 over 400 ms.
		mTopView.animate().translationY(-mHomeAppInfos.get(0).mFocusView.getBottom()).setDuration(400);
	}

	/** 上方区域回到原位，up 为 true 时焦点回到首页应用，否则回到快捷栏 */
	public void mainViewBackToCenter(boolean up) {
		mTopView.animate().translationY(0).setDuration(400);
		if (up) {
			mHomeAppInfos.get(0).mFocusView.requestFocus();
		} else {
			mAppCenterTool.mCoverExtendAppsTool.requestSelectItem();
		}
	}

	/** 菜单弹出时的遮罩 */
	public void showMask() {
		mMaskView.setVisibility(View.VISIBLE);
	}

	public void hideMask() {
		mMaskView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// The tool is released before super.onDestroy.
		mAppCenterTool.release();
		super.onDestroy();
	}
}
