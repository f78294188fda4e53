/*
 * Downloads a URL's body over a plain HttpURLConnection, copying the stream in 4096-byte chunks
 * into memory and decoding it as UTF-8; a bad URL, failed connection or failed read is logged and
 * gives the empty string.
 */
package com.alberia.onlineshop;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpUtils {

	// body of an HTTP GET of url, or "" when the request fails
	public String fetchUrlContent(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("HttpUtils", "Error fetching " + url + " " + e.toString());
			return "";
		} finally {
			// connection stays null when the URL constructor or openConnection throws.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
