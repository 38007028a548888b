/*
 * Talks to the app's server. Each public method names one endpoint path and its form fields and
 * passes them to post, which sends a URL-encoded POST to ZZApplication.serverUrl plus that path
 * and returns the response body as text. Calls that need a login read the token saved under
 * "tokenid", sending an empty string when none is saved. post blocks on the network, so these
 * methods must run off the main thread. Any failure, including a status other than 200, comes out
 * as HttpException.
 */
package com.ls2021.androidinforecover.util.network;

import android.content.Context;

import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.network.http.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 与服务器的接口，每个方法返回服务器的 JSON 文本
 */
public class SealHttpAction {
	private final Context mContext;
	private final SharedPreferencesSettings sps;

	public SealHttpAction(Context context) {
		mContext = context;
		sps = new SharedPreferencesSettings(context);
	}

	/**
	 * 应用配置（广告开关等）
	 */
	public String getAppAd() throws HttpException {
		return post("/app/getAppAd", "qudao", ZZApplication.qudao, "packageName", mContext.getPackageName());
	}

	public String getUserData() throws HttpException {
		return post("/user/getUserData", "token", token());
	}

	public String getBannerList() throws HttpException {
		return post("/app/getBannerList", "qudao", ZZApplication.qudao);
	}

	public String getPaySpecs() throws HttpException {
		return post("/pay/getPaySpecs", "token", token());
	}

	public String login(String phone, String password) throws HttpException {
		return post("/user/login", "phone", phone, "password", password);
	}

	public String updateUserName(String userName) throws HttpException {
		return post("/user/updateUserName", "token", token(), "userName", userName);
	}

	public String changePassword(String oldPassword, String newPassword) throws HttpException {
		return post("/user/changePassword", "token", token(), "oldPassword", oldPassword, "newPassword", newPassword);
	}

	public String payOrder(String specsId) throws HttpException {
		return post("/pay/payOrder", "token", token(), "specsId", specsId);
	}

	/**
	 * 照片恢复清晰
	 */
	public String aliEnhanceImageColor(String imageUrl, String type, String mode) throws HttpException {
		return post("/image/aliEnhanceImageColor", "token", token(), "imageUrl", imageUrl, "outputFormat", type, "mode", mode);
	}

	/**
	 * 黑白照片上色
	 */
	public String aliColorizeImage(String imageUrl) throws HttpException {
		return post("/image/aliColorizeImage", "token", token(), "imageUrl", imageUrl);
	}

	private String token() {
		// Read on every call, so a token saved after login is used by the next request without
		// recreating this object.
		return sps.getPreferenceValue("tokenid", "");
	}

	/**
	 * 以表单方式 POST，参数按 名称,值 成对传入
	 */
	private String post(String path, String... params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are read two at a time, so an odd count would overrun params; every caller
			// here passes an even count.
			for (int i = 0; i < params.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Only values are encoded, not names, and a null value is sent as an empty field;
				// login("138", "a b") gives phone=138&password=a+b.
				body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(ZZApplication.serverUrl + path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// getResponseCode sends the request and waits for the status; any code but 200, even
			// another 2xx, counts as failure.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpException("HTTP " + code);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				// Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
				// across two reads is not broken.
				return bytes.toString("UTF-8");
			}
		} catch (HttpException e) {
			// Rethrown as is so the status message is not wrapped again by the general catch
			// below.
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		} finally {
			// Runs on success and failure alike, releasing the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
