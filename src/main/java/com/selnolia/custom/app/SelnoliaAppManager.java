package com.selnolia.custom.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 应用管理: scans the launchable installed apps, gives each one its type, keeps the list current
 * through a package receiver and builds the type rows (installed apps in their stored order,
 * then the web entries whose package is not installed).
 */
public class SelnoliaAppManager {
	private Context mContext = null;
	private APPManagerListener mListener = null;
	private SelnoliaClassTypeManager mClassTypeManager = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<APPSoftInfo> mInstalledSofts = new ArrayList<APPSoftInfo>();
	// the middle panel's list and its type, for setTypeIndexChange
	private final ArrayList<APPSoftInfo> mTypeWebList = new ArrayList<APPSoftInfo>();
	private String mTypeWebListType = null;
	private String[] mTypes = new String[0];
	private BroadcastReceiver mReceiver = null;
	private boolean mReleased = false;

	public interface APPManagerListener {
		/** Called on the main thread once the scan is done; the list is getInstalledSofts(). */
		void initAppComplete(ArrayList<APPSoftInfo> mAPPSoftInfos, HashMap<String, ArrayList<APPSoftInfo>> mTypedSofts);

		void initAppSort(ArrayList<APPSoftInfo> softInfos);

		void installSuccess(APPSoftInfo mAPPSoftInfo, boolean isNeedDelayed, boolean isUpdate);

		void unInstallSuccess(APPSoftInfo softInfo, boolean isUninstallUpdate);

		boolean isHideApp(String pkgname);

		/** The type of a package, or null. */
		String getApptype(String pkgName);

		String[] getTypeDefaultApp(String type);
	}

	public SelnoliaAppManager(Context context, APPManagerListener listener) {
		mContext = context;
		mListener = listener;
		mClassTypeManager = new SelnoliaClassTypeManager(context);
	}

