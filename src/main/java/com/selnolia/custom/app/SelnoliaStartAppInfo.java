/*
 * Holds the package name of an app to start; it is set once by the constructor and only read after
 * that.
 */
package com.selnolia.custom.app;

/**
 * 要启动的应用
 */
public class SelnoliaStartAppInfo {
	private String mPackageName;

	public SelnoliaStartAppInfo(String packageName) {
		mPackageName = packageName;
	}

	public String getPackageName() {
		return mPackageName;
	}
}
