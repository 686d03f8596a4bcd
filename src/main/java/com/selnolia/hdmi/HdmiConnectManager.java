/*
 * Tracks the HDMI input hotplug state by listening for the HDMIRX_PLUGGED broadcast and passing
 * its boolean state to a listener. The receiver is registered in the constructor, so release must
 * be called to unregister it. isConnect reads the current state without needing a listener.
 */
package com.selnolia.hdmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HdmiConnectManager {
	private Context mContext = null;
	private BroadcastReceiver mHdmiRxHotPlugReceiver = null;
	private HdmiConnectListener mHdmiConnectListener = null;
		
	public HdmiConnectManager(Context context,HdmiConnectListener connect){
		mContext = context;
		mHdmiConnectListener = connect;	
		init();	
	}

	private void init() {
		mHdmiRxHotPlugReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing state extra reads as unplugged.
				boolean hdmiRxPlugged = intent.getBooleanExtra("state", false);
				Log.v("sam", "onReceive hdmiRxPlugged = " + hdmiRxPlugged);
				mHdmiConnectListener.connect(hdmiRxPlugged);
			}
		};
		// Broadcast receiver for hotplug event
		IntentFilter hdmiRxFilter = new IntentFilter(
				"android.intent.action.HDMIRX_PLUGGED");
		mContext.registerReceiver(mHdmiRxHotPlugReceiver, hdmiRxFilter);
	}
	
	public static boolean isConnect(Context context){
		// Read the sticky hotplug broadcast
		IntentFilter hdmiRxFilter = new IntentFilter(
				"android.intent.action.HDMIRX_PLUGGED");
		// Passing a null receiver registers nothing and just returns the last sticky intent, or
		// null if none has been sent, which counts as disconnected.
		Intent intent = context.registerReceiver(null, hdmiRxFilter);
		if (intent == null) {
			return false;
		}
		boolean hdmiRxPlugged = intent.getBooleanExtra("state", false);
		return hdmiRxPlugged;
	}
	
	public void release(){
		mContext.unregisterReceiver(mHdmiRxHotPlugReceiver);
	}
	
	public interface HdmiConnectListener{
		
		public void connect(boolean connect);
	}
}
