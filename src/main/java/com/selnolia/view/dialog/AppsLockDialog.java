/*
 * Builds and shows a password dialog for a locked app, with a second mode for changing that
 * password. The OK button, the modify button and the back key all read and toggle the instance
 * flag isOpenModiy. That flag switches the layout between unlock mode, with one input, and modify
 * mode, with current, new and repeated inputs. The password is read and written through
 * SharedPrefsUtil. A correct unlock either opens the app and deletes its lock entry from the
 * database or sends OPEN_LOCK_VIEW to MainActivity's handler.
 */
package com.selnolia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolia.activity.MainActivity;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.custom.app.SelnoliaStartAppInfo;
import com.selnolia.data.db.DBHelperManager;
import com.selnolia.util.SharedPrefsUtil;
import com.selnolia.util.Util;
import com.selnolia.view.constants.APPConstants;
import com.selnolia.ziui5.R;

public class AppsLockDialog{
	private MainActivity mContext =null;
	private  SharedPrefsUtil mSharedPrefsUtil=null;
	private DBHelperManager mDbHelperManager =null;
	private boolean isFirst = true;
	/**
	 * True while the change-password fields are shown. It belongs to this object rather than to
	 * each dialog, and openLockDialog does not reset it.
	 */
	private boolean isOpenModiy = false;
	public AppsLockDialog(MainActivity context){
		mContext = context;
		if(mDbHelperManager==null){
			mDbHelperManager = new DBHelperManager(mContext);
		}
	}

	/**
	 * The context argument is not used; the dialog is always built on the activity passed to the
	 * constructor.
	 */
	public void showDialog(Context context,final String pkg){
		isFirst = SharedPrefsUtil.getValue(mContext, true);
		openLockDialog(mContext, pkg);
	}

