package com.selnolia.view.constants;

/**
 * 常量
 */
public class APPConstants {
	public static final String SELNOLIA_CHINA_WEATHER = "com.selnolia.weather.china";
	public static final String SELNOLIA_WEATHER = "com.selnolia.weather";
	public static final String SELNOLIA_FILES = "com.selnolia.fileexplorer";//文件管理器
	public static final String SELNOLIA_MUSIC = "com.selnolia.audioplayer";//音乐播放器

	public static final String PATH_URL = "http://api.vendor.example/";//获取接口
	public static final String PATH_URL_DATA = "api.php?m=Zidoo&a=getZidoo&pn=";
	public static final String BROWSER = "com.android.browser";//浏览器
	public static final String BROWSER_CHROME = "com.android.chrome";//浏览器
	public static final String SETTINGS = "com.android.settings";//系统设置
	public static final String QUICK_SETTINGS = "com.android.quick.settings";//快速系统设置
	public static final String KaiboerText = "com.kaiboer.text";
	public static final String XBMC = "com.google.android.youtube.tv";
	/**
	 * XBMC and XBMC_1295 hold the same package name, so a match on either selects the same app.
	 */
	public static final String XBMC_1295 = "com.google.android.youtube.tv";
	public static final String XBMC_WEIDONG = "org.vidonme.xbmc";
	public static final String CLEAR = "com.cmcm.cleanmaster.tv";//专业清理大师
	public static final String APP_UPDATE = "com.selnolia.ota.update";//更新OTA
	public static final String HDMI = "com.selnolia.rtk.hdmi";//HDMI
	/**
	 * These are message codes for a handler, so each value must stay distinct.
	 */
	public static final int START_LOAD_OVER = 0;//加载完成数据
	public static final int DELAYED_START = 1;
	public static final int OPEN_LOCK_VIEW = 2;//开启解锁界面
	public static final int START_BOOT_APP = 3;//启动开机启动的应用
	public static final int START_SHOW_EXTER_APPS = 4;//显示 外部隐藏的应用
	public static final int START_HIDE_EXTER_APPS = 5;//隐藏 外部隐藏的应用
	public static final int UPDATE_DATA = 6;//更新数据库数据
	public static final int DISMISS_DIALOG = 11;

	public static final String SHOUT_TYPE = "Shortcut";//桌面快捷键应用类型

	/**
	 * Currently lists only the shortcut type.
	 */
	public static final String[] APP_TYPE = new String[]{SHOUT_TYPE};
	/**
	 * 开机启动过滤列表
	 */
	public static final String[] HINT_APP = new String[]{
			"com.android.settings",
			"com.selnolia.h3.ui",
			"com.android.install.apk",
			"com.kaiboer.text",
			"com.selnolia.ziui5",
			"com.selnolia.ziui"
	};
	/**
	 * 用于替换默认已经开启的程序的数组
	 */
	public static final String[] DEFAULT_APP = new String[]{
			"com.selnolia.imageplayer",//图片查看
			"com.selnolia.shortcut.key",//快捷键
			"com.selnolia.ota.update",//更新ota
			"com.selnolia.control.center"//控制中心
	};

	public static boolean ISAPPS_LOCKS = false;
	/**
	 * Must equal the "home" tag literal that AppsGridItem passes to SelnoliaMoveViewManager, or the
	 * focus frame settings go to a different tag.
	 */
	public static String APP_TAG = "home";//Focus标识

	/**
	 * 解锁成功后是否直接打开应用
	 */
	public static boolean OPEN_UNLOCKED_APP = false;
	public static boolean RECEIVE_PUSH = true;

	public static final String hitmima = "17777777";

	/**
	 * 申明当前是否显示扩展表格
	 */
	public static boolean SHOW_EXTENDS_GRID_VIEW = false;

 	public static boolean isremover = false;

}
