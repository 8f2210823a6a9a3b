/*
 * Network helpers: a connectivity check, and a blocking form POST that retries and reads the body
 * as UTF-8. httpPost encodes the params once with toFormBody, then tries the request up to
 * tryTimes times, and readAll collects the body of the first HTTP 200.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetUtil {

	private static final String LOG_TAG = NetUtil.class.getSimpleName();

	/**
	 * In milliseconds, applied both to connecting and to each read.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * False both when there is no active network and when the active one is not connected yet.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * POSTs params as a UTF-8 form to url with the given User-Agent and returns the response body.
	 * It makes up to tryTimes attempts and returns null when none of them gets an HTTP 200.
	 * Blocking, so call it off the main thread.
	 */
	public static String httpPost(String url, Map<String, String> params, String userAgent, int tryTimes) {
		String body = toFormBody(params);
		// A tryTimes of 0 or less makes no attempt and returns null; retries follow one another at
		// once, with no wait.
		for (int i = 0; i < tryTimes; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				if (userAgent != null) {
					conn.setRequestProperty("User-Agent", userAgent);
				}
				byte[] data = body.getBytes("UTF-8");
				// The length is known in advance, so the body is streamed with a fixed
				// Content-Length.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();

				int code = conn.getResponseCode();
				// Any other status, even another 2xx, counts as a failed attempt and the loop
				// moves on.
				if (code != HttpURLConnection.HTTP_OK) {
					SwitchLogger.w(LOG_TAG, "httpPost " + url + " got " + code);
					continue;
				}
				return readAll(conn.getInputStream());
			} catch (Exception e) {
				SwitchLogger.w(LOG_TAG, "httpPost " + url + " failed: " + e.toString());
			} finally {
				if (conn != null) {
					// Runs on every path, including after the body has been read and returned.
					conn.disconnect();
				}
			}
		}
		return null;
	}

	private static String toFormBody(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				// Keys and values are URL-encoded and a null value becomes empty, e.g. {"a b":
				// "x&y"} gives "a+b=x%26y"; pairs follow the map's iteration order.
				sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			SwitchLogger.e(e);
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
