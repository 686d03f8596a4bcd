/*
 * Plain data holder for one downloadable app's market entry. Every field is set and read through
 * its own getter and setter with no checks, so any value, including null, passes through
 * unchanged.
 */
package com.selnolia.custom.down;

/**
 * 一个可下载应用的信息 (来自应用市场接口)
 */
public class SelnoliaDownApkInfo {
	private String id;
	private String name;
	private String version;
	/** 版本号 (versionCode) */
	private String code;
	/**
	 * The download manager reads this through getpName to look up the installed package and,
	 * joined with code, to name the apk file.
	 */
	private String pName;
	private String iconUrl;
	private String size;
	/** 软件简介 */
	private Object tag;
	/**
	 * The download manager opens this URL to fetch the apk. It also parses code as a number to
	 * compare against the installed version.
	 */
	private String apkurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
