/*
 * Callback for a request's outcome: returned data with its url, or a failure string.
 */
package com.ls2021.androidinforecover.util.network;

/**
 * 返回数据监听
 * 
 */
public interface OnDataListener {
	void onSuccess(String url, Object returnData);

	void onFailure(String result);
}
