/*
 * Feeds a horizontal list of app entries in which the entry matching a selection is shown with a
 * check mark. getView resolves each icon lazily with the same chain as the other grid adapters: a
 * cached bitmap, then a file bitmap for web entries, then the installed package's icon, caching
 * whatever it loads. The check mark matches the public mPname when it is set, and otherwise the
 * type given to the constructor. The static getBitmapFromDrawable is also used by
 * CoverExtendGridAdapter and GridAppsAdapter. setAppInfos does not redraw, so the caller must
 * notify the adapter afterwards.
 */
package com.selnolia.view.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.android.widget.extendgridview.WidgetAdapter;
import com.selnolia.bean.WebSoftInfo;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.data.DataParse;
import com.selnolia.util.AlphaHand;
import com.selnolia.util.FileManagerUtil;
import com.selnolia.view.dialog.ExtendsGridItem;
import com.selnolia.ziui5.R;

import java.util.ArrayList;

public class ExtendsGridAdapter extends WidgetAdapter {
	private final String TAG = "ExtendsGridAdapter";
	private ArrayList<APPSoftInfo> mAppInfos = new ArrayList<APPSoftInfo>();
    private Context mContext = null;
	private PackageManager mPackageManager = null;
	/**
	 * Compared with each entry's type through equals. A null passed to the constructor therefore
	 * matches no entry, since equals(null) is false.
	 */
	private String mType = "";
	private AlphaHand mAlphaHandler;
	public ExtendsGridAdapter(Context context, String type) {
		this.mContext = context;
		mPackageManager = mContext.getPackageManager();
		this.mType = type;
		
		mAlphaHandler = new AlphaHand(mContext);
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the grid shows the new data only
	 * after the caller triggers a refresh.
	 */
	public void setAppInfos(ArrayList<APPSoftInfo> appInfos){
		this.mAppInfos = appInfos;
	}

	@Override
	public int getCount() {
		return mAppInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids stay unique only within the current list order.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExtendViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ExtendViewHolder();
			// The layout root must be an ExtendsGridItem. The alpha handler is set only at
			// inflation because a recycled view keeps the one it was given.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_horlistview_item, null);
			((ExtendsGridItem)convertView).setAlphaHandler(mAlphaHandler);
			viewHolder.imageview_mid_app_logo = (ImageView) convertView
					.findViewById(R.id.imageview_mid_app_logo);
			viewHolder.txt_mid_app_name = (TextView) convertView
					.findViewById(R.id.txt_mid_app_name);
			viewHolder.relative_mid_itme = (RelativeLayout) convertView
					.findViewById(R.id.relative_mid_itme);
			viewHolder.imgview_mid_check = (ImageView)convertView.findViewById(R.id.imgview_mid_check);
			viewHolder.imgview_net_tag = (ImageView) convertView.findViewById(R.id.imgview_net_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ExtendViewHolder) convertView.getTag();
		}
		APPSoftInfo appInfo = mAppInfos.get(position);
		// Both visibilities are set explicitly so that a recycled view never keeps the tag of a
		// previous web entry.
		if (appInfo.isWebData()) {
			viewHolder.imgview_net_tag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgview_net_tag.setVisibility(View.GONE);
		}
		if (appInfo.getAppIconBitmap() != null) {
			viewHolder.imageview_mid_app_logo.setImageBitmap(appInfo
					.getAppIconBitmap());
		} else if (appInfo.isWebData()) {
			// The tag of a web entry must be a WebSoftInfo; only a successful file load is cached,
			// and otherwise the launcher icon is shown and the load is retried next bind.
			WebSoftInfo webSoftInfo = (WebSoftInfo) appInfo.getTag();
			Bitmap bitmap = FileManagerUtil.getBitmap(webSoftInfo.getFocus_icon(), mContext, DataParse.DATA_PIC_PATH);
			if(bitmap!=null){
				appInfo.setAppIconBitmap(bitmap);
				viewHolder.imageview_mid_app_logo.setImageBitmap(bitmap);
			}else{
				viewHolder.imageview_mid_app_logo.setImageResource(R.drawable.ic_launcher);
			}
		} else {
			// A package that is not installed throws NameNotFoundException; the icon is then
			// cleared so a recycled view does not keep the previous app's icon.
			try {
				PackageInfo info = mPackageManager.getPackageInfo(appInfo.getPackageName(), PackageManager.GET_ACTIVITIES);
	            Drawable drawable = mPackageManager.getApplicationIcon(info.applicationInfo);
	            Bitmap bitmap = getBitmapFromDrawable(mContext, drawable);
				viewHolder.imageview_mid_app_logo.setImageBitmap(bitmap);
				appInfo.setAppIconBitmap(bitmap);
			} catch (PackageManager.NameNotFoundException e) {
				viewHolder.imageview_mid_app_logo.setImageBitmap(null);
				e.printStackTrace();
			}
		}
		// mPname takes precedence over the type. For example, with mPname set, only the entry with
		// that package name is checked, even if other entries have a type equal to mType.
		if(mPname != null){
			if (appInfo.getPackageName().equals(mPname)) {
				viewHolder.imgview_mid_check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgview_mid_check.setVisibility(View.GONE);
			}
		}else{
			if (appInfo.getType().equals(mType)) {
				viewHolder.imgview_mid_check.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgview_mid_check.setVisibility(View.GONE);
			}
		}
		
		viewHolder.txt_mid_app_name.setText(appInfo.getLabelName());
		return convertView;
	}
	/**
	 * Sizes the bitmap to the drawable's intrinsic size. Opaque drawables use RGB_565 (2 bytes per
	 * pixel) and others use ARGB_8888 (4 bytes) to keep alpha, so a 96×96 opaque icon takes 18,432
	 * bytes instead of 36,864. A drawable with no intrinsic size reports -1, and createBitmap
	 * throws on that.
	 */
	public static Bitmap getBitmapFromDrawable(Context context, Drawable drawable){
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The drawable draws only inside its bounds, so they must be set to the full bitmap before
		// draw().
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	static class ExtendViewHolder {
		public ImageView imageview_mid_app_logo = null;
		public TextView txt_mid_app_name = null;
		public RelativeLayout relative_mid_itme = null;
		public ImageView imgview_mid_check = null;
		public ImageView imgview_net_tag = null;
	}

	/**
	 * Package name of the selected app; while it is null, getView selects by type instead.
	 */
	public String mPname = null;

	/**
	 * Forwards to the AlphaHand shared by every cell that this adapter inflated.
	 */
	public void removeAllMessage() {
		mAlphaHandler.removeAllMessages();
	}
}
