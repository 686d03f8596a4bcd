/*
 * Feeds a horizontal extended grid with app cells that can be edited. Each cell is either a
 * placeholder, when the entry's getObject() is non-null, or an app cell showing an icon, a label
 * and a network tag for web entries. Icons are resolved lazily in getView and cached back onto the
 * APPSoftInfo: the cached bitmap comes first, then a file bitmap for web entries, then the
 * installed package's icon. The CoverExtendAppsTool given to the constructor has two roles: it is
 * the focus listener handed to every cell, and it receives the left/right edit clicks through
 * changeEdit. setData swaps the list and triggers a redraw.
 */
package com.selnolia.view.adapter;

import android.app.Activity;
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

import com.welritro.android.widget.extendgridview.ExtendHorizontalGridView;
import com.welritro.android.widget.extendgridview.WidgetAdapter;
import com.selnolia.bean.WebSoftInfo;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.data.DataParse;
import com.selnolia.util.AlphaHand;
import com.selnolia.util.CoverExtendAppsTool;
import com.selnolia.util.FileManagerUtil;
import com.selnolia.view.dialog.ShoutsGridItem;
import com.selnolia.ziui5.R;

import java.util.ArrayList;

public class CoverExtendGridAdapter extends WidgetAdapter {

	private final String TAG = "CoverExtendGridAdapter";

	/**
	 * Starts empty so getCount returns 0 before setData is called; afterwards it is the caller's
	 * own list object, not a copy.
	 */
	private ArrayList<APPSoftInfo> mAppInfos = new ArrayList<APPSoftInfo>();

	private Activity mContext = null;

	private PackageManager mPackageManager = null;

	private onSelnoliaItemFocusListener mOnSelnoliaItemFocusListener = null;

	private CoverExtendAppsTool mCoverExtendAppsTool = null;

	private ExtendHorizontalGridView mGridView;
	
	private AlphaHand mAlphaHandler;

	/**
	 * The tool is stored twice, once typed as the focus listener, so CoverExtendAppsTool must
	 * implement onSelnoliaItemFocusListener for this assignment to compile.
	 */
	public CoverExtendGridAdapter(Activity context,
			ExtendHorizontalGridView gridView, CoverExtendAppsTool coverExtendAppsTool) {
		this.mContext = context;
		mOnSelnoliaItemFocusListener = coverExtendAppsTool;
		mCoverExtendAppsTool = coverExtendAppsTool;
		mPackageManager = mContext.getPackageManager();
		this.mGridView = gridView;
		
		// A single AlphaHand is created per adapter and passed to every cell on each bind.
		mAlphaHandler = new AlphaHand(mContext);
	}

