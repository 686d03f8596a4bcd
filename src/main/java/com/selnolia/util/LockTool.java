/*
 * Guards the opening of locked apps behind one shared password that is kept through
 * SharedPrefsUtil. showDialog reads a first-run flag and routes either to a setup dialog, which
 * stores the first password, or to an unlock dialog, which checks the password and can switch into
 * a mode for changing it. Both dialogs are inflated once, kept in fields and reused, and their
 * click and key listeners are set again on every open so they capture the current package. On
 * success, APPConstants.OPEN_UNLOCKED_APP decides between launching the package and sending
 * OPEN_LOCK_VIEW to the MainActivity handler. Cancelling either dialog calls recoverState on the
 * AppCenterTool.
 */
package com.selnolia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolia.activity.MainActivity;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.custom.app.SelnoliaStartAppInfo;
import com.selnolia.data.db.DBHelperManager;
import com.selnolia.view.constants.APPConstants;
import com.selnolia.ziui5.R;

/**
 * AppCenter模块锁定的封装类
 */
public class LockTool implements View.OnFocusChangeListener {
    /**
     * The activity used for every dialog, toast, resource lookup and handler message; the Context
     * parameters of showDialog and both open methods are never read.
     */
    private MainActivity mContext = null;
    /**
     * Unlock and change-password dialog, built on first use in openLockSecondDialog, so the widget
     * fields that belong to it stay null until that first call.
     */
    private Dialog mSecondDialog;
    private DBHelperManager mDbHelperManager = null;
    private EditText mLock_input_edit;
    private TextView mLock_input_ok;
    private TextView mLock_input_modify;
    private EditText mLock_input_edit_ch;
    private EditText mLock_input_edit_chre;
    /**
     * Cached copy of the first-run flag, read again from SharedPrefsUtil on every showDialog call.
     */
    private boolean isFirst = true;
    private Dialog mFirstDialog;
    private EditText lock_input_edit_first;
    private EditText lock_input_edit_first_two;
    private TextView lock_input_first_ok;
    private TextView lock_input_first_cancle;
    /**
     * True while the unlock dialog is in change-password mode. The ok button, the modify button
     * and the back key all branch on it, and it lives on across opens of the reused dialog.
     */
    private boolean isOpenModiy = false;
    private TextView lock_app_name;
    private ImageView lock_app_logo;
    private CheckBox checkbox_apps_lock;
    private TextView lock_input_hit;
    /**
     * Receives recoverState whenever either dialog is cancelled.
     */
    private AppCenterTool mAppCenterTool = null;

    public LockTool(MainActivity context, AppCenterTool instance) {
        this.mContext = context;
        if (mDbHelperManager == null) {
            mDbHelperManager = new DBHelperManager(mContext);
        }
        mAppCenterTool = instance;
        // selectChangeLock runs once per LockTool, after the database helper has been created just
        // above.
        mDbHelperManager.selectChangeLock();
    }

    /**
     * 显示应用锁密码弹出框
     */
    public void showDialog(Context context, APPSoftInfo appSoftInfo) {
        // Reads the flag with true as its second argument. openLockFirstDialog stores false
        // through putValue once a first password is saved, and only the false value leads here to
        // the unlock dialog.
        isFirst = SharedPrefsUtil.getValue(mContext, true);
        if (isFirst) {
            openLockFirstDialog(mContext, appSoftInfo);
        } else {
            openLockSecondDialog(mContext, appSoftInfo);
        }
    }

