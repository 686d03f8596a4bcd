package com.selnolia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selnolia.custom.net.SelnoliaNetDataTool;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 网络图片的本地缓存: 图片下载到 getFilesDir() + dir 下, 文件名取自其 url
 */
public class FileManagerUtil {

	/**
	 * Downloads the image at url into the app's files under dir, unless it is there already
	 * (refresh downloads it again). A failed download leaves any earlier copy in place.
	 * Returns whether the file is there afterwards. Blocks: call it off the main thread.
	 */
	public static boolean loadBitmap(String url, Context context, boolean refresh, int timeout, String dir) {
		if (url == null || url.trim().equals("")) {
			return false;
		}
		File file = getFile(url, context, dir);
		if (file.exists() && !refresh) {
			return true;
		}
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		try {
			boolean loaded;
			try (FileOutputStream out = new FileOutputStream(tmp)) {
				loaded = SelnoliaNetDataTool.copyURLContent(url, timeout, timeout, out);
			}
			if (loaded) {
				return tmp.renameTo(file);
			}
			tmp.delete();
			return file.exists();
		} catch (Exception e) {
			tmp.delete();
			return file.exists();
		}
	}

	/**
	 * The image that loadBitmap stored for url, or null when there is none.
	 */
	public static Bitmap getBitmap(String url, Context context, String dir) {
		if (url == null) {
			return null;
		}
		File file = getFile(url, context, dir);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	private static File getFile(String url, Context context, String dir) {
		return new File(context.getFilesDir().getAbsolutePath() + dir, Integer.toHexString(url.hashCode()));
	}
}
