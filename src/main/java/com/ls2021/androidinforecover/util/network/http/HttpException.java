/*
 * Checked exception for failed server calls, built from a status message or a wrapped cause.
 */
package com.ls2021.androidinforecover.util.network.http;

/**
 * 网络请求异常
 */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
