/*
 * Concrete state that only passes its AdapterView up to MState.
 */
package com.welritro.android.widget.extendgridview;

public class NormalState extends MState{
	
	
	public NormalState(AdapterView gridView) {
		super(gridView);
	}

}
