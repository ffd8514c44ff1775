/*
 * Fetches text over HTTP and starts the recommend fetch on ParallelTask's single worker thread.
 * fetchRecommend hands this object and a Handler to RecommendFetchTask, and sendMessage posts
 * results back through that Handler. getGson borrows ObjectFactory's shared Gson on first use.
 */
package com.velrito.mini.util;

import android.os.Handler;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.RecommendFetchTask;

public class TorchTask {
	private ParallelTask parallelTask = ParallelTask.getInstance();
	private Gson gson;
	
	public Gson getGson() {
		if(gson == null)
			gson = ObjectFactory.getInstance().getGson();	
		
		return gson;
	}

	public TorchTask() {
	}

	public static String fetchContent(String url) throws IOException {
		return readUrl(url);

	}

	private static String readUrl(String urlString) throws IOException {
		HttpURLConnection conn = null;

		byte[] buffers = new byte[500];
		int ch;
		String result;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in;

		// A malformed URL is logged and returns null, while other IOExceptions reach the caller;
		// finally disconnects in every case.
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// Connecting gives up after 4000 ms; the body is read in 500-byte chunks.
			conn.setConnectTimeout(4000);
			in = new BufferedInputStream(conn.getInputStream());
			while ((ch = in.read(buffers, 0, buffers.length)) != -1) {
				bytes.write(buffers, 0, ch);
			}

			// Decoded once, so a character split across two reads stays whole.
			result = bytes.toString("utf8");
			L.e("TorchTask", result);
			return result;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}

	public static void sendMessage(Handler handler, int what, Object obj) {
		// The message is handled on the Handler's own thread.
		handler.obtainMessage(what, obj).sendToTarget();
	}

	public void fetchRecommend(final Handler handler) {
		parallelTask.commitTaskNoResponse(new RecommendFetchTask(this, handler));

	}

}
