/*
 * Sample adapter that backs the grid with a list of integers 0 to size-1 and shows each one as
 * "index N" in a recycled item view. The grid's edit operations call back into it:
 * onReplaceDataIndex swaps two entries, deleteData removes one and addData inserts one. getView
 * reads the list on every bind, so changes appear once views are rebound after
 * notifyDataSetChanged.
 */
package com.welritro.android.widget.extendgridview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritro.android.widget.R;

import java.util.ArrayList;
import java.util.List;

public class ExtendGridAdapter extends WidgetAdapter{
	
	private Context mContext;
	
	private List<Integer> mList = new ArrayList<Integer>();
	
	public ExtendGridAdapter(Context c,int size) {
		mContext = c;
		for(int i = 0;i < size;i++){
		  mList.add(i);
		}
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  
		GViewHolder holder = null;
		
		// A GViewHolder is stored as the view's tag, so the TextView lookup only happens when a
		// new view is inflated.
		if (convertView == null){
		  holder = new GViewHolder();
		  convertView = LayoutInflater.from(mContext).inflate(R.layout.extend_gridview_item, null, false);
		  holder.text = (TextView) convertView.findViewById(R.id.iv);
		  convertView.setTag(holder);
		}else {
		  holder = (GViewHolder) convertView.getTag();	
		}
		
		holder.text.setText("index "+String.valueOf(mList.get(position)));
				
		return convertView;
		
	}
	
	
	public static class GViewHolder{
		TextView text;
	}

	@Override
	public void onReplaceDataIndex(int sourceIndex, int targetIndex) {
		super.onReplaceDataIndex(sourceIndex, targetIndex);

		// Swaps two entries. With source 5 and target 2, the indices are ordered to 2 and 5, then
		// list[5] is written at 2 and the old list[2] at 5. Equal indices leave the list
		// unchanged.
		int lIndex = sourceIndex;
		int rIndex = targetIndex;

		if (lIndex > rIndex){
		   int t = lIndex;
		   lIndex = rIndex;
		   rIndex = t;
		}
		
		Integer sObject = mList.get(lIndex);
		Integer tObject = mList.get(rIndex);
		mList.remove(lIndex);
		mList.add(lIndex, tObject);
		mList.remove(rIndex);
		mList.add(rIndex, sObject);
	}
	
	/**
	 * delete a data from list.
	 * @param selectPosition
	 * @return the removed position
	 */
	public int deleteData(int selectPosition){
	  // selectPosition is an int, so List.remove(int) removes by position, not by Integer value;
	  // an out-of-range index throws IndexOutOfBoundsException.
	  mList.remove(selectPosition);
	  return selectPosition;
	}
	
	public int addData(int selectPosition){
		// Inserts the fixed value 999 at the position and shifts later entries up by one; a
		// position equal to the size appends.
		mList.add(selectPosition,999);
		Log.d("debug","mList.size() = "+mList.size());
		return selectPosition;
	}

    public void notifyDataSetChanged(){
    	super.notifyDataSetChanged();
    }
}
