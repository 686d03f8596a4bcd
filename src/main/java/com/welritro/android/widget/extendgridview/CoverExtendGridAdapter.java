/*
 * Grid adapter whose cards show the values of a caller-owned map keyed by position. getCount is
 * the map's size, so keys are expected to run from 0 to size minus 1. Each card is a CoverGridItem
 * wrapping a fixed-size TextView, which is kept in the item's tag for reuse. onReplaceDataIndex
 * swaps two map values so that a moved card's value follows it.
 */
package com.welritro.android.widget.extendgridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.android.widget.R;

import java.util.HashMap;

/**
 * 卡片为 CoverGridItem 的适配器。数据是调用者的 map（位置 -> 显示的值），
 * 交换位置时直接交换 map 中的值，所以调用者保有排列结果。
 */
public class CoverExtendGridAdapter extends WidgetAdapter {

	private Context mContext;
	/**
	 * The caller's own map, not a copy, so swaps write straight into it.
	 */
	private HashMap<Integer, Integer> mData;

	public CoverExtendGridAdapter(Context context, HashMap<Integer, Integer> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		// A card is built only when no view is offered for reuse. The TextView is stored as the
		// tag so a recycled card finds it without searching.
		if (convertView == null) {
			CoverGridItem item = new CoverGridItem(mContext, null);
			text = new TextView(mContext);
			text.setBackgroundResource(R.color.widget_card_bg);
			text.setTextColor(mContext.getResources().getColor(R.color.widget_card_text));
			text.setGravity(android.view.Gravity.CENTER);
			item.addView(text, new RelativeLayout.LayoutParams(
					mContext.getResources().getDimensionPixelSize(R.dimen.widget_card_width),
					mContext.getResources().getDimensionPixelSize(R.dimen.widget_card_height)));
			item.setTag(text);
			convertView = item;
		} else {
			text = (TextView) convertView.getTag();
		}
		// Shows the stored value, not the position. For example, after swapping 0 and 2 in {0:0,
		// 1:1, 2:2}, position 0 reads index 2.
		text.setText("index " + mData.get(position));
		return convertView;
	}

	@Override
	public void onReplaceDataIndex(int sourceIndex, int targetIndex) {
		// The source value is kept first because the next put overwrites it.
		Integer source = mData.get(sourceIndex);
		mData.put(sourceIndex, mData.get(targetIndex));
		mData.put(targetIndex, source);
	}
}
