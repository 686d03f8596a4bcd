/*
 * Shows a short toast that uses the app's own layout_toast view in place of the default toast
 * look.
 */
package com.selnolia.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolia.ziui5.R;

public class Util {

	public static void showToast(Context context, String msg){
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		final View tView = LayoutInflater.from(context).inflate(
				R.layout.layout_toast, null);
		// The inflated layout must contain msg_toast_text, or findViewById returns null and
		// setText throws.
		TextView tvmsg = (TextView) tView.findViewById(R.id.msg_toast_text);
		tvmsg.setText(msg);
		toast.setView(tView);
		toast.show();
	}
}
