/*
 * Sends a JSON POST over HttpURLConnection and reads the whole reply as text, disconnecting in the
 * finally block whenever a connection was opened.
 */
package com.lanlemex.http;

import com.lanlemex.util.IOUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHunter {
	/**
	 * Timeouts in milliseconds: 15 s to connect, 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * POSTs body as UTF-8 JSON and returns the reply body as UTF-8 text. Any failure, including a
	 * status outside 2xx, gives null.
	 */
	public static String postString(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				IOUtil.closeQuietly(out);
			}
			// Integer division groups statuses by hundreds: 204 gives 2 and passes, 301 gives 3
			// and returns null.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] bytes = IOUtil.convertInputStreamToBytes(in);
				// A null result from the helper passes through as null rather than as an empty
				// string.
				return bytes == null ? null : new String(bytes, "UTF-8");
			} finally {
				IOUtil.closeQuietly(in);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
