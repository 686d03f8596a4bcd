/*
 * Fetches one app's download details from a market URL and reports them to CoverExtendAppsTool's
 * handler as message 11. The static DOWNSOFTFLAG serves as a request generation: getMarketObject
 * records it at the start and reports only if it is unchanged at the end. A stale call still
 * returns its result. The app icon is saved to the same picture directory that DataParse uses.
 */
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
			// A null or empty URL returns null at once and sends no message.
			return null;
		}
		// Taken before the network call, which can block for up to 40 seconds per timeout, so a
		// changed value afterwards marks this result as stale.
		int requestFlag = DOWNSOFTFLAG;
		SelnoliaDownApkInfo marketSoftInfo=null;
		try {
			String urlString = SelnoliaNetDataTool.getURLContentByHttpGet(url, 40 * 1000, 40 * 1000);
			if (urlString != null && !urlString.equals("")) {
				JSONObject json = new JSONObject(urlString);
				int status = json.getInt("status");
				if (status != 1) {
					// Any status other than 1 is turned into an exception, so it reaches the catch
					// below and yields null.
					throw new JSONException("status " + status);
				}
				JSONObject data = json.getJSONObject("data");
				marketSoftInfo = new SelnoliaDownApkInfo();
				marketSoftInfo.setId(data.getString("id"));
				marketSoftInfo.setName(data.getString("name"));
				marketSoftInfo.setVersion(data.getString("version"));
				marketSoftInfo.setCode(data.getString("code"));
				marketSoftInfo.setpName(data.getString("package"));
				marketSoftInfo.setIconUrl(data.getString("icon"));
				// The icon is downloaded before the remaining fields are read; a missing later key
				// still discards the whole result.
				downBitmap(context, marketSoftInfo.getIconUrl(), marketSoftInfo.getpName());
				marketSoftInfo.setSize(data.getString("size"));
				marketSoftInfo.setTag(data.getString("remark"));
				marketSoftInfo.setApkurl(data.getString("download"));
			}
		} catch (Exception e) {
			// Any failure, including a missing key or malformed JSON, yields null, which is still
			// reported when the request is current.
			marketSoftInfo = null;
		}
		// only report if no newer download request started meanwhile (null: the dialog shows its failure view)
		if (requestFlag == DOWNSOFTFLAG) {
			coverExtendAppsTool.getHandler().sendMessage(coverExtendAppsTool.getHandler().obtainMessage(11, marketSoftInfo));
		}
		return marketSoftInfo;
	}
	private static void downBitmap(Context context, String picUri, String name) {
		try {
			// Download failures are only logged, so a missing icon never affects the returned
			// info.
			FileManagerUtil.loadBitmap(picUri, context, false, 23520, DataParse.DATA_PIC_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
