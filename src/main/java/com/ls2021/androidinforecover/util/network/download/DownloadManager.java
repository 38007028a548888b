/*
 * Downloads URLs one after another on a single background thread into the cache folder "download".
 * It reports progress, success and failure on the main thread through the callback that was
 * current when each URL was added.
 */
package com.ls2021.androidinforecover.util.network.download;

import android.os.Handler;
import android.os.Looper;

import com.ls2021.androidinforecover.ZZApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载管理：下载到应用缓存目录的 download 文件夹
 */
public class DownloadManager {
	private static DownloadManager instance;
	/**
	 * A single thread fetches queued URLs strictly in order, one at a time.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DownLoadCallback downLoadCallback = new DownLoadCallback();

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void setDownLoadCallback(DownLoadCallback callback) {
		downLoadCallback = callback;
	}

	public void addHandler(final String url) {
		// Captured now, so replacing the callback later affects only downloads added after that.
		final DownLoadCallback callback = downLoadCallback;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("下载失败(" + conn.getResponseCode() + ")");
					}
					// Is -1 when the server sends no length, so onLoading's totalSize can be -1.
					final int total = conn.getContentLength();
					File dir = new File(ZZApplication.getInstance().getCacheDir(), "download");
					dir.mkdirs();
					// The name is the text after the last slash, including any query string. A URL
					// ending in '/' gives an empty name, which falls back to the current time in
					// milliseconds. An existing file with that name is overwritten.
					String name = url.substring(url.lastIndexOf('/') + 1);
					final File file = new File(dir, name.isEmpty() ? String.valueOf(System.currentTimeMillis()) : name);
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						int n, written = 0;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							written += n;
							final int bytesWritten = written;
							// One post per buffer read, so a large file queues many progress
							// callbacks on the main thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.onLoading(url, bytesWritten, total);
								}
							});
						}
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(url, file.getAbsolutePath());
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// An exception with no message falls back to the generic failure text.
							callback.onFailure(url, e.getMessage() == null ? "下载失败" : e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}
