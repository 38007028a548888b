// A small stand-in for xUtils 2's HttpException, written for this project from its caller
// (ImageRecoverActivity.startUploadImageFile).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
