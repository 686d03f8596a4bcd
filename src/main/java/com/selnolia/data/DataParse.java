/*
 * Builds the catalogue of web-supplied apps, grouped by tag, and publishes it in the static maps
 * as APPSoftInfo lists. It can come from the server, a serialized cache in the app's files
 * directory, or bundled assets. The constructor names the cache after the locale language and
 * schedules startGetData two seconds later through the handler. A worker thread then runs
 * getNetData, which re-parses the server JSON only when its markers say the stored copy is stale,
 * and otherwise falls back to getLocalData. Every successful load goes through setMainData, which
 * rebuilds the maps and posts message 5 so the app center tools reload their web data.
 */
package com.selnolia.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnolia.activity.MainActivity;
import com.selnolia.bean.MainDataInfo;
import com.selnolia.bean.WebSoftInfo;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.custom.log.MyLog;
import com.selnolia.custom.net.SelnoliaNetDataTool;
import com.selnolia.custom.net.SelnoliaNetStatusTool;
import com.selnolia.util.AppCenterTool;
import com.selnolia.util.FileManagerUtil;
import com.selnolia.util.SharedPrefsUtil;
import com.selnolia.view.constants.APPConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataParse {

	public static final String DATA_PIC_PATH = "/zidooh3lxj/";
	public static final String LANGUAGE_SHARE = "language_share";
	public static final String UPDATAPUSH_SHARE = "updatapush_share";
	private static final String CHANGE_DATA_SHARE = "change_data_index_share";
	private static final int CHANGE_DATA_INDEX = 1;
	/**
	 * Reassigned by each constructor call, so every user of this static name follows the most
	 * recently built instance's language.
	 */
	public static String DATA_OBJECT = "";
	public static String HINT_DATA_OBJECT = "zidooh3en.out";
	public static HashMap<String, ArrayList<APPSoftInfo>> webtypeSoftsHash = new HashMap<String, ArrayList<APPSoftInfo>>();
	public static HashMap<String, ArrayList<APPSoftInfo>> webtypeSoftsHash_hint = new HashMap<String, ArrayList<APPSoftInfo>>();
	private String TAG = "DataParse";
	private MainActivity mContext = null;
	private int push = 0;
	private boolean isAdd = false;
	private boolean isGetData = false;
	private boolean isGetLocalData = false;
	private boolean isParseData = false;
	private AppCenterTool mAppCenterTool = null;

	public DataParse(MainActivity context) {
		super();
		mContext = context;
		String language = context.getResources().getConfiguration().locale.getLanguage();
		// For language "en" this equals HINT_DATA_OBJECT, which is why getLocalData skips the hint
		// asset in that case.
		DATA_OBJECT = "zidooh3" + language.trim() + ".out";
		webtypeSoftsHash.clear();
		webtypeSoftsHash_hint.clear();
		Log.v("dev", "DataParse------------------------");
		isGetLocalData = false;
		// The handler field is initialised before this constructor body runs, so it already exists
		// here; message 0 later calls startGetData on the handler's thread.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	public void setAppCenterTool(AppCenterTool appCenterTool) {
		this.mAppCenterTool = appCenterTool;
	}

	public void startGetData() {
		// isGetData blocks any fetch after server data was accepted, and isParseData blocks a
		// second fetch while one is running.
		if (!isGetData && !isParseData) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					isParseData = true;
					if (!SelnoliaNetStatusTool.isNetworkConnected(mContext)) {
						getLocalData();
						isParseData = false;
						return;
					}
					try {
						getNetData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					isParseData = false;
				}
			}).start();
		}
	}

	/**
	 * Bound to the Looper of the thread that constructs DataParse, so message 5 sent from the
	 * worker thread is handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					startGetData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				// If setAppCenterTool has not been called before data arrives, this refresh is
				// skipped.
				if (mAppCenterTool != null && mAppCenterTool.mCoverExtendAppsTool != null) {
					mAppCenterTool.mCoverExtendAppsTool.initWebData();
					mAppCenterTool.mExtendsGridAppTool.initExtWebData();
				}
				break;
			default:
				break;
			}
		};
	};

	public void getNetData() {
		// This local variable, not the field, decides whether the local fallback runs at the end.
		boolean isAdd = false;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String verName = info.versionName;
			String mac = SelnoliaNetStatusTool.getEthernetMac();
			if (mac == null) {
				mac = "";
			}
			String nation = mContext.getResources().getConfiguration().locale.getLanguage();
			String url = "http://api.vendor.example/api.php?m=Selnolia&a=getSelnolia&pn=" + info.packageName + "&ver="
					+ verName + "&oemid=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8") + "&mac="
					+ mac + "&nation=" + nation;
			String result = SelnoliaNetDataTool.getURLContentByHttpGet(url, 40 * 1000, 40 * 1000);
			if (result != null && !result.trim().equals("")) {
				MainDataInfo mainDataInfo = new MainDataInfo();
				JSONObject json = new JSONObject(result);

				// A non-numeric push value throws, which skips parsing and leads to the local
				// fallback.
				int push = Integer.valueOf(json.getString("push"));
				mainDataInfo.setPush(push);

				// The defaults (-1, 0, "-1") make the first run always re-parse, because 0 is
				// below CHANGE_DATA_INDEX. Example: stored push 3, server push 3, same language,
				// index 1 means no re-parse and the cache is loaded instead; a server push of 4
				// forces a re-parse.
				int lastPush = SharedPrefsUtil.getValue(mContext, DataParse.UPDATAPUSH_SHARE, -1);
				int dataIndex =SharedPrefsUtil.getValue(mContext, CHANGE_DATA_SHARE, 0);
				String lastLanguage=SharedPrefsUtil.getValue(mContext, LANGUAGE_SHARE, "-1");
				MyLog.v("push = " + push + "  lastPush = " + lastPush);
				// reparse when the server pushed newer data, the language changed or no data was stored yet
				if (lastPush < push||!lastLanguage.equals(nation)||dataIndex<CHANGE_DATA_INDEX) {

					JSONArray array = json.getJSONArray("data");
					int count = array.length();
					for (int i = 0; i < count; i++) {
						JSONObject typeJson = array.getJSONObject(i);
						String tag = typeJson.getString("tag").trim();
						ArrayList<WebSoftInfo> softList = new ArrayList<WebSoftInfo>();
						// The tag is registered before its apps are read, so a tag without an
						// apkList still appears, with an empty list.
						mainDataInfo.getTypeSoftsHash().put(tag, softList);

						JSONArray apkList = null;
						try {
							apkList = typeJson.getJSONArray("apkList");
						} catch (Exception e) {
						}
						if (apkList != null) {
							int apkCount = apkList.length();
							for (int m = 0; m < apkCount; m++) {
								WebSoftInfo webSoftInfo = new WebSoftInfo();
								JSONObject apkJson = apkList.getJSONObject(m);

								// getString throws on any missing key, so a single incomplete app
								// entry aborts the whole parse. Nothing is saved and the local
								// fallback is used.
								webSoftInfo.setSoftID(Integer.valueOf(apkJson.getString("mid")));
								webSoftInfo.setFocus_icon(apkJson.getString("focus_icon"));
								webSoftInfo.setSource_tag(apkJson.getString("subname"));

								String source = apkJson.getString("source");
								source = source.trim();
								// Source mapping: app_market 0, google_play 1, subset 2, web 3.
								// Any other value leaves the source unset.
								if (source.equals("app_market")) {
									webSoftInfo.setSource(0);
								} else if (source.equals("google_play")) {
									webSoftInfo.setSource(1);
								} else if (source.equals("subset")) {
									webSoftInfo.setSource(2);
								} else if (source.equals("web")) {
									webSoftInfo.setSource(3);
								}

								webSoftInfo.setpName(apkJson.getString("package").trim());
								// Icons are downloaded synchronously while parsing; a failed
								// download is logged and does not stop parsing.
								downBitmap(webSoftInfo.getFocus_icon(), webSoftInfo.getpName());
								webSoftInfo.setAction(apkJson.getString("action").trim());
								webSoftInfo.setName(apkJson.getString("apk_name").trim());
								webSoftInfo.setActivity(apkJson.getString("activity"));

								String mode = apkJson.getString("mode");
								mode = mode.trim();
								int openType = -1;
								// Mode mapping to openType: package 0, action 1, package_action 2,
								// package_activity 3, action_brocast 4, anything else -1.
								if (mode.equals("package")) {
									openType = 0;

								} else if (mode.equals("action")) {
									openType = 1;

								} else if (mode.equals("action_brocast")) {
									openType = 4;

								} else if (mode.equals("package_action")) {
									openType = 2;

								} else if (mode.equals("package_activity")) {
									openType = 3;

								}
								webSoftInfo.setOpenType(openType);

								String param = apkJson.getString("param");
								param = param.trim();

								softList.add(webSoftInfo);
							}
						}
					}
					// The cache is written and the data published before the preference markers
					// are stored. A failure earlier leaves the old markers, so the next run
					// re-parses.
					setLocalObject(mContext, mainDataInfo, DATA_OBJECT);
					setMainData(mainDataInfo);
					isAdd = true;
					SharedPrefsUtil.putValue(mContext, UPDATAPUSH_SHARE, mainDataInfo.getPush());
					SharedPrefsUtil.putValue(mContext, CHANGE_DATA_SHARE, CHANGE_DATA_INDEX);
					SharedPrefsUtil.putValue(mContext, LANGUAGE_SHARE, nation);
					MyLog.v("get data successfull .... ");
				}
				// Set whenever a non-empty response gets this far, even when no re-parse was
				// needed, so later startGetData calls do nothing.
				isGetData = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.v("error = " + e.getMessage());
		}
		if (!isAdd) {
			getLocalData();
		}
	}

	private void downBitmap(String picUri, String name) {
		try {
			FileManagerUtil.loadBitmap(picUri, mContext, false, 23520, DATA_PIC_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getLocalData() {
		// Runs its lookup at most once per instance. The chain is the cached file, then the asset
		// with the same name, then the hint asset.
		if (!isGetLocalData) {
			isGetLocalData = true;
			MainDataInfo storedData = getLocalObject(mContext, DATA_OBJECT);
			if (storedData != null) {
				setMainData(storedData);
			} else {
				MainDataInfo assetData = getAssetsData(mContext, DATA_OBJECT);
				if (assetData != null) {
					setMainData(assetData);
				} else {
					if (!DATA_OBJECT.equals(HINT_DATA_OBJECT)) {
						MainDataInfo defaultData = getAssetsData(mContext, HINT_DATA_OBJECT);
						if (defaultData != null) {
							setMainData(defaultData);
						} else {
							Log.e(TAG, "dev  getLocalData   null !!!");
						}
					}
				}
			}
		}
	}

	public static void setLocalObject(Context context, MainDataInfo mainDataInfo, String name) {
		// Overwrites any previous cache with Java serialization of the whole object; an
		// IOException is logged and leaves no usable cache.
		File file = new File(context.getFilesDir().getAbsolutePath() + "/" + name);
		try (FileOutputStream out = new FileOutputStream(file);
				ObjectOutputStream oout = new ObjectOutputStream(out)) {
			oout.writeObject(mainDataInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static MainDataInfo getLocalObject(Context context, String name) {
		File file = new File(context.getFilesDir().getAbsolutePath() + "/" + name);
		MainDataInfo mainDataInfo = null;
		// Returns null both when the file is absent and when it cannot be read or cast back to
		// MainDataInfo.
		if (!file.exists()) {
			return mainDataInfo;
		}
		try (FileInputStream in = new FileInputStream(file);
				ObjectInputStream oin = new ObjectInputStream(in)) {
			mainDataInfo = (MainDataInfo) oin.readObject();
		} catch (Exception e) {
			mainDataInfo = null;
			e.printStackTrace();
		}
		return mainDataInfo;
	}

	private void setMainData(MainDataInfo data) {
		if (data != null) {
			// Both maps are cleared and the hint map is rebuilt. When they are the same object
			// after an earlier aliasing, both clears act on that one map.
			webtypeSoftsHash.clear();
			webtypeSoftsHash_hint.clear();
			HashMap<String, ArrayList<WebSoftInfo>> typeSoftsHash = data.getTypeSoftsHash();
			Iterator<Map.Entry<String, ArrayList<WebSoftInfo>>> iter = typeSoftsHash.entrySet().iterator();
			ArrayList<WebSoftInfo> webSoftInfo_list = null;
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<WebSoftInfo>> entry = iter.next();
				String key = entry.getKey();
				webSoftInfo_list = entry.getValue();
				int size = webSoftInfo_list.size();
				ArrayList<APPSoftInfo> aPPSoftInfo_list = new ArrayList<APPSoftInfo>();

				for (int j = 0; j < size; j++) {
					APPSoftInfo aPPSoftInfo = new APPSoftInfo();
					aPPSoftInfo.setTag(webSoftInfo_list.get(j));
					aPPSoftInfo.setType(key);
					aPPSoftInfo.setPackageName(webSoftInfo_list.get(j).getpName());
					aPPSoftInfo.setLabelName(webSoftInfo_list.get(j).getName());
					// Each entry keeps its WebSoftInfo as tag and its group key as type, and is
					// marked as web data.
					aPPSoftInfo.setWebData(true);
					aPPSoftInfo_list.add(aPPSoftInfo);

				}
				webtypeSoftsHash_hint.put(key, aPPSoftInfo_list);
			}
			if (APPConstants.RECEIVE_PUSH) {
				// This makes both statics the same map; with RECEIVE_PUSH off, webtypeSoftsHash
				// stays empty after the clear above.
				webtypeSoftsHash = webtypeSoftsHash_hint;
			}
			handler.sendEmptyMessage(5);
		}
	}

	public static MainDataInfo getAssetsData(Context mContext, String fileName) {
		// Returns null if the asset is missing or its content cannot be deserialised as
		// MainDataInfo.
		MainDataInfo assetData;
		try (InputStream in = mContext.getAssets().open(fileName);
				ObjectInputStream oin = new ObjectInputStream(in)) {
			assetData = (MainDataInfo) oin.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			assetData = null;
		}
		return assetData;
	}
}
