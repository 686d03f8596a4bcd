package com.selnolia.custom.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求
 */
public class SelnoliaNetDataTool {

	/**
	 * The body (UTF-8) of a GET on url, or null when the request fails or the answer is not 200.
	 */
	public static String getURLContentByHttpGet(String url, int connectTimeout, int readTimeout) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			return copyURLContent(url, connectTimeout, readTimeout, out) ? out.toString("UTF-8") : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the body of a GET on url to out. Returns false, writing nothing, when the answer is not
	 * 200.
	 */
	public static boolean copyURLContent(String url, int connectTimeout, int readTimeout, OutputStream out)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return true;
		} finally {
			conn.disconnect();
		}
	}
}
