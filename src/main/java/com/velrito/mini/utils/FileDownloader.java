/*
 * Downloads a URL into a named file in the wallpaper directory, using a shared pool of two
 * threads, so at most two downloads run at once and the rest wait. Progress and failure are sent
 * as messages to the caller's handler, and that handler's looper decides where they are handled.
 * The returned Future lets the caller track the task.
 */
package com.velrito.mini.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 下载文件到壁纸目录. The handler gets what 1 with the total size, what 2 with the bytes written
 * so far, what 3 on failure.
 */
public class FileDownloader {

	private static FileDownloader sInstance;

	private final Context mContext;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	private FileDownloader(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized FileDownloader getInstance(Context context) {
		// Recreated when called with a different application context, so the stored context always
		// matches the most recent caller's app.
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new FileDownloader(context);
		}
		return sInstance;
	}

	public Future<?> download(final Handler handler, final String url, final String name) {
		return EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				File file = new File(FileUtils.getWallpaperDir(mContext), name);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP " + conn.getResponseCode());
						}
						// obj is the Content-Length, which is -1 when the server sends none.
						handler.obtainMessage(1, conn.getContentLength()).sendToTarget();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							int size = 0;
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
								size += n;
								// Sent after every read; for example, a 20000-byte file read in
								// full buffers reports 8192, then 16384, then 20000.
								handler.obtainMessage(2, size).sendToTarget();
							}
						} finally {
							out.close();
							in.close();
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					// A bad status or a broken stream deletes the partial file before failure is
					// reported.
					file.delete();
					handler.obtainMessage(3).sendToTarget();
				}
			}
		});
	}
}