	/**
	 * Scans off the main thread, then fills getInstalledSofts() and reports initAppComplete on
	 * the main thread, where the package receiver is registered too.
	 */
	public void startScanAPP(String[] types) {
		mTypes = types == null ? new String[0] : types;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<APPSoftInfo> softs = queryApps(null);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mReleased) {
							return;
						}
						mInstalledSofts.clear();
						for (APPSoftInfo info : softs) {
							if (!mListener.isHideApp(info.getPackageName())) {
								info.setType(typeOf(info.getPackageName()));
								mInstalledSofts.add(info);
							}
						}
						HashMap<String, ArrayList<APPSoftInfo>> typed = new HashMap<String, ArrayList<APPSoftInfo>>();
						for (String type : mTypes) {
							typed.put(type, typeApps(type));
						}
						registerReceiver();
						mListener.initAppSort(mInstalledSofts);
						mListener.initAppComplete(mInstalledSofts, typed);
					}
				});
			}
		}).start();
	}

	/**
	 * Launchable apps (one entry per package), without this launcher; of one package when
	 * pkgName is set.
	 */
	private ArrayList<APPSoftInfo> queryApps(String pkgName) {
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> resolves = new ArrayList<ResolveInfo>();
		for (String category : new String[]{Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER}) {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category);
			if (pkgName != null) {
				intent.setPackage(pkgName);
			}
			resolves.addAll(pm.queryIntentActivities(intent, 0));
		}
		ArrayList<APPSoftInfo> softs = new ArrayList<APPSoftInfo>();
		ArrayList<String> seen = new ArrayList<String>();
		for (ResolveInfo ri : resolves) {
			String pkg = ri.activityInfo.packageName;
			if (seen.contains(pkg) || pkg.equals(mContext.getPackageName())) {
				continue;
			}
			seen.add(pkg);
			APPSoftInfo info = new APPSoftInfo();
			info.setPackageName(pkg);
			CharSequence label = ri.loadLabel(pm);
			info.setLabelName(label == null ? pkg : label.toString());
			try {
				PackageInfo pi = pm.getPackageInfo(pkg, 0);
				info.setVersionName(pi.versionName == null ? "" : pi.versionName);
				info.setFirstInstallTime(pi.firstInstallTime);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			softs.add(info);
		}
		return softs;
	}

	/**
	 * Stored choice, else the listener's type, else the first type whose default apps hold it.
	 */
	private String typeOf(String pkgName) {
		String type = mClassTypeManager.getStoredType(pkgName);
		if (type == null) {
			type = mListener.getApptype(pkgName);
		}
		if (type == null) {
			for (String t : mTypes) {
				String[] defaults = mListener.getTypeDefaultApp(t);
				for (int i = 0; defaults != null && i < defaults.length; i++) {
					if (defaults[i].equals(pkgName)) {
						return t;
					}
				}
			}
		}
		return type == null ? "" : type;
	}

	/**
	 * Installed apps of the type, in the type's stored order; apps not in it follow in list order.
	 */
	private ArrayList<APPSoftInfo> typeApps(String type) {
		final List<String> order = mClassTypeManager.getOrder(type);
		ArrayList<APPSoftInfo> apps = new ArrayList<APPSoftInfo>();
		for (APPSoftInfo info : mInstalledSofts) {
			if (type.equals(info.getType())) {
				apps.add(info);
			}
		}
		Collections.sort(apps, new java.util.Comparator<APPSoftInfo>() {
			@Override
			public int compare(APPSoftInfo a, APPSoftInfo b) {
				return rank(a) - rank(b);
			}

			private int rank(APPSoftInfo info) {
				int i = order.indexOf(info.getPackageName());
				return i < 0 ? order.size() : i;
			}
		});
		return apps;
	}

	private APPSoftInfo findInstalled(String pkgName) {
		for (APPSoftInfo info : mInstalledSofts) {
			if (info.getPackageName().equals(pkgName)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * A web entry takes the user's stored choice over the type it came with.
	 */
	private String webType(APPSoftInfo web) {
		String type = mClassTypeManager.getStoredType(web.getPackageName());
		return type == null ? web.getType() : type;
	}

	/**
	 * The same list object for the whole life of the manager; sorted in place by its users.
	 */
	public ArrayList<APPSoftInfo> getInstalledSofts() {
		return mInstalledSofts;
	}

	public void registerOnChangeListener(String type, SelnoliaClassTypeManager.AppClassOnChangeListener listener) {
		mClassTypeManager.register(type, listener);
	}

	/**
	 * Web data arrived: installed apps the user never typed take the type when the web list
	 * names their package under it.
	 */
	public void initTypeWebData(String type, ArrayList<APPSoftInfo> webList) {
		if (webList == null) {
			return;
		}
		for (APPSoftInfo web : webList) {
			APPSoftInfo info = findInstalled(web.getPackageName());
			if (info != null && type.equals(web.getType())
					&& mClassTypeManager.getStoredType(info.getPackageName()) == null) {
				info.setType(type);
			}
		}
	}

	/**
	 * The type's row: installed apps in their stored order, then the web entries of webList
	 * (null: none) whose package is not installed.
	 */
	public ArrayList<APPSoftInfo> getTypeWebApp(String type, ArrayList<APPSoftInfo> webList) {
		ArrayList<APPSoftInfo> row = typeApps(type);
		if (webList != null) {
			for (APPSoftInfo web : webList) {
				if (findInstalled(web.getPackageName()) == null && type.equals(webType(web))) {
					row.add(web);
				}
			}
		}
		return row;
	}

	/**
	 * The panel's list for the type: every installed app, then the web entries not installed.
	 * Always the same list object, refilled; setTypeIndexChange indexes into it.
	 */
	public ArrayList<APPSoftInfo> getTypeWebList(String type, ArrayList<APPSoftInfo> webList) {
		mTypeWebListType = type;
		mTypeWebList.clear();
		mTypeWebList.addAll(mInstalledSofts);
		if (webList != null) {
			for (APPSoftInfo web : webList) {
				if (findInstalled(web.getPackageName()) == null) {
					web.setType(webType(web));
					mTypeWebList.add(web);
				}
			}
		}
		return mTypeWebList;
	}

	/**
	 * Toggles the panel entry at position in or out of the panel's type, keeps the choice (an
	 * added app goes to the end of the row) and tells the type's listeners.
	 */
	public void setTypeIndexChange(int position) {
		if (mTypeWebListType == null || position < 0 || position >= mTypeWebList.size()) {
			return;
		}
		String type = mTypeWebListType;
		APPSoftInfo info = mTypeWebList.get(position);
		String pkg = info.getPackageName();
		if (type.equals(info.getType())) {
			info.setType("");
			mClassTypeManager.setStoredType(pkg, "");
			for (SelnoliaClassTypeManager.AppClassOnChangeListener l : mClassTypeManager.listeners(type)) {
				l.deleteSoft(type, pkg);
			}
		} else {
			ArrayList<String> order = packages(typeApps(type));
			order.add(pkg);
			mClassTypeManager.setOrder(type, order);
			info.setType(type);
			mClassTypeManager.setStoredType(pkg, type);
			for (SelnoliaClassTypeManager.AppClassOnChangeListener l : mClassTypeManager.listeners(type)) {
				l.addSoft(type, info);
			}
		}
	}

	private ArrayList<String> packages(ArrayList<APPSoftInfo> softs) {
		ArrayList<String> pkgs = new ArrayList<String>();
		for (APPSoftInfo info : softs) {
			pkgs.add(info.getPackageName());
		}
		return pkgs;
	}

	/**
	 * Swaps two installed apps of the type in its stored order.
	 */
	public void changePosition(Context context, String pkgA, String pkgB, String type) {
		ArrayList<String> order = packages(typeApps(type));
		int a = order.indexOf(pkgA);
		int b = order.indexOf(pkgB);
		if (a < 0 || b < 0) {
			return;
		}
		Collections.swap(order, a, b);
		mClassTypeManager.setOrder(type, order);
		for (SelnoliaClassTypeManager.AppClassOnChangeListener l : mClassTypeManager.listeners(type)) {
			l.changePosition(type, findInstalled(pkgA), pkgB);
		}
	}

	private void registerReceiver() {
		if (mReceiver != null) {
			return;
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getData() == null) {
					return;
				}
				String pkg = intent.getData().getSchemeSpecificPart();
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				String action = intent.getAction();
				// an update sends REMOVED and ADDED with EXTRA_REPLACING, then REPLACED
				if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
					packageAdded(pkg, true);
				} else if (!replacing && Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					packageAdded(pkg, false);
				} else if (!replacing && Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					packageRemoved(pkg);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		mContext.registerReceiver(mReceiver, filter);
	}

	private void packageAdded(String pkg, boolean isUpdate) {
		ArrayList<APPSoftInfo> found = queryApps(pkg);
		APPSoftInfo old = findInstalled(pkg);
		if (found.isEmpty() || mListener.isHideApp(pkg)) {
			if (old != null) {
				packageRemoved(pkg);
			}
			return;
		}
		APPSoftInfo info = found.get(0);
		if (old != null) {
			// same object stays in the list: the grid and rows hold it
			old.setLabelName(info.getLabelName());
			old.setVersionName(info.getVersionName());
			old.setAppIconBitmap(null);
			info = old;
		} else {
			info.setType(typeOf(pkg));
			mInstalledSofts.add(info);
		}
		mListener.installSuccess(info, false, isUpdate);
		for (String type : mClassTypeManager.listenedTypes()) {
			for (SelnoliaClassTypeManager.AppClassOnChangeListener l : mClassTypeManager.listeners(type)) {
				l.addSoft(type, info);
			}
		}
	}

	private void packageRemoved(String pkg) {
		APPSoftInfo info = findInstalled(pkg);
		if (info == null) {
			return;
		}
		mInstalledSofts.remove(info);
		mListener.unInstallSuccess(info, false);
		for (String type : mClassTypeManager.listenedTypes()) {
			for (SelnoliaClassTypeManager.AppClassOnChangeListener l : mClassTypeManager.listeners(type)) {
				l.deleteSoft(type, pkg);
			}
		}
	}

	/**
	 * Unregisters the package receiver; a scan still running reports nothing.
	 */
	public void release() {
		mReleased = true;
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
