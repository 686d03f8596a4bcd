/*
 * Another state that adds nothing beyond the MState constructor.
 */
package com.welritro.android.widget.extendgridview;

public class OperateState extends MState{
	

	public OperateState(AdapterView gridView) {
		super(gridView);
	}

}
