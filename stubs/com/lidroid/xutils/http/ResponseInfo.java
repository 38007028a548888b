// A small stand-in for xUtils 2's ResponseInfo, written for this project from its caller
// (ImageRecoverActivity.startUploadImageFile reads result).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
