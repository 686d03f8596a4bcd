package com.selnolia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return file.exists();
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return tmp.renameTo(file);
		} catch (Exception e) {
			tmp.delete();
			return file.exists();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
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
