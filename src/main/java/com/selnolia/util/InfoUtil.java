/*
 * Collects storage and memory figures for display, returned as one seven-slot Object array holding
 * readable sizes and used percentages. getInfo fills the flash slots 0–2 from StatFs on external
 * storage and the data directory. It fills the RAM slots 3–5 from /proc/meminfo and
 * ActivityManager, rounding each total up before the percentage is computed. The same array
 * instance is overwritten on every call. The device IP and a list of process names are exposed
 * alongside.
 */
package com.selnolia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.selnolia.custom.net.SelnoliaNetStatusTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class InfoUtil {

	private final static long oneKBytes = 1024;
	private final static long oneMBytes = 1024 * 1024;
	private final static long oneGBytes = 1024 * 1024 * 1024;

	private final static long discOffset = 1024 * 1024 * 1024;

	/**
	 * Always false here; copied into slot 6 on every getInfo call.
	 */
	private final static Boolean show_512 = false;

	private Context mContext;

	// 0-2: flash total/free/used %, 3-5: ram total/free/used %, 6: show_512
	Object[] infoValues = new Object[7];

	public InfoUtil(Context context) {
		mContext = context;
	}

	public Object[] getInfo() {
		setFlash();
		setRam();
		infoValues[6] = show_512;
		return infoValues;
	}

	private static long getEnvironmentSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCount() * stat.getBlockSize();

	}

	private void setFlash() {
		try {
			// The total comes from external storage only, while free space adds the external and
			// data-directory free space together. One GiB is added to the total, which is then
			// rounded up to 2, 4, 8, 16 or 32 GiB, and anything larger stays as is; a 6.5 GiB
			// volume becomes 7.5 GiB and is shown as 8 GiB.
			long total = getGrossDiscOutSpaceSize();
			long capacity = getAvailableOutDiscSize()  + getAvailableInnerDiscSize();

			long capacity_size = total + oneGBytes;
			infoValues[0] = "";
			infoValues[1] = 80;
			long all_size = capacity_size;
			long left_size = capacity;

			if (capacity_size <= 2 * oneGBytes) {
				all_size = 2 * oneGBytes;
			} else if (capacity_size > 2 * oneGBytes
					&& capacity_size <= 4 * oneGBytes) {
				all_size = 4 * oneGBytes;
			} else if (capacity_size > 4 * oneGBytes
					&& capacity_size <= 8 * oneGBytes) {
				all_size = 8 * oneGBytes;
			} else if (capacity_size > 8 * oneGBytes
					&& capacity_size <= 16 * oneGBytes) {
				all_size = 16 * oneGBytes;
			} else if (capacity_size > 16 * oneGBytes
					&& capacity_size <= 32 * oneGBytes) {
				all_size = 32 * oneGBytes;
			}

			infoValues[0] = getFormatedNumHaveUnit(all_size);
			infoValues[1] = getFormatedNumHaveUnit(left_size);

			// Integer arithmetic truncates the percentage; for example, 8 GiB total with 2 GiB
			// free gives 6 GiB used and 75.
			long use_size = all_size - left_size;

			infoValues[2] = (int) (((use_size / 1024) * 100) / (all_size / 1024));

		} catch (Exception e) {
			// Any exception in the size readers or in formatting sets all three slots to the
			// Integer 0 instead of strings.
			infoValues[0] = 0;
			infoValues[1] = 0;
			infoValues[2] = 0;
		}

	}

	private void setRam() {
		// MemTotal is read in kB, so it is multiplied by 1024 to get bytes, the same unit as
		// availMem from ActivityManager.
		long total_ram = getGrossRam() * 1024;
		long left_ram = getAvailableRam();

		// The bounds are exclusive, so a value already rounded to 512 MiB, 1 GiB or 2 GiB is not
		// raised again by the next check. Exact values such as 256 MiB and sizes above 2 GiB stay
		// unchanged.
		if (total_ram > 256 * oneMBytes && total_ram < 512 * oneMBytes) {
			total_ram = 512 * oneMBytes;
		}

		if (total_ram > 512 * oneMBytes && total_ram < 1 * oneGBytes) {
			total_ram = 1 * oneGBytes;
		}

		if (total_ram > 1 * oneGBytes && total_ram < 2 * oneGBytes) {
			total_ram = 2 * oneGBytes;
		}

		infoValues[3] = getFormatedNumHaveUnit(total_ram);
		infoValues[4] = getFormatedNumHaveUnit(left_ram);
		long use_ram = total_ram - left_ram;

		// Example: 2 GiB total with 512 MiB available gives 1.5 GiB used and 75; integer division
		// truncates.
		infoValues[5] = (int) (((use_ram / 1024) * 100) / (total_ram / 1024));

	}

	private long getAvailableOutDiscSize() {
		File f = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(f.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long size = availableBlocks * blockSize;
        return size;
	}

	private long getGrossDiscOutSpaceSize() {
		// Starts at 1, so a StatFs failure yields a 1-byte total instead of throwing; setFlash
		// then shows it as 2 GiB after adding 1 GiB.
		long totalsize = 1;
		try {
			File f = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(f.getPath());
	        long blockSize = stat.getBlockSize();
	        long blockCount = stat.getBlockCount();
	        totalsize = blockCount * blockSize;
		} catch (Exception e) {
		}

		return totalsize;
	}

	private long getAvailableInnerDiscSize() {
		File f = Environment.getDataDirectory();
        StatFs stat = new StatFs(f.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long size = availableBlocks * blockSize;
        return size;

	}

	private long getGrossDiscInnerSpaceSize() {
		File f = Environment.getDataDirectory();
        StatFs stat = new StatFs(f.getPath());
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        long totalsize = blockCount * blockSize;
        return totalsize;
	}

	private long getAvailableRam() {  
        ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();  
        am.getMemoryInfo(info);  
        return info.availMem;  
    } 

	// 读取 /proc/meminfo 第一行 (MemTotal)，单位 kB
	private long getGrossRam() {

		long ramsize = 0;

		String path = "/proc/meminfo";
		String content = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path), 100);
			content = br.readLine();

		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e2) {
				}
			}
		}

		// Takes the text between the colon and the first 'k', so "MemTotal:  2048000 kB" gives
		// 2048000.
		int begin = content.indexOf(':');
		int end = content.indexOf('k');

		content = content.substring(begin + 1, end).trim();

		ramsize = Integer.parseInt(content);

		return ramsize;
	}

	private String getFormatedNumHaveUnit(long num) {
		String result = "";
		// Uses the largest unit not above the value, with a leading space: 1610612736 bytes
		// becomes " 1.5G", and exactly 8 GiB becomes " 8.0G" because a float always prints a
		// decimal.
		if (num < oneKBytes) {
			result = " " + num + "Byte";
		} else if (num >= oneKBytes && num < oneMBytes) {
			float f = (float) num / oneKBytes;
			result = " " + getFormatedNum(f) + "K";
		} else if (num >= oneMBytes && num < oneGBytes) {
			float f = (float) num / oneMBytes;
			result = " " + getFormatedNum(f) + "M";
		} else if (num >= oneGBytes) {
			float f = (float) num / oneGBytes;
			result = " " + getFormatedNum(f) + "G";
		}
		return result;
	}

	private String getFormatedNum(float num) {
		float decimal_help = 100.0f;
		// Rounds to two decimals: 1.456 × 100 = 145.6, which rounds to 146 and is divided back to
		// 1.46.
		float f = (float) Math.round(num * decimal_help) / decimal_help;
		return String.valueOf(f);

	}

	public String getIpInfo() {
		return SelnoliaNetStatusTool.getIp();
	}
	
	
	public static final String[] NOT_KILL_PROCESS_PCKNAME = { "system",
			"android.process.media", "android.process.acore",
			"com.maoxian.mx5", "com.android.install.apk" };
	
}
