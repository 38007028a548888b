// A small stand-in for xUtils 2's HttpRequest (only its method enum), written for this project
// from its caller (ImageRecoverActivity.startUploadImageFile).
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
