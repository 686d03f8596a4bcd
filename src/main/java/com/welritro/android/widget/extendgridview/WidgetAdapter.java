/*
 * Adapter base that adds an empty hook reporting an item moved between positions.
 */
package com.welritro.android.widget.extendgridview;

import android.widget.BaseAdapter;

public abstract class WidgetAdapter extends BaseAdapter{

	public void onReplaceDataIndex(int sourceIndex,int targetIndex){}
}
