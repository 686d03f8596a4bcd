/*
 * Shows a device information dialog built around a view supplied by the caller. The constructor
 * loads a hardware info array, switches the window to immersive full screen, finds the text fields
 * in that view and fills each one through setText. setText joins a localized label, a tab
 * separator and a value taken from Build, the network tool, the info array or a system property.
 * show() makes the view the window content and rewrites the IP line from the current connection
 * just before displaying, and setIp does the same rewrite later on. The update button opens the
 * updater when clicked.
 */
package com.selnolia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selnolia.activity.MainActivity;
import com.selnolia.custom.down.SelnoliaDownApkInfo;
import com.selnolia.custom.net.SelnoliaNetStatusTool;
import com.selnolia.util.InfoUtil;
import com.selnolia.util.OpenApkTool;
import com.selnolia.ziui5.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {
    private final String TAG = "AboutDialog";
    private Context mContext = null;
    private View mView = null;
    InfoUtil mInfoUtil = null;
    /**
     * Two tab characters placed between each label and its value.
     */
    String spString = "\t\t";
    /**
     * Filled once in the constructor from InfoUtil.getInfo(); setText reads index 3 as the RAM
     * text and index 0 as the flash text, casting both to String.
     */
    private Object[] mObject;
    private TextView btn_about_updata;
    private TextView txt_about_model;
    private TextView txt_about_wired;
    private TextView txt_about_ram;
    private TextView txt_about_flash;
    private TextView txt_about_softer_ware;
    private TextView txt_about_abdroid_ware;
    private TextView txt_about_website;
    private TextView txt_about_ip;

    public AboutDialog(Context context, int theme, View view) {
        super(context, theme);
        mView = view;
        mContext = context;
        mInfoUtil = new InfoUtil(mContext);
        // The info array has to be loaded before initView runs, because initView fills the RAM and
        // flash lines from it.
        mObject = mInfoUtil.getInfo();
        // 全屏沉浸模式，隐藏导航栏和状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Fields are looked up on mView itself rather than on the window, since the view only
        // becomes the window content in show().
        initView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        Window window = getWindow();
        // The content view is set on every show, so the same view object is reused each time the
        // dialog opens.
        window.setContentView(mView);
        window.getAttributes();
        // Rechecked on each show so the IP line matches the connection at display time; when
        // offline only the label and separator are shown.
        boolean isconnect = SelnoliaNetStatusTool.isNetworkConnected(mContext);
        if (isconnect) {
            txt_about_ip.setText("IP    :" + spString + SelnoliaNetStatusTool
                    .getIp());
        } else {
            txt_about_ip.setText("IP    :" + spString);
        }

        super.show();
    }


    /**
     * 隐藏对话框
     */
    public void dismissDialog() {
        dismiss();
    }

    private void initView() {
        btn_about_updata = (TextView) mView.findViewById(R.id.btn_about_updata);
        txt_about_model = (TextView) mView.findViewById(R.id.txt_about_model);
        txt_about_wired = (TextView) mView.findViewById(R.id.txt_about_wired);
        txt_about_ram = (TextView) mView.findViewById(R.id.txt_about_ram);
        txt_about_flash = (TextView) mView.findViewById(R.id.txt_about_flash);
        txt_about_softer_ware = (TextView) mView.findViewById(R.id.txt_about_softer_ware);
        txt_about_abdroid_ware = (TextView) mView.findViewById(R.id.txt_about_abdroid_ware);
        txt_about_website = (TextView) mView.findViewById(R.id.txt_about_website);
        txt_about_ip = (TextView) mView.findViewById(R.id.txt_about_ip);

        // No case in setText matches the update button id, so this call leaves the button's text
        // as laid out.
        setText(R.id.btn_about_updata);
        setText(R.id.txt_about_model);
        setText(R.id.txt_about_wired);
        setText(R.id.txt_about_ram);
        setText(R.id.txt_about_flash);
        setText(R.id.txt_about_softer_ware);
        setText(R.id.txt_about_abdroid_ware);
        // The website line is filled only when MainActivity.ISDISPLAYZIDOO is true; otherwise it
        // keeps the text from the layout.
        if (MainActivity.ISDISPLAYZIDOO) {
            setText(R.id.txt_about_website);
        }
        setText(R.id.txt_about_ip);

        btn_about_updata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenApkTool.openUpdateApk(mContext);
            }
        });
        // Copies focus into the selected state, so selected-state drawables on the button follow
        // focus.
        btn_about_updata.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                btn_about_updata.setSelected(hasFocus);
            }
        });
    }

    /**
     * Fills one line by id as label, then spString, then value. Any exception, for example an info
     * array shorter than four entries, is printed and leaves only that line unchanged, because
     * initView calls this once per id.
     */
    private void setText(int id) {
        try {
            switch (id) {
                case R.id.txt_about_model:
                    txt_about_model.setText(mContext.getResources().getString(R.string
                            .txt_about_mode_key) + spString + Build.MODEL);
                    break;
                case R.id.txt_about_wired:
                    txt_about_wired.setText(mContext.getResources().getString(R.string
                            .txt_about_exter_key) + spString + SelnoliaNetStatusTool.getEthernetMac());
                    break;
                case R.id.txt_about_ip:
                    txt_about_ip.setText("IP    :" + spString + SelnoliaNetStatusTool
                            .getIp());
                    break;
                case R.id.txt_about_ram:
                    txt_about_ram.setText(mContext.getResources().getString(R.string
                            .txt_about_ram_key) + spString + (String) mObject[3]);
                    break;
                case R.id.txt_about_flash:
                    txt_about_flash.setText(mContext.getResources().getString(R.string
                            .txt_about_flash_key) + spString + (String) mObject[0]);
                    break;
                case R.id.txt_about_softer_ware:
                    txt_about_softer_ware.setText(mContext.getResources().getString(R.string
                            .txt_about_version_key) + spString + getSoftVersion());
                    break;
                case R.id.txt_about_abdroid_ware:
                    txt_about_abdroid_ware.setText(mContext.getResources().getString(R.string
                            .txt_about_android_version_key) + spString + getAndroidVersion());
                    break;
                case R.id.txt_about_website:
                    txt_about_website.setText(mContext.getResources().getString(R.string
                            .txt_about_website_key) + spString + "www.vendor.example");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same IP formatting as show() and can refresh the line while the dialog stays open;
     * false gives the label without an address.
     */
    public void setIp(boolean isconnect) {
        if (isconnect) {
            txt_about_ip.setText("IP    :" + spString + SelnoliaNetStatusTool
                    .getIp());
        } else {
            txt_about_ip.setText("IP    :" + spString);
        }
    }

    public void show(SelnoliaDownApkInfo selnoliaDownApkInfo) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * 获取固件版本号
     *
     * @return 系统属性 ro.product.firmware 的值
     */
    public String getSoftVersion() {
        // Stays an empty string if starting the process or reading its output throws.
        String ret = "";
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.product.firmware");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process
                    .getInputStream()));
            // Only the first output line is used; if getprop prints nothing, readLine returns null
            // and that null is returned.
            ret = reader.readLine();
            reader.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @return 获取android系统版本号
     */
    public String getAndroidVersion() {
        String ret = "";
        try {
            ret = android.os.Build.VERSION.RELEASE;
            // Only 4.4 releases get a prefix: "4.4.2" becomes "KitKat 4.4.2", while "5.1" is
            // returned unchanged.
            if (ret.startsWith("4.4")) {
                ret = "KitKat " + ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
