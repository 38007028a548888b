/*
 * Callbacks keyed by an int what code: doInBackground turns a url into an object, onFailure gets a
 * state and object.
 */
package com.ls2021.androidinforecover.util.network.async;

import com.ls2021.androidinforecover.util.network.http.HttpException;

public interface OnDataListener {
	Object doInBackground(int what, String url) throws HttpException;

	void onSuccess(int what, Object object) throws HttpException;

	void onFailure(int what, int state, Object object);
}