	/**
	 * 点击界面出解锁框，输入密码解锁
	 * 
	 * @param context
	 * @param pkg
	 */
	public void openLockDialog(Context context,final String pkg) {
		final Dialog dialog = new Dialog(mContext, R.style.lockDialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.layout_lock_apps_modify_view, null);
		  final EditText mLock_input_edit = (EditText) view.findViewById(R.id.lock_input_edit);
		  final EditText mLock_input_edit_ch = (EditText) view.findViewById(R.id.lock_input_edit_ch);
		  final EditText mLock_input_edit_chre = (EditText) view.findViewById(R.id.lock_input_edit_chre);
		  final TextView mLock_input_ok = (TextView) view.findViewById(R.id.lock_input_ok);
		  final TextView mLock_input_modify = (TextView) view.findViewById(R.id.lock_input_modify);
		mLock_input_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlock mode. Empty input shows a hint. Input matching the stored password closes
				// the dialog. Then either the app is opened and its package removed from the lock
				// table, or OPEN_LOCK_VIEW is sent to the activity.
				if(!isOpenModiy){//解锁前 终于ok点击事件 作用为点击解锁后将程序移除锁定序列
					// Compared without trimming, so spaces must be typed exactly, while the
					// change-password path stores the new value trimmed.
					String lockPsw = mLock_input_edit.getText().toString();
					if(lockPsw.equals("")){
						Util.showToast(mContext, mContext.getResources().getString(R.string.txt_input_lock_psw));
					}else if(lockPsw.equals(SharedPrefsUtil.getLockAppOncePsw(mContext))){
						dialog.dismiss();
						if(APPConstants.OPEN_UNLOCKED_APP){
                          SelnoliaAppTool.openApp(mContext, new SelnoliaStartAppInfo(pkg));
							mDbHelperManager.deleteLockApp(pkg);
						}else{
                            mContext.getHandler().sendEmptyMessage(APPConstants.OPEN_LOCK_VIEW);
						}
					}else{
						Util.showToast(mContext, mContext.getResources().getString(R.string.txt_old_pass_wrog));
					}
				}else{//修改解锁密码 二级布局 终于ok点击事件 作用为确认修改
                    Log.i("locktool", "alex  =========");
                    // Modify mode checks the current password after trimming, requires a non-blank
                    // new value, and requires the new and repeated fields to match exactly before
                    // saving the trimmed value. Example: " 1234" in both new fields is stored as
                    // "1234".
                    if(mLock_input_edit.getText().toString().equals("")){
						Util.showToast(mContext, mContext.getResources().getString(R.string.txt_input_current_psw_please));
					}else if(mLock_input_edit.getText().toString().trim().equals(SharedPrefsUtil.getLockAppOncePsw(mContext))){
						if(mLock_input_edit_ch.getText().toString().trim().equals("")){
							Util.showToast(mContext, mContext.getResources().getString(R.string.txt_remima_please));
						}else if(mLock_input_edit_ch.getText().toString().equals(mLock_input_edit_chre.getText().toString())){
							String lockPsw = mLock_input_edit_ch.getText().toString().trim();
							SharedPrefsUtil.setLockAppOncePsw(mContext, lockPsw);
							// After saving, the dialog goes back to unlock mode with the extra
							// fields hidden, so the new password can be typed at once.
							isOpenModiy = false;
							mLock_input_edit_ch.setVisibility(View.GONE);
							mLock_input_edit_chre.setVisibility(View.GONE);
							mLock_input_edit.setHint("");
							mLock_input_ok.setText(mContext.getResources().getString(R.string.txt_open_lock));
							mLock_input_modify.setText(mContext.getResources().getString(R.string.txt_modify_psw));
						}else{
							Util.showToast(mContext, mContext.getResources().getString(R.string.txt_new_mima_differ));
						}
					}else{
						Util.showToast(mContext, mContext.getResources().getString(R.string.txt_old_pass_wrog));
					}
				}
			}
		});

		mLock_input_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isOpenModiy){
					isOpenModiy = true;
					mLock_input_edit_ch.setVisibility(View.VISIBLE);
					mLock_input_edit_chre.setVisibility(View.VISIBLE);
					// Entering modify mode clears the first field, which is reused for the current
					// password.
					mLock_input_edit.setText("");
					mLock_input_edit.requestFocus();
					mLock_input_ok.setText(mContext.getResources().getString(R.string.txt_confirm));
					mLock_input_modify.setText(mContext.getResources().getString(R.string.txt_cancle));
				}else{
					isOpenModiy = false;
					mLock_input_edit_ch.setVisibility(View.GONE);
					mLock_input_edit_chre.setVisibility(View.GONE);
					mLock_input_ok.setText(mContext.getResources().getString(R.string.txt_open_lock));
					mLock_input_modify.setText(mContext.getResources().getString(R.string.txt_modify_psw));
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				// Only key-down events are handled. Back in modify mode returns to unlock mode and
				// is consumed; back in unlock mode dismisses the dialog and returns false.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if(isOpenModiy){
							mLock_input_edit_ch.setVisibility(View.GONE);
							mLock_input_edit_chre.setVisibility(View.GONE);
							mLock_input_ok.setText(mContext.getResources().getString(R.string.txt_open_lock));
							mLock_input_modify.setText(mContext.getResources().getString(R.string.txt_modify_psw));
							isOpenModiy =false;
							isConsumed = true;
						}else{
							dialog.dismiss();
						}
						break;
					default:
						break;
					}
				}
				return isConsumed;
			}
		});
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		Display display = win.getWindowManager().getDefaultDisplay();  
		// The dialog is 56% of the display width and full height, for example 1075 px wide on a
		// 1920 px display.
		int width = (int) (display.getWidth()*0.56);
		int height =display.getHeight();
		win.setLayout(width, height);
		win.setGravity(Gravity.CENTER);
		// Transparent window background, so only the inflated layout is drawn.
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = win.getAttributes();
		win.setAttributes(params);
		dialog.show();
		// Focus is requested after show(), so the password field holds focus once the dialog is
		// displayed.
		mLock_input_edit.requestFocus();
	}
	
}
