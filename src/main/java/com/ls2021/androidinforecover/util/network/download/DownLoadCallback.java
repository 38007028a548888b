/*
 * No-op download listener; subclasses override only the events they need.
 */
package com.ls2021.androidinforecover.util.network.download;

/**
 * 下载回调，均在主线程执行
 */
public class DownLoadCallback {
	public void onLoading(String url, int bytesWritten, int totalSize) {
	}

	public void onSuccess(String url, String filePath) {
	}

	public void onFailure(String url, String msg) {
	}
}
