/*
 * Delivers the current system wallpaper to a listener and delivers it again whenever the system
 * broadcasts a wallpaper change. Construction registers the change receiver and starts a first
 * load at once. Each load runs on a new thread that reads the wallpaper, shrinks large bitmap
 * wallpapers, and posts the result to a Handler, which passes it to the listener on the thread
 * that built the tool. release() unregisters the receiver and must be called once the tool is no
 * longer used.
 */
package com.selnolia.custom.skin;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;

public class ZWallpaperTool {
	private static final int WALLPAPER = 0;
	private Context mContext = null;
	private ZWallpaperListener mSelnoliaWallpaperListener = null;
	private Handler mHandler = null;
	private BroadcastReceiver mWallpaperReceiver = null;

	public ZWallpaperTool(Context context, ZWallpaperListener zwallpaperListener) {
		mContext = context;
		mSelnoliaWallpaperListener = zwallpaperListener;
		init();
	}

	private void init() {
		// Handler() binds to the Looper of the constructing thread, so the tool must be built on a
		// thread that has one; the listener is always called there, never on the loader thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WALLPAPER:
					Drawable wallpaperDrawable = (Drawable) msg.obj;
					if (mSelnoliaWallpaperListener != null) {
						mSelnoliaWallpaperListener.wallpaper(wallpaperDrawable);
					}
					break;
				default:
					break;
				}
			}
		};

		mWallpaperReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setWallpaper();
			}
		};
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registering before the first load means a change arriving during that load still
		// triggers another one.
		mContext.registerReceiver(mWallpaperReceiver, intentFilter);

		setWallpaper();
	}

	public void release() {
		// Each instance registers its receiver exactly once, so this should be called once per
		// instance.
		mContext.unregisterReceiver(mWallpaperReceiver);
	}

	private void setWallpaper() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int width = 1920;
				int height = 1080;
				try {
					WallpaperManager wm = WallpaperManager.getInstance(mContext);
					Drawable wallpaperDrawable = wm.getDrawable();
					if (wallpaperDrawable != null) {
						// scale oversized bitmap wallpapers down to 1920x1080
						if ((wallpaperDrawable.getIntrinsicWidth() > width || wallpaperDrawable.getIntrinsicHeight() > height) && wallpaperDrawable instanceof BitmapDrawable) {
							// The options value 0 leaves the source bitmap unrecycled; the
							// thumbnail is scaled and centre-cropped to exactly 1920x1080, so a
							// 3840x2160 wallpaper becomes 1920x1080.
							Bitmap bitmap = ThumbnailUtils.extractThumbnail(((BitmapDrawable) wallpaperDrawable).getBitmap(), width, height, 0);
							wallpaperDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
						}
						// A null drawable or any exception means no message is sent and the
						// listener is not called for that load.
						mHandler.obtainMessage(WALLPAPER, wallpaperDrawable).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public interface ZWallpaperListener {
		void wallpaper(Drawable drawable);
	}

}
