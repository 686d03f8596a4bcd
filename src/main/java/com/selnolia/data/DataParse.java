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
	private boolean isPraseData = false;
	private AppCenterTool mAppCenterTool = null;

	public DataParse(MainActivity context) {
		super();
		mContext = context;
		String lauguage = context.getResources().getConfiguration().locale.getLanguage();
		DATA_OBJECT = "zidooh3" + lauguage.trim() + ".out";
		webtypeSoftsHash.clear();
		webtypeSoftsHash_hint.clear();
		Log.v("dev", "DataParse------------------------");
		isGetLocalData = false;
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	public void setAppCenterTool(AppCenterTool appCenterTool) {
		this.mAppCenterTool = appCenterTool;
	}

	public void startGetData() {
		if (!isGetData && !isPraseData) {
			Thread ct = new Thread(new Runnable() {
				@Override
				public void run() {
					isPraseData = true;
					if (!SelnoliaNetStatusTool.isNetworkConnected(mContext)) {
						getLocalData();
						isPraseData = false;
						return;
					}
					try {
						getNetData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					isPraseData = false;
				}
			});
			ct.start();
		}
	}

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
				JSONObject js = new JSONObject(result);

				String push_str = js.getString("push");
				int push = Integer.valueOf(push_str);
				mainDataInfo.setPush(push);

				int push_last = SharedPrefsUtil.getValue(mContext, DataParse.UPDATAPUSH_SHARE, -1);
				int data_index =SharedPrefsUtil.getValue(mContext, CHANGE_DATA_SHARE, 0);
				String languageLast=SharedPrefsUtil.getValue(mContext, LANGUAGE_SHARE, "-1");
				MyLog.v("push = " + push + "  push_last = " + push_last);
				// reparse when the server pushed newer data, the language changed or no data was stored yet
				if (push_last < push||!languageLast.equals(nation)||data_index<CHANGE_DATA_INDEX) {

					JSONArray array = js.getJSONArray("data");
					int count = array.length();
					for (int i = 0; i < count; i++) {
						JSONObject js_c = array.getJSONObject(i);
						String tag = js_c.getString("tag");
						tag = tag.trim();
						ArrayList<WebSoftInfo> video_list = new ArrayList<WebSoftInfo>();
						mainDataInfo.getTypeSoftsHash().put(tag, video_list);

						JSONArray array_c = null;
						try {
							array_c = js_c.getJSONArray("apkList");
						} catch (Exception e) {
						}
						if (array_c != null) {
							int leng_c = array_c.length();
							for (int m = 0; m < leng_c; m++) {
								WebSoftInfo boWebSoftInfo = new WebSoftInfo();
								JSONObject js_left = array_c.getJSONObject(m);

								String softID = js_left.getString("mid");
								boWebSoftInfo.setSoftID(Integer.valueOf(softID));

								String focus_icon = js_left.getString("focus_icon");
								boWebSoftInfo.setFocus_icon(focus_icon);

								String sourceTag = js_left.getString("subname");
								boWebSoftInfo.setSource_tag(sourceTag);

								String source = js_left.getString("source");
								source = source.trim();
								if (source.equals("app_market")) {
									boWebSoftInfo.setSource(0);
								} else if (source.equals("google_play")) {
									boWebSoftInfo.setSource(1);
								} else if (source.equals("subset")) {
									boWebSoftInfo.setSource(2);
								} else if (source.equals("web")) {
									boWebSoftInfo.setSource(3);
								}

								String pName = js_left.getString("package");
								pName = pName.trim();
								boWebSoftInfo.setpName(pName);
								downBitmap(boWebSoftInfo.getFocus_icon(), boWebSoftInfo.getpName());

								String action = js_left.getString("action");
								action = action.trim();
								boWebSoftInfo.setAction(action);

								String name = js_left.getString("apk_name");
								name = name.trim();
								boWebSoftInfo.setName(name);

								String activity = js_left.getString("activity");
								boWebSoftInfo.setActivity(activity);

								String mode = js_left.getString("mode");
								mode = mode.trim();
								int openType = -1;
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
								boWebSoftInfo.setOpenType(openType);

								String param = js_left.getString("param");
								param = param.trim();

								video_list.add(boWebSoftInfo);
							}
						}
					}
					setLocalObject(mContext, mainDataInfo, DATA_OBJECT);
					setMainData(mainDataInfo);
					isAdd = true;
					SharedPrefsUtil.putValue(mContext, UPDATAPUSH_SHARE, mainDataInfo.getPush());
					SharedPrefsUtil.putValue(mContext, CHANGE_DATA_SHARE, CHANGE_DATA_INDEX);
					SharedPrefsUtil.putValue(mContext, LANGUAGE_SHARE, nation);
					MyLog.v("get data successfull .... ");
				}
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
		if (!isGetLocalData) {
			isGetLocalData = true;
			MainDataInfo df = getLocalObject(mContext, DATA_OBJECT);
			if (df != null) {
				setMainData(df);
			} else {
				MainDataInfo df1 = getAssetsData(mContext, DATA_OBJECT);
				if (df1 != null) {
					setMainData(df1);
				} else {
					if (!DATA_OBJECT.equals(HINT_DATA_OBJECT)) {
						MainDataInfo df2 = getAssetsData(mContext, HINT_DATA_OBJECT);
						if (df2 != null) {
							setMainData(df2);
						} else {
							Log.e(TAG, "dev  getLocalData   null !!!");
						}
					}
				}
			}
		}
	}

	public static void setLocalObject(Context context, MainDataInfo mainDataInfo, String name) {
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
		MainDataInfo newPerson = null;
		if (!file.exists()) {
			return newPerson;
		}
		try (FileInputStream in = new FileInputStream(file);
				ObjectInputStream oin = new ObjectInputStream(in)) {
			newPerson = (MainDataInfo) oin.readObject();
		} catch (Exception e) {
			newPerson = null;
			e.printStackTrace();
		}
		return newPerson;
	}

	private void setMainData(MainDataInfo data) {
		if (data != null) {
			webtypeSoftsHash.clear();
			webtypeSoftsHash_hint.clear();
			HashMap<String, ArrayList<WebSoftInfo>> mWebTypeSoftsHash = data.getTypeSoftsHash();
			Iterator<Map.Entry<String, ArrayList<WebSoftInfo>>> iter = mWebTypeSoftsHash.entrySet().iterator();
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
					aPPSoftInfo.setWebData(true);
					aPPSoftInfo_list.add(aPPSoftInfo);

				}
				webtypeSoftsHash_hint.put(key, aPPSoftInfo_list);
			}
			if (APPConstants.RECEIVE_PUSH) {
				webtypeSoftsHash = webtypeSoftsHash_hint;
			}
			handler.sendEmptyMessage(5);
		}
	}

	public static MainDataInfo getAssetsData(Context mContext, String fileName) {
		MainDataInfo df;
		try (InputStream in = mContext.getAssets().open(fileName);
				ObjectInputStream oin = new ObjectInputStream(in)) {
			df = (MainDataInfo) oin.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			df = null;
		}
		return df;
	}
}
