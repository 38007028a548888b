// A small stand-in for xUtils 2's RequestParams (file parts only), written for this project from
// its caller (ImageRecoverActivity.startUploadImageFile).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** Read by HttpUtils to build the multipart body. */
    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