    /**
     * 打开输入或修改加锁密码的窗口
     */
    public void openLockSecondDialog(final Context context, APPSoftInfo appSoftInfo) {
        // With a null appSoftInfo the package stays null, the icon null and the name empty.
        Bitmap bitmap = null;
        String pkg = null, apkname = "";
        if (appSoftInfo != null) {
            pkg = appSoftInfo.getPackageName();
            bitmap = appSoftInfo.getAppIconBitmap();
            apkname = appSoftInfo.getLabelName();
        }
        // Inflation, widget lookup and the cancel listener happen only on the first call; later
        // calls reuse the views and only refresh content and listeners.
        if (mSecondDialog == null) {
            mSecondDialog = new Dialog(mContext, R.style.selnoliaDialog);
            // Runs on cancel only; the dismiss calls in the listeners below do not trigger it.
            mSecondDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mAppCenterTool.recoverState();
                }
            });
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_lock_modify_view, null);
            mLock_input_edit = (EditText) view.findViewById(R.id.lock_input_edit);
            mLock_input_edit_ch = (EditText) view.findViewById(R.id.lock_input_edit_ch);
            mLock_input_edit_chre = (EditText) view.findViewById(R.id.lock_input_edit_chre);
            mLock_input_ok = (TextView) view.findViewById(R.id.lock_input_ok);
            // Both buttons mirror focus into their selected state through onFocusChange at the end
            // of this class.
            mLock_input_ok.setOnFocusChangeListener(this);
            mLock_input_modify = (TextView) view.findViewById(R.id.lock_input_modify);
            mLock_input_modify.setOnFocusChangeListener(this);
            lock_app_name = (TextView) view.findViewById(R.id.lock_app_name);
            lock_app_logo = (ImageView) view.findViewById(R.id.lock_app_logo);
            lock_input_hit = (TextView) view.findViewById(R.id.lock_input_hit);
            checkbox_apps_lock = (CheckBox) view.findViewById(R.id.checkbox_apps_lock);
            mSecondDialog.setContentView(view);
        }
        // A null bitmap, as with a missing appSoftInfo, clears the icon left from a previous open.
        lock_app_logo.setImageBitmap(bitmap);
        final String packageName = pkg;
        lock_app_name.setText(apkname);
        // Clears the password field on every open so a previous entry is not carried over to the
        // next app.
        mLock_input_edit.setText("");
        // OPEN_UNLOCKED_APP shows app name, icon and checkbox and launches the app on unlock;
        // otherwise only the hint shows and unlocking sends OPEN_LOCK_VIEW to the activity handler.
        if (APPConstants.OPEN_UNLOCKED_APP) {
            checkbox_apps_lock.setVisibility(View.VISIBLE);
            lock_app_name.setVisibility(View.VISIBLE);
            lock_app_logo.setVisibility(View.VISIBLE);
            lock_input_hit.setVisibility(View.GONE);
        } else {
            checkbox_apps_lock.setVisibility(View.GONE);
            lock_input_hit.setVisibility(View.VISIBLE);
            lock_app_name.setVisibility(View.GONE);
            lock_app_logo.setVisibility(View.GONE);
        }
        // Set again on each open so the closure holds this call's packageName rather than the one
        // from the first open.
        mLock_input_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlock mode compares the trimmed text, as saves store the trimmed value.
                if (!isOpenModiy) {
                    String lockPsw = mLock_input_edit.getText().toString().trim();
                    if (lockPsw.equals("")) {
                        Util.showToast(mContext, mContext.getResources().getString(R.string.txt_input_lock_psw));
                    } else if (lockPsw.equals(SharedPrefsUtil.getLockAppOncePsw(mContext))) {
                        // The dialog closes before the app starts or the handler message is sent.
                        mSecondDialog.dismiss();
                        if (APPConstants.OPEN_UNLOCKED_APP) {
                            // Leaving the checkbox unchecked updates this package's row with "1"
                            // before launching, while a checked box leaves the database untouched.
                            // With a null appSoftInfo the package passed here is null.
                            if (!checkbox_apps_lock.isChecked()) {
                                mDbHelperManager.updateByPakgLock(packageName, "1");
                            }
                            SelnoliaAppTool.openApp(mContext, new SelnoliaStartAppInfo(packageName));
                        } else {
                            mContext.getHandler().sendEmptyMessage(APPConstants.OPEN_LOCK_VIEW);
                        }
                    } else {
                        Util.showToast(mContext, mContext.getResources().getString(R.string.txt_old_pass_wrog));
                    }
                } else {
                    // Change flow checks, in order: the current password is not empty, the trimmed
                    // current password matches the stored one, the trimmed new password is not
                    // empty, the new password differs from the current one, and the confirmation
                    // matches the new password. Each failure shows its own toast and keeps the
                    // dialog in change mode.
                    if (mLock_input_edit.getText().toString().equals("")) {
                        Util.showToast(mContext, mContext.getResources().getString(R.string.txt_input_current_psw_please));
                    } else if (!mLock_input_edit.getText().toString().trim().equals(SharedPrefsUtil.getLockAppOncePsw(mContext))) {
                        Util.showToast(mContext, mContext.getResources().getString(R.string.txt_old_pass_wrog));
                    } else if (mLock_input_edit_ch.getText().toString().trim().equals("")) {
                        Util.showToast(mContext, mContext.getResources().getString(R.string.txt_remima_please));
                    } else if (mLock_input_edit_ch.getText().toString().equals(mLock_input_edit.getText().toString())) {
                        Util.showToast(mContext, mContext.getResources().getString(R.string.txt_input_current_psw));
                    } else {
                        // Compares the raw new and confirm fields but saves the trimmed value: new
                        // " 5678" with confirm " 5678" stores "5678", while new " 5678" with
                        // confirm "5678" shows the mismatch toast.
                        if (mLock_input_edit_ch.getText().toString().equals(mLock_input_edit_chre.getText().toString())) {
                            // On success the dialog stays open and returns to unlock mode, hiding
                            // the two new-password fields and restoring the button labels, so the
                            // user can unlock with the new password straight away.
                            isOpenModiy = false;
                            final String lockPsw = mLock_input_edit_ch.getText().toString().trim();
                            SharedPrefsUtil.setLockAppOncePsw(mContext, lockPsw);
                            if (APPConstants.OPEN_UNLOCKED_APP) {
                                lock_input_hit.setVisibility(View.GONE);
                                lock_app_name.setVisibility(View.VISIBLE);
                                lock_app_logo.setVisibility(View.VISIBLE);
                                checkbox_apps_lock.setVisibility(View.VISIBLE);
                            } else {
                                lock_input_hit.setVisibility(View.VISIBLE);
                                lock_app_name.setVisibility(View.GONE);
                                lock_app_logo.setVisibility(View.GONE);
                                checkbox_apps_lock.setVisibility(View.GONE);
                            }
                            mLock_input_edit_ch.setVisibility(View.GONE);
                            mLock_input_edit_chre.setVisibility(View.GONE);
                            mLock_input_edit.setText("");
                            mLock_input_ok.setText(mContext.getResources().getString(R.string.txt_open_lock));
                            mLock_input_modify.setText(mContext.getResources().getString(R.string.txt_modify_psw));
                        } else {
                            Util.showToast(mContext, mContext.getResources().getString(R.string.txt_new_mima_differ));
                        }
                    }
                }
            }
        });
        // Toggles between unlock mode and change mode; the second press cancels the change without
        // saving anything.
        mLock_input_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpenModiy) {
                    isOpenModiy = true;
                    mLock_input_edit_ch.setVisibility(View.VISIBLE);
                    mLock_input_edit_chre.setVisibility(View.VISIBLE);
                    // Entering change mode moves focus to the current-password field and empties
                    // all three fields.
                    mLock_input_edit.requestFocus();
                    mLock_input_edit.setText("");
                    mLock_input_edit_ch.setText("");
                    mLock_input_edit_chre.setText("");
                    mLock_input_ok.setText(mContext.getResources().getString(R.string.txt_confirm));
                    mLock_input_modify.setText(mContext.getResources().getString(R.string.txt_cancle));
                    // The hint text is visible in change mode whichever OPEN_UNLOCKED_APP setting
                    // is active.
                    if (APPConstants.OPEN_UNLOCKED_APP) {
                        lock_app_name.setVisibility(View.GONE);
                        lock_app_logo.setVisibility(View.GONE);
                        checkbox_apps_lock.setVisibility(View.GONE);
                        lock_input_hit.setVisibility(View.VISIBLE);
                    } else {
                        lock_input_hit.setVisibility(View.VISIBLE);
                    }
                } else {
                    isOpenModiy = false;
                    mLock_input_edit_ch.setVisibility(View.GONE);
                    mLock_input_edit_chre.setVisibility(View.GONE);
                    mLock_input_edit.setText("");
                    if (APPConstants.OPEN_UNLOCKED_APP) {
                        lock_input_hit.setVisibility(View.GONE);
                        checkbox_apps_lock.setVisibility(View.VISIBLE);
                        lock_app_name.setVisibility(View.VISIBLE);
                        lock_app_logo.setVisibility(View.VISIBLE);
                    } else {
                        lock_input_hit.setVisibility(View.VISIBLE);
                    }
                    mLock_input_ok.setText(mContext.getResources().getString(R.string.txt_open_lock));
                    mLock_input_modify.setText(mContext.getResources().getString(R.string.txt_modify_psw));
                }
            }
        });
        // Only ACTION_DOWN of the back key is handled; every other key, and the up event, returns
        // false for default handling.
        mSecondDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (isOpenModiy) {
                                isOpenModiy = false;
                                if (APPConstants.OPEN_UNLOCKED_APP) {
                                    lock_app_name.setVisibility(View.VISIBLE);
                                    lock_app_logo.setVisibility(View.VISIBLE);
                                    checkbox_apps_lock.setVisibility(View.VISIBLE);
                                    lock_input_hit.setVisibility(View.GONE);
                                } else {
                                    lock_app_name.setVisibility(View.GONE);
                                    lock_app_logo.setVisibility(View.GONE);
                                    lock_input_hit.setVisibility(View.VISIBLE);
                                }
                                mLock_input_edit.setText("");
                                mLock_input_edit_ch.setVisibility(View.GONE);
                                mLock_input_edit_chre.setVisibility(View.GONE);
                                mLock_input_ok.setText(mContext.getResources().getString(R.string.txt_open_lock));
                                mLock_input_modify.setText(mContext.getResources().getString(R.string.txt_modify_psw));
                                // Returning true consumes the key, so back leaves change mode and
                                // keeps the dialog open.
                                return true;
                            } else {
                                // Outside change mode back closes the dialog with dismiss, and the
                                // false return lets default key handling continue.
                                dialog.dismiss();
                            }
                            break;
                    }
                }
                return false;
            }
        });
        Window win = mSecondDialog.getWindow();
        Display display = win.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        // With a 1920x1080 display the width is (int)(1920 * 0.56) = 1075 and the height is 1080,
        // centred over a transparent background.
        int width = (int) (display.getWidth() * 0.56); // 宽度设置为屏幕的0.56
        int height = display.getHeight();
        win.setLayout(width, height);
        win.setGravity(Gravity.CENTER);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setAttributes(params);
        mSecondDialog.show();
        // Focus is requested after show so key input starts in the password field.
        mLock_input_edit.requestFocus();
    }

    /**
     * Setup dialog that asks for the new password twice, saves it, marks setup as done and then
     * opens the app or the lock view exactly as a successful unlock does.
     */
    public void openLockFirstDialog(final Context context, APPSoftInfo appSoftInfo) {
        // Unlike the unlock dialog, a missing appSoftInfo leaves the package empty rather than null.
        String pkg = "";
        if (appSoftInfo != null) {
            pkg = appSoftInfo.getPackageName();
        }
        // Built once and reused like the unlock dialog, but it has no icon, name or checkbox and
        // so needs no per-app view updates.
        if (mFirstDialog == null) {
            mFirstDialog = new Dialog(mContext, R.style.selnoliaDialog);
            mFirstDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mAppCenterTool.recoverState();
                }
            });
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_lock_first_view, null);
            lock_input_edit_first = (EditText) view.findViewById(R.id.lock_input_edit_first);
            lock_input_edit_first_two = (EditText) view.findViewById(R.id.lock_input_edit_first_two);
            lock_input_first_ok = (TextView) view.findViewById(R.id.lock_input_first_ok);
            lock_input_first_cancle = (TextView) view.findViewById(R.id.lock_input_first_cancle);
            lock_input_first_cancle.setOnFocusChangeListener(this);
            lock_input_first_ok.setOnFocusChangeListener(this);
            mFirstDialog.setContentView(view);
        }
        final String packageName = pkg;
        lock_input_edit_first.setText("");
        lock_input_edit_first_two.setText("");
        // Reassigned on every open so the launch uses this call's packageName.
        lock_input_first_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check and the equality check use the raw text, and only the saved
                // value is trimmed: "12 " against "12" is rejected as a mismatch, while "12 "
                // typed twice saves "12".
                if (lock_input_edit_first.getText().toString().equals("") || lock_input_edit_first.getText().toString() == null
                        || lock_input_edit_first_two.getText().toString().equals("") || lock_input_edit_first_two.getText().toString() == null) {
                    Util.showToast(mContext, mContext.getResources().getString(R.string.txt_input_lock_psw));
                } else {
                    if (!lock_input_edit_first.getText().toString().equals(lock_input_edit_first_two.getText().toString())) {
                        Util.showToast(mContext, mContext.getResources().getString(R.string.txt_pass_not_right));
                    } else {
                        final String password = lock_input_edit_first.getText().toString().trim();
                        // The flag is written before the password, and after this showDialog
                        // always routes to the unlock dialog.
                        SharedPrefsUtil.putValue(mContext, false);
                        SharedPrefsUtil.setLockAppOncePsw(mContext, password);
                        mFirstDialog.dismiss();
                        if (APPConstants.OPEN_UNLOCKED_APP) {
                            // With a missing appSoftInfo the package launched here is the empty
                            // string.
                            SelnoliaAppTool.openApp(mContext, new SelnoliaStartAppInfo(packageName));
                        } else {
                            mContext.getHandler().sendEmptyMessage(APPConstants.OPEN_LOCK_VIEW);
                        }
                    }
                }
            }
        });
        lock_input_first_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, unlike cancel, does not run the OnCancelListener, so recoverState is
                // not called from this button.
                mFirstDialog.dismiss();
            }
        });
        mFirstDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog directly; returning false lets the event continue
                // through default dialog handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            dialog.dismiss();
                            break;
                    }
                }
                return false;
            }
        });
        mFirstDialog.show();
        // Focus goes to the first password field after show.
        lock_input_edit_first.requestFocus();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Copies focus into the selected state so focused buttons can be styled through their
        // selected state.
        v.setSelected(hasFocus);
    }
}
