/*
 * Abstract base for view states; the AdapterView argument is not kept.
 */
package com.welritro.android.widget.extendgridview;

public abstract class MState {
	
	public MState(AdapterView gridView) {
		super();
	}

}
