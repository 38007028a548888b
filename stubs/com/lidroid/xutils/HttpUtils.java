// A small stand-in for xUtils 2's HttpUtils, written for this project from its caller
// (ImageRecoverActivity.startUploadImageFile): send runs the request with HttpURLConnection on a
// background thread (a POST carries the params' files as multipart/form-data) and delivers
// onLoading / onSuccess / onFailure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * send hands each request to a new thread, where execute writes a multipart body only for POST and
 * turns a status of 300 or more into an IOException. The result or failure, and every onLoading
 * from writeMultipart, is posted to the main looper's Handler. Fixed-length streaming needs the
 * exact total up front, so writeMultipart first sums each part's header, file length and CRLF plus
 * the closing boundary.
 */
public class HttpUtils {

    private final int timeoutMillis;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Returns nothing in this stub, whereas the library's send returns a handler through which the
     * request can be cancelled.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread(() -> {
            try {
                final String result = execute(method, url, params, callBack);
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>(result)));
            } catch (IOException e) {
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(() -> callBack.onFailure(new HttpException(msg, e), msg));
            }
        }).start();
    }

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                           RequestCallBack<String> callBack) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                writeMultipart(conn, params, callBack);
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : readText(in);
            if (code >= 300) {
                throw new IOException(code + " " + conn.getResponseMessage());
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private void writeMultipart(HttpURLConnection conn, RequestParams params, final RequestCallBack<String> callBack)
            throws IOException {
        String boundary = "----HttpUtilsBoundary" + System.currentTimeMillis();
        byte[] crlf = "\r\n".getBytes(StandardCharsets.UTF_8);
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        List<byte[]> heads = new ArrayList<>();
        List<File> files = new ArrayList<>();
        long total = end.length;
        if (params != null) {
            for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
                File file = part.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                byte[] head = ("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8);
                heads.add(head);
                files.add(file);
                total += head.length + file.length() + crlf.length;
            }
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        long current = 0;
        try (OutputStream out = conn.getOutputStream()) {
            byte[] buffer = new byte[16 * 1024];
            for (int i = 0; i < files.size(); i++) {
                out.write(heads.get(i));
                current += heads.get(i).length;
                try (InputStream in = new FileInputStream(files.get(i))) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        postLoading(callBack, total, current);
                    }
                }
                out.write(crlf);
                current += crlf.length;
            }
            out.write(end);
        }
        postLoading(callBack, total, total);
    }

    private void postLoading(final RequestCallBack<String> callBack, final long total, final long current) {
        mainHandler.post(() -> callBack.onLoading(total, current, true));
    }

    private static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
