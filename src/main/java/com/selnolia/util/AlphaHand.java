/*
 * Drives a stepped alpha fade for the "home" target of SelnoliaMoveViewManager by posting its own
 * delayed messages.
 */
package com.selnolia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;

public class AlphaHand extends Handler{
	public static final int MSG_START = 0;
	public static final int MSG_RECOVERY = 1;
	
	public int mMaxAlpha = 255;
	public int mStartAlpha = 0;
	public int mSpeed = 40;
	
	private Context mContext;
	
	public AlphaHand(Context context){
		mContext = context;		
	}
	
	public void removeAllMessages(){
		removeMessages(MSG_START);
		removeMessages(MSG_RECOVERY);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// MSG_START cancels any fade in progress, drops alpha to 50 and starts recovery after 50
		// ms. Each MSG_RECOVERY then adds mSpeed and reschedules after 40 ms until mMaxAlpha is
		// reached. For example: 50, 90, 130, 170, 210, 250, then 290 is clamped to 255 and the
		// fade stops.
		if(msg.what == MSG_START){
			removeMessages(MSG_START);
			removeMessages(MSG_RECOVERY);
			mStartAlpha = 50;
			SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(mStartAlpha,"home");
			sendEmptyMessageDelayed(MSG_RECOVERY, 50);
		}else{
			if(mStartAlpha < mMaxAlpha){
				mStartAlpha += mSpeed;
				if(mStartAlpha > mMaxAlpha){
					mStartAlpha = mMaxAlpha;
				}
				SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(mStartAlpha,"home");
				sendEmptyMessageDelayed(MSG_RECOVERY, 40);
			}
		}
		
	}
}
