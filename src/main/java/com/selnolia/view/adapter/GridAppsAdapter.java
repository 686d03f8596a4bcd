/*
 * Shows installed apps in a grid, each with its icon and label and one of two badges: a lock badge
 * when the APPConstants.ISAPPS_LOCKS flag is on, and otherwise a boot-start badge. The constructor
 * keeps the caller's list, creates a DBHelperManager and runs initLock. initLock reads every lock
 * record and sets mIsLockApps when any locked package appears in the list. getView looks up each
 * package, reuses or caches its icon bitmap, and then asks the database or SelnoliaAppTool which
 * badge to show. setData reruns initLock and redraws.
 */
package com.selnolia.view.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.android.widget.extendgridview.WidgetAdapter;
import com.selnolia.bean.APPLockBean;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.data.db.DBHelperManager;
import com.selnolia.util.AlphaHand;
import com.selnolia.view.constants.APPConstants;
import com.selnolia.view.dialog.AppsGridItem;
import com.selnolia.ziui5.R;

import java.util.ArrayList;

public class GridAppsAdapter extends WidgetAdapter {

	private final String TAG = "GridAppsAdapter";

	private ArrayList<APPSoftInfo> mAPPSoftInfos = new ArrayList<APPSoftInfo>();

	private Context mContext = null;

	private PackageManager mPackageManager = null;

	private Drawable mBackDrawable;
	private Drawable mUnSelectDrawable;

	private LayoutInflater inflater = null;
	private boolean mIsLockApps = false;
	private DBHelperManager mDBHelperManager = null;// 数据库链接工具类
	/**
	 * Replaced with the full database result on each initLock call.
	 */
	private ArrayList<APPLockBean> lockBeans = new ArrayList<APPLockBean>();
	private AlphaHand mAlphaHandler;

	public GridAppsAdapter(Context context, ArrayList<APPSoftInfo> appInfos) {
		this.mContext = context;
		this.mAPPSoftInfos = appInfos;
		mPackageManager = mContext.getPackageManager();
		inflater = LayoutInflater.from(mContext);
		mDBHelperManager = new DBHelperManager(mContext);
		mAlphaHandler = new AlphaHand(mContext);
		// Loaded once and passed with mUnSelectDrawable to each newly inflated cell, so all cells
		// share the same background drawable.
		mBackDrawable = mContext.getResources().getDrawable(
				R.drawable.img_grid_item_bg);
		initLock();
	}

	/**
	 * Compares every lock record with every app, so 3 records and 40 apps cost 120 string
	 * comparisons. mIsLockApps is only ever set to true here and never reset.
	 */
	private void initLock() {
		lockBeans = mDBHelperManager.selectAllList();
		if (APPConstants.ISAPPS_LOCKS) {
			for (int j = 0; j < lockBeans.size(); j++) {
				String pkgName = lockBeans.get(j).getPkaName();
				for (int i = 0; i < mAPPSoftInfos.size(); i++) {

					String softPkgName = mAPPSoftInfos.get(i).getPackageName();
					if (pkgName.equals(softPkgName)) {
						mIsLockApps = true;
					}
				}
			}
		}
	}

	/**
	 * 有新加入后台锁的数据，刷新加载
	 */
	public void setData(int position, boolean locks) {
		// Re-reads the lock table, then redraws; the lock badges themselves are queried again per
		// cell in getView.
		initLock();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mAPPSoftInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mAPPSoftInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolders mViewHolders = null;
		if (convertView == null) {
			mViewHolders = new ViewHolders();
			// Inflated with a null parent. The root must be an AppsGridItem, since it is cast to
			// that class to receive the handler and drawables.
			convertView = inflater.inflate(R.layout.layout_gridapps_item, null);
			((AppsGridItem)convertView).setAlphaHandler(mAlphaHandler);
			((AppsGridItem)convertView).initResources(mBackDrawable, mUnSelectDrawable);
			mViewHolders.imageview_gridapp_logo = (ImageView) convertView.findViewById(R.id.imageview_gridapp_logo);
			mViewHolders.imageview_gridapp_lock = (ImageView) convertView.findViewById(R.id.imageview_gridapp_lock);
			mViewHolders.imageview_gridapp_boot = (ImageView) convertView.findViewById(R.id.imageview_gridapp_boot);
			mViewHolders.txt_gridapp_name = (TextView) convertView.findViewById(R.id.txt_gridapp_name);
			mViewHolders.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
			convertView.setTag(mViewHolders);
		} else {
			mViewHolders = (ViewHolders) convertView.getTag();
		}
		APPSoftInfo appInfo = mAPPSoftInfos.get(position);
		mViewHolders.txt_gridapp_name.setText(appInfo.getLabelName());
		// The package lookup comes before the icon cache check so that info is available for the
		// badge queries. If the package is missing, everything after the lookup is skipped and
		// the cell shows only the name, with no icon or badge.
		try {
			// The package lookup also supplies info.packageName for the badge queries below.
			PackageInfo info = mPackageManager.getPackageInfo(appInfo.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (appInfo.getAppIconBitmap() != null) {
				mViewHolders.imageview_gridapp_logo.setImageBitmap(appInfo.getAppIconBitmap());
			} else {
				Drawable drawable = mPackageManager.getApplicationIcon(info.applicationInfo);
				if(drawable != null){
					Bitmap bitmap = ExtendsGridAdapter.getBitmapFromDrawable(mContext, drawable);
					mViewHolders.imageview_gridapp_logo.setImageBitmap(bitmap);
					appInfo.setAppIconBitmap(bitmap);
				}
			}
			// The two badges are mutually exclusive. With locks enabled a locked app shows the
			// lock badge and never the boot badge; with locks disabled the lock badge is always
			// hidden and only the boot state is shown.
			if (APPConstants.ISAPPS_LOCKS) {
				// Queries the database on every bind of this cell rather than using lockBeans.
				if (mDBHelperManager.selectOneApp(info.packageName)) {
					mViewHolders.imageview_gridapp_lock.setVisibility(View.VISIBLE);
				} else {
					mViewHolders.imageview_gridapp_lock.setVisibility(View.INVISIBLE);
				}
				mViewHolders.imageview_gridapp_boot.setVisibility(View.INVISIBLE);
			} else {
				mViewHolders.imageview_gridapp_lock.setVisibility(View.INVISIBLE);
				mViewHolders.imageview_gridapp_boot.setVisibility(SelnoliaAppTool.isBootStartApp(mContext, info.packageName) ? View.VISIBLE
						: View.INVISIBLE);
			}

		} catch (Exception e) {
			mViewHolders.imageview_gridapp_logo.setImageBitmap(null);
			mViewHolders.imageview_gridapp_lock.setVisibility(View.INVISIBLE);
			mViewHolders.imageview_gridapp_boot.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Child views found once per inflated cell, kept in the view's tag and reused on later binds.
	 */
	public static class ViewHolders {
		public ImageView imageview_gridapp_logo = null;
		public ImageView imageview_gridapp_lock = null;
		public ImageView imageview_gridapp_boot = null;
		public TextView txt_gridapp_name = null;
		public RelativeLayout relative = null;
	}

}
