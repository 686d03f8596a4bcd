package com.selnolia.data;

import android.content.Context;

import com.selnolia.custom.down.SelnoliaDownApkInfo;
import com.selnolia.custom.net.SelnoliaNetDataTool;
import com.selnolia.util.CoverExtendAppsTool;
import com.selnolia.util.FileManagerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DownApkTool {
	private static Context mContext = null;
	public static int DOWNSOFTFLAG = 0;
	public static final String MAIN_DATA_URL = "http://api.vendor.example/api.php?m=Selnolia&a=getSelnolia&pn=";
	public static final String SOFT_INFO_URL = "http://api.vendor.example/api.php?m=Apk&a=getApk&id=";
	public static final String APK_DOWN_RECORD = "http://api.vendor.example/api.php?m=Apk&a=updateApk&mid=";
	public static final String MARKET_URL="http://api.vendor.example/";
	public DownApkTool(CoverExtendAppsTool coverExtendAppsTool,Context context) {
		mContext = context;
	}

	public static SelnoliaDownApkInfo getMarketObject(Context context, String url, CoverExtendAppsTool coverExtendAppsTool) {
		if (url == null || url.equals("")) {
			return null;
		}
		int pFlag = DOWNSOFTFLAG;
		SelnoliaDownApkInfo marketSoftInfo=null;
		try {
			String urlString = SelnoliaNetDataTool.getURLContentByHttpGet(url, 40 * 1000, 40 * 1000);
			if (urlString != null && !urlString.equals("")) {
				JSONObject json = new JSONObject(urlString);
				int status = json.getInt("status");
				if (status != 1) {
					throw new JSONException("status " + status);
				}
				JSONObject js_child = json.getJSONObject("data");
				marketSoftInfo = new SelnoliaDownApkInfo();
				String id = js_child.getString("id");
				marketSoftInfo.setId(id);

				String name = js_child.getString("name");
				marketSoftInfo.setName(name);

				String version = js_child.getString("version");
				marketSoftInfo.setVersion(version);

				String code = js_child.getString("code");
				marketSoftInfo.setCode(code);

				String pName = js_child.getString("package");
				marketSoftInfo.setpName(pName);

				String iconUrl = js_child.getString("icon");
				marketSoftInfo.setIconUrl(iconUrl);
				downBitmap(context, marketSoftInfo.getIconUrl(), marketSoftInfo.getpName());

				String size = js_child.getString("size");
				marketSoftInfo.setSize(size);

				String remark = js_child.getString("remark");
				marketSoftInfo.setTag(remark);

				String download = js_child.getString("download");
				marketSoftInfo.setApkurl(download);
			}
		} catch (Exception e) {
			marketSoftInfo = null;
		}
		// only report if no newer download request started meanwhile (null: the dialog shows its failure view)
		if (pFlag == DOWNSOFTFLAG) {
			coverExtendAppsTool.getHandler().sendMessage(coverExtendAppsTool.getHandler().obtainMessage(11, marketSoftInfo));
		}
		return marketSoftInfo;
	}
	private static void downBitmap(Context context, String picUri, String name) {
		try {
			FileManagerUtil.loadBitmap(picUri, context, false, 23520, DataParse.DATA_PIC_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
