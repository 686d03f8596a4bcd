package com.selnolia.custom.file;

import android.os.Environment;

/**
 * 存储路径
 */
public class SelnoliaFileTool {

	/**
	 * The device's shared storage (the "flash") path.
	 */
	public static String getFlashPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
