/*
 * File helpers: one returns the wallpaper directory in the app's private files area, the other
 * reads a whole asset as UTF-8 text.
 */
package com.velrito.mini.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * 壁纸目录, 不存在时创建
	 */
	public static File getWallpaperDir(Context context) {
		File dir = new File(context.getFilesDir(), "wallpaper");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String readAssets(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The whole asset is held in memory before decoding, so this method suits small text
			// files.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
