package com.selnolia.custom.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态: 是否联网, 有线网卡的MAC, 本机IP
 */
public class SelnoliaNetStatusTool {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * MAC of the wired interface eth0 as "aa:bb:cc:dd:ee:ff", or null when there is none.
	 */
	public static String getEthernetMac() {
		try {
			NetworkInterface eth = NetworkInterface.getByName("eth0");
			byte[] mac = eth == null ? null : eth.getHardwareAddress();
			if (mac == null || mac.length == 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * First IPv4 address of an interface that is up and not loopback, or "" when there is none.
	 */
	public static String getIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