	/**
	 * Stores the reference and redraws, so later changes the caller makes to this list appear on
	 * the next redraw; a null list makes getCount throw when it calls size().
	 */
	public void setData(ArrayList<APPSoftInfo> appInfos) {
		this.mAppInfos = appInfos;
		notifyDataSetChanged();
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The layout root must be a ShoutsGridItem, because every bind casts convertView to
			// that class to attach the alpha handler, the position and the focus listener.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_bottom_list_item, null);
			viewHolder.img_bottom_app_logo = (ImageView) convertView
					.findViewById(R.id.img_bottom_app_logo);
			viewHolder.edit_left = (ImageView) convertView
					.findViewById(R.id.chang_position_left);
			viewHolder.edit_right = (ImageView) convertView
					.findViewById(R.id.chang_position_right);
			viewHolder.txt_bottom_gridapp_name = (TextView) convertView
					.findViewById(R.id.txt_bottom_gridapp_name);
			viewHolder.relative_bottom_itme = (RelativeLayout) convertView
					.findViewById(R.id.relative_bottom_itme);
			viewHolder.imgview_net_tag = (ImageView) convertView
					.findViewById(R.id.imgview_net_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		((ShoutsGridItem)convertView).setAlphaHandler(mAlphaHandler, position, mOnSelnoliaItemFocusListener);

		// Every visibility and background is set in both branches because a recycled view may
		// still carry the state of a cell of the other kind.
		APPSoftInfo appInfo = mAppInfos.get(position);
		if (appInfo.getObject() != null) {
			viewHolder.img_bottom_app_logo.setVisibility(View.GONE);
			viewHolder.relative_bottom_itme
					.setBackgroundResource(R.drawable.add_bg_selector);
			viewHolder.imgview_net_tag.setVisibility(View.GONE);
		} else {
			viewHolder.img_bottom_app_logo.setVisibility(View.VISIBLE);
			viewHolder.relative_bottom_itme
					.setBackgroundResource(R.drawable.shut_bg_selector);
			if (appInfo.isWebData()) {
				viewHolder.imgview_net_tag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgview_net_tag.setVisibility(View.GONE);
			}
			// A cached bitmap skips the file read or package lookup, so each entry's icon is
			// resolved at most once after it succeeds.
			if (appInfo.getAppIconBitmap() != null) {
				viewHolder.img_bottom_app_logo.setImageBitmap(appInfo
						.getAppIconBitmap());
			} else {
				if (appInfo.isWebData()) {
					// The tag of a web entry must be a WebSoftInfo, or this cast throws
					// ClassCastException.
					WebSoftInfo webSoftInfo = (WebSoftInfo) appInfo.getTag();
					Bitmap bitmap = FileManagerUtil.getBitmap(
							webSoftInfo.getFocus_icon(), mContext,
							DataParse.DATA_PIC_PATH);

					// Only a successfully loaded bitmap is cached; the launcher fallback is not
					// cached, so the file load is tried again on the next bind.
					if (bitmap != null) {
						appInfo.setAppIconBitmap(bitmap);
						viewHolder.img_bottom_app_logo.setImageBitmap(bitmap);
					} else {
						viewHolder.img_bottom_app_logo
								.setImageResource(R.drawable.ic_launcher);
					}
				} else {
					// If the package is not installed, the exception is logged and the cell shows
					// no icon.
					try {
						PackageInfo info = mPackageManager.getPackageInfo(
								appInfo.getPackageName(),
								PackageManager.GET_ACTIVITIES);
						Drawable drawable = mPackageManager
								.getApplicationIcon(info.applicationInfo);
						if (drawable != null) {
							// The shared static helper from ExtendsGridAdapter rasterizes the
							// drawable, and the result is cached on the entry for later binds.
							Bitmap bitmap = ExtendsGridAdapter
									.getBitmapFromDrawable(mContext, drawable);
							viewHolder.img_bottom_app_logo
									.setImageBitmap(bitmap);
							appInfo.setAppIconBitmap(bitmap);
						}
					} catch (PackageManager.NameNotFoundException e) {
						viewHolder.img_bottom_app_logo.setImageBitmap(null);
						e.printStackTrace();
					}
				}
			}
		}
		// Captured for the click listeners below; because new listeners are set on every bind, a
		// recycled view always reports its current position.
		final int currentPosition = position;
		viewHolder.txt_bottom_gridapp_name.setText(appInfo.getLabelName());

		viewHolder.edit_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// false marks the left arrow and true the right; the tool receives the cell
				// position with the direction.
				mCoverExtendAppsTool.changeEdit(false, currentPosition);
			}
		});

		viewHolder.edit_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCoverExtendAppsTool.changeEdit(true, currentPosition);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation and is stored as the view's tag for reuse.
	 */
	static class ViewHolder {
		ImageView img_bottom_app_logo = null;
		ImageView imgview_net_tag = null;
		ImageView edit_right = null;
		ImageView edit_left = null;
		TextView txt_bottom_gridapp_name = null;
		RelativeLayout relative_bottom_itme = null;
		View mTitleRootView = null;
	}

	/**
	 * Callback for focus changes on a cell, handed to each ShoutsGridItem together with the cell's
	 * position.
	 */
	public interface onSelnoliaItemFocusListener {

		public void onFocusView(View originalView, int position,
				boolean hasFocus);
	}
}
