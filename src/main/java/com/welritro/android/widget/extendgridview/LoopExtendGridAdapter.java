/*
 * Adapter for a looping grid over count items. Any position, even a negative one, is folded into
 * 0..count-1 and shown as index text in a view inflated from a layout, with the text view cached
 * in the view's tag.
 */
package com.welritro.android.widget.extendgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritro.android.widget.R;

/**
 * 循环列表的适配器：count 个数据，任意位置（包括负数）都映射回数据范围
 */
public class LoopExtendGridAdapter extends WidgetAdapter {

	private Context mContext;
	private int mCount;

	public LoopExtendGridAdapter(Context context, int count) {
		mContext = context;
		mCount = count;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data; only the folded position is shown.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.loop_extend_gridview_sigelitem, null, false);
			text = (TextView) convertView.findViewById(R.id.iv);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		// 例如 5 个数据时 -1 显示为 4
		int rePosition = (position % getCount() + getCount()) % getCount();
		// Java's % keeps the sign of the dividend, so position % count alone gives -1 for -1.
		// Adding count and taking % again brings it into range. This needs count above zero, since
		// it divides by count.
		text.setText("index " + rePosition);
		return convertView;
	}
}
