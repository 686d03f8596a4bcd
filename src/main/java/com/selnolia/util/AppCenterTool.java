/*
 * Runs the application grid on the activity's screen. It wires the grid view and the order button,
 * starts the installed-app scan, and binds the results once the scan reports back. initData builds
 * a SelnoliaAppManager whose listener, on scan completion, stores the list in mSoftInfos and posts
 * START_LOAD_OVER to the activity's handler; initAdapter then sorts that list and attaches the
 * adapter. A click launches the app, or opens LockTool's unlock dialog when a lock row holds "0".
 * While APPConstants.ISAPPS_LOCKS is set, a click instead toggles database lock rows and keeps
 * mCount and the selection label in step. The menu dialog is shown with showMask and closed with
 * hideMask.
 */
package com.selnolia.util;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.android.widget.extendgridview.AdapterView;
import com.welritro.android.widget.extendgridview.ExtendGridView;
import com.selnolia.activity.MainActivity;
import com.selnolia.bean.APPLockBean;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.custom.app.SelnoliaAppManager;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.custom.app.SelnoliaStartAppInfo;
import com.selnolia.custom.log.MyLog;
import com.selnolia.data.DataParse;
import com.selnolia.data.db.DBHelperManager;
import com.selnolia.view.adapter.GridAppsAdapter;
import com.selnolia.view.constants.APPConstants;
import com.selnolia.view.dialog.AppsGridItem;
import com.selnolia.view.dialog.MenuDialog;
import com.selnolia.ziui5.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppCenterTool {
	private final String TAG = "AppCenterTool";
	private MainActivity mContext = null;
	public SelnoliaAppManager mSelnoliaAppManager = null;
	private ExtendGridView mExtendGridView = null;
	private GridAppsAdapter mGridAppsAdapter = null;
	private Handler mHandler = null;
	private Handler mMarqueeHandler = null;
	private RelativeLayout mParent;
	private DBHelperManager mDBHelperManager = null;
	private LockTool mLockTool = null;
	private MenuDialog mMenuDialog = null;
	public CoverExtendAppsTool mCoverExtendAppsTool = null;
	public ExtendsGridAppTool mExtendsGridAppTool = null;
	/**
	 * Number of locked apps; shown in the selection label as "( n )".
	 */
	private int mCount = 0;
	private TextView mSelectText;
	/**
	 * Name label of the most recently selected item, whose marquee is stopped on the next
	 * selection and in back().
	 */
	private TextView mLastTextView = null;
	private OrderTool mOrderTool = null;
	
	private View mOrderView;
	private TextView mAppsHint = null;

	/**
	 * initView runs before initData, so every listener exists before the scan starts. The
	 * listeners read mSelnoliaAppManager only when an event fires, and by then initData has set
	 * it.
	 */
	public AppCenterTool(MainActivity context, Handler handler,
			RelativeLayout relative,TextView selectTxt) {
		mContext = context;
		mHandler = handler;
		mParent = relative;
		mSelectText = selectTxt;
		// Built with the no-argument constructor, so it runs on the looper of the thread that
		// constructs this object; message 0 carries the TextView to animate.
		mMarqueeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// start the marquee of the selected item's name
					TextView txt = (TextView) msg.obj;
					txt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					txt.setSelected(true);
					break;
				}
			}

		};
		initView();
		initData();
	}
	public int getLockCount() {
		return mCount;
	}

	private void initView() {
		// The lock table is read off the UI thread; mDBHelperManager is assigned before, so the
		// click handlers always have it. mCount starts as the number of stored lock rows, and the
		// lock-mode click handler then keeps it in step.
		mDBHelperManager = new DBHelperManager(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<APPLockBean> lockBeans = mDBHelperManager.selectAllList();
				mCount = lockBeans.size();
			}
		}).start();
		
		mOrderView = mContext.findViewById(R.id.txt_apps_order);
		mAppsHint = (TextView) mContext.findViewById(R.id.txt_apps_hint); 
		mOrderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OrderTool is created on the first click with the installed list at that
				// moment, and later clicks reuse it.
				if(mOrderTool == null)
					mOrderTool = new OrderTool(mContext, mSelnoliaAppManager.getInstalledSofts(), new OrderTool.OrderListener() {
						@Override
						public void order(int type) {
							Log.v("appgrid", "order = " + type);
							mExtendGridView.setShoudRequestInFirstTime(false);
							if (mGridAppsAdapter != null) {
								mGridAppsAdapter.notifyDataSetChanged();
							}
						}
					});
				
				if(!mOrderTool.isShow())
					mOrderTool.showOrderDialog();
			}
		});
		mOrderView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.v("appgrid", "order = " + APPConstants.ISAPPS_LOCKS + "   hasFocus = " + hasFocus);
				// The hint hides while the order button has focus. It comes back on focus loss
				// only outside lock mode.
				if (hasFocus)
					mAppsHint.setVisibility(View.GONE);
				else if (!APPConstants.ISAPPS_LOCKS)
					mAppsHint.setVisibility(View.VISIBLE);
			}
		});
		mExtendGridView = (ExtendGridView) mContext.findViewById(R.id.gridview_app);
		mExtendGridView.setFocusable(true);
		mExtendGridView.setFilterTouchesWhenObscured(false);
		mExtendGridView.setHideFocusViewInTouchMode(true);
		mExtendGridView.setOnWidgetLineListener(new AdapterView.OnWidgetLineListener() {

			@Override
			public boolean onLineEnding() {
				Log.v("appgrid", "onLineEnding");
				return true;
			}

			@Override
			public boolean onLineBeginning() {
				Log.v("appgrid", "onLineBeginning");
				return false;
			}
		});
		mExtendGridView.setOnWidgetItemClickListener(new AdapterView.OnWidgetItemClickListener() {

					@Override
					public void onItemClick(View itemview, int position) {
						
						ImageView lock = (ImageView) itemview.findViewById(R.id.imageview_gridapp_lock);

						// Both lookups index the installed list: item uses the clicked position,
						// and appSoftInfo uses the grid's current selection, which is what the
						// unlock dialog receives.
						APPSoftInfo item = mSelnoliaAppManager.getInstalledSofts().get(position);
						String pkgName = item.getPackageName();
						APPSoftInfo appSoftInfo = mSelnoliaAppManager.getInstalledSofts().get(mExtendGridView.getSelectPosition());

						APPLockBean lockitem = mDBHelperManager.getLockApps(pkgName);

						MyLog.v("APPConstants.ISAPPS_LOCKS = " + APPConstants.ISAPPS_LOCKS);
						if (!APPConstants.ISAPPS_LOCKS) {
							// "0" is the value the lock-mode branch writes on insert, so an app
							// locked there goes through the unlock dialog here instead of
							// launching.
							if (lockitem != null
									&& lockitem.getLock() != null
									&& lockitem.getLock().equals("0")) {
								// The flag is set before the dialog opens, and the selected item's
								// user hold is dropped while the dialog is up.
								APPConstants.OPEN_UNLOCKED_APP=true;
								View selectOldItem = mExtendGridView.getSelectItem();

								if (selectOldItem != null)
									((AppsGridItem) selectOldItem).removeHoldByUser();

								if (mLockTool == null)
									mLockTool = new LockTool(mContext, AppCenterTool.this);
								mLockTool.showDialog(mContext, appSoftInfo);

							} else {
								MyLog.v("pName = " + item.getPackageName());
								
								// The click count rises in memory before launch. openChrome is
								// tried first, and openApp runs only when it returns false.
								item.setClickCount(item.getClickCount() + 1);
								
								if (!MainActivity.openChrome(mContext, item.getPackageName())) {
									SelnoliaAppTool.openApp(mContext, new SelnoliaStartAppInfo(item.getPackageName()));
								}
							}
						} else {
							// lock selection mode: toggle the lock of the clicked app
							if (mDBHelperManager.selectOneApp(pkgName)) {
								// selectOneApp returning true means a lock row exists, so the row
								// is deleted and the lock icon hidden; otherwise a row with lock
								// "0" is inserted and the icon shown.
								mDBHelperManager.deleteLockApp(pkgName);
								mCount--;
							lock.setVisibility(View.INVISIBLE);
							} else {
								APPLockBean newLock = new APPLockBean();
								newLock.setPkaName(pkgName);
								newLock.setLock("0");
								mDBHelperManager.insertLockApp(newLock);
								mCount++;
								lock.setVisibility(View.VISIBLE);
							}
							// Example: with mCount at 2, locking a new app makes it 3 and the
							// label ends in "( 3 )".
							mSelectText.setText(mContext.getResources().getString(
									R.string.txt_select_apps)
									+ "( " + mCount + " )");
						}

					}
				});

		mExtendGridView.setOnWidgetItemLongClickListener(new AdapterView.OnWidgetItemLongClickListener() {

					@Override
					public void onItemLongClick(View itemview, int position) {
						// Ignored in lock mode. The menu is built for the grid's selected
						// position, not the position argument.
						if (!APPConstants.ISAPPS_LOCKS) {
							APPSoftInfo appSoftInfo = mSelnoliaAppManager.getInstalledSofts().get(mExtendGridView.getSelectPosition());
							initMenuDialog();
							mMenuDialog.show(appSoftInfo);
							mContext.showMask();
						}
					}
				});

		mExtendGridView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Returning false leaves every key unconsumed, so the grid's own key handling
				// still runs.
				return false;
			}

		});
		
		mExtendGridView.setOnWidgetItemSelectedListener(new AdapterView.OnWidgetItemSelectedListener() {
			Drawable mBackDrawable;
			View mLastSelectView = null;
			
			@Override
			public void onItemSelect(View view, int position) {
				// The old label's marquee stops at once, and the new one starts after 300 ms.
				// removeMessages drops any pending start, so moving across three items within 300
				// ms animates only the third.
				if (mLastTextView != null) {
					mLastTextView.setSelected(false);
				}
				TextView txt = (TextView) view
						.findViewById(R.id.txt_gridapp_name);
				mLastTextView = txt;
				mMarqueeHandler.removeMessages(0);
				mMarqueeHandler.sendMessageDelayed(
						mMarqueeHandler.obtainMessage(0, txt), 300);
			}
		});

	}

	public void initData() {
		mSelnoliaAppManager = new SelnoliaAppManager(mContext, new SelnoliaAppManager.APPManagerListener() {

			@Override
			public void unInstallSuccess(APPSoftInfo softInfo,
					boolean isUninstallUpdate) {
				if (mGridAppsAdapter != null)
					mGridAppsAdapter.notifyDataSetChanged();
			}

			@Override
			public boolean isHideApp(String pkgname) {
				// Returns true for any package listed in APPConstants.HINT_APP, compared by exact
				// string.
				int count = APPConstants.HINT_APP.length;
				for (int i = 0; i < count; i++) {
					if (APPConstants.HINT_APP[i].equals(pkgname))
						return true;
				}
				return false;
			}

			@Override
			public void installSuccess(APPSoftInfo appSoftInfo,
					boolean isNeedDelayed, boolean isUpdate) {
				try {

					// A toast appears only for a fresh install that needs no delay. The adapter
					// refresh below runs for every install, updates included, and any exception is
					// printed rather than thrown.
					if (appSoftInfo != null && !isUpdate) {
						if (!isNeedDelayed) {
							if (!isUpdate) {
								Util.showToast(
										mContext,
										appSoftInfo.getLabelName()
												+ "\t\t"
												+ mContext
														.getString(R.string.install_success));
							}
						}
					}

					if (mGridAppsAdapter != null) {
						mGridAppsAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void initAppComplete(ArrayList<APPSoftInfo> appSoftInfos,
					HashMap<String, ArrayList<APPSoftInfo>> typedSofts) {
				
				Log.v("appinit", "initAppComplete");
				// The list is stored before START_LOAD_OVER is sent, because initAdapter does nothing
				// while mSoftInfos is null.
				mSoftInfos = appSoftInfos;
				// The activity's handler receives START_LOAD_OVER.
				mHandler.sendEmptyMessage(APPConstants.START_LOAD_OVER);
				// initShoutData runs after the message is sent, on the same callback.
				mCoverExtendAppsTool.initShoutData();
			}

			@Override
			public String[] getTypeDefaultApp(String type) {
				Log.i(TAG, "dev getTypeDefaultApp/arg0==" + type);
				// Every type gets the same DEFAULT_APP array.
				return APPConstants.DEFAULT_APP;
			}

			@Override
			public String getApptype(String pkgName) {
				// Returns "Shortcut" only when the package appears in the "Shortcut" list and that
				// entry's type is also "Shortcut". The first entry with the package ends the
				// search, and every other case yields null.
				if (DataParse.webtypeSoftsHash_hint
						.containsKey("Shortcut")) {
					ArrayList<APPSoftInfo> shortcuts = DataParse.webtypeSoftsHash_hint
							.get("Shortcut");
					int count = shortcuts.size();
					for (int i = 0; i < count; i++) {
						if (shortcuts.get(i).getPackageName().equals(pkgName)) {
							if (shortcuts.get(i).getType()
									.equals("Shortcut"))
								return "Shortcut";
							else
								break;
						}

					}

				}
				return null;
			}

			@Override
			public void initAppSort(ArrayList<APPSoftInfo> softInfos) {
			}
		});
		Log.v("appinit", "startScanAPP");
		mExtendsGridAppTool = new ExtendsGridAppTool(mContext, mSelnoliaAppManager, "Shortcut");
		mCoverExtendAppsTool = new CoverExtendAppsTool(mContext, mSelnoliaAppManager, mExtendsGridAppTool, this);
		// The scan starts last because initAppComplete calls mCoverExtendAppsTool, which must
		// exist before results arrive.
		mSelnoliaAppManager.startScanAPP(APPConstants.APP_TYPE);
	}

	/**
	 * Stays null until initAppComplete sets it.
	 */
	ArrayList<APPSoftInfo> mSoftInfos;
	public void initAdapter(){
		if (mSoftInfos != null) {
			Log.v("appinit", "initApp view");
			// The list is sorted in place by the saved order before the adapter is built, so the
			// adapter and the installed list share the same order.
			int order = OrderTool.getCurrentOrder(mContext);
			OrderTool.sortByName(mSoftInfos, order);
			mGridAppsAdapter = new GridAppsAdapter(mContext, mSoftInfos);
			mExtendGridView.setRows(3);
			mExtendGridView.setColumns(6);
			mExtendGridView.setSwapLineFlag(false);
			mExtendGridView.setShoudRequestInFirstTime(false);
			// The parent layout is hidden as the adapter is attached.
			mParent.setVisibility(View.INVISIBLE);
			mExtendGridView.setAdapter(mGridAppsAdapter);
			mExtendsGridAppTool.initData();
			Log.v("appinit", "initApp view end");
		}
	}

	/**
	 * Opens the same menu as a long click, but first releases the user hold on the selected item.
	 */
	public void showDialog() {
		View selectOldItem = mExtendGridView.getSelectItem();
		if (selectOldItem != null) {
			((AppsGridItem) selectOldItem).removeHoldByUser();
		}

		APPSoftInfo appSoftInfo = mSelnoliaAppManager.getInstalledSofts().get(
				mExtendGridView.getSelectPosition());

		initMenuDialog();
		mMenuDialog.show(appSoftInfo);
		mContext.showMask();
	}

	public void menuRefresh() {

		if (mGridAppsAdapter != null) {
			mGridAppsAdapter.notifyDataSetChanged();
		}
		// Created on the calling thread's looper. It releases the hold 500 ms after the refresh
		// rather than at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				View selectOldItem = mExtendGridView.getSelectItem();
				if (selectOldItem != null) {
					((AppsGridItem) selectOldItem).removeHoldByUser();
				}

			}
		}, 500);

	}

	public void dismiss() {
		// hideMask runs even when no dialog is showing, pairing with showMask in showDialog and
		// the long-click handler.
		if (mMenuDialog != null && mMenuDialog.isShowing()) {
			mMenuDialog.dismiss();

		}
		mContext.hideMask();
	}

	public void release() {
		mSelnoliaAppManager.release();
	}

	/**
	 * Remeasures, refocuses the selected item, then refreshes. Any exception, including one from a
	 * null adapter before initAdapter runs, is printed and swallowed.
	 */
	public void notifyDataSetChange() {
		try {
			reMeasureGlobalVisibleRect();
			View selectOldItem = mExtendGridView.getSelectItem();
			if (selectOldItem != null) {
				((AppsGridItem) selectOldItem).requestFocus();
			}
			mGridAppsAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as notifyDataSetChange, but without the adapter refresh.
	 */
	public void notifyDataSetChangeAPP() {
		try {
			reMeasureGlobalVisibleRect();
			View selectOldItem = mExtendGridView.getSelectItem();
			if (selectOldItem != null) {
				((AppsGridItem) selectOldItem).requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the user hold that showDialog and the unlock path release.
	 */
	public void recoverState() {
		View selectOldItem = mExtendGridView.getSelectItem();
		if (selectOldItem != null)
			((AppsGridItem) selectOldItem).getHoldByUser();
	}

	/**
	 * Stops the marquee on the last selected name.
	 */
	public void back() {
		if (mLastTextView != null)
			mLastTextView.setSelected(false);
	}

	public void reMeasureGlobalVisibleRect() {
		MyLog.v("reMeasureGlobalVisibleRect");
		mExtendGridView.reMeasureGlobalVisibleRect();
	}

	private void initMenuDialog() {
		// The menu dialog is built once and reused. Cancelling it restores the user hold on the
		// selected item and calls hideMask.
		if (mMenuDialog == null) {
			View view = mContext.getLayoutInflater().inflate(
					R.layout.layout_menu_dialog, null);
			// The dialog receives this object, so it can call back into it.
			mMenuDialog = new MenuDialog(mContext, R.style.transparent, view,
					AppCenterTool.this);
			mMenuDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							View selectOldItem = mExtendGridView.getSelectItem();
							if (selectOldItem != null)
								((AppsGridItem) selectOldItem).getHoldByUser();
							mContext.hideMask();

						}
					});
		}
	}
}
