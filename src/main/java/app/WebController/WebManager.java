/*
 * Static HTTP helpers. openUrl performs a GET using Conn's TIME_OUT for both the connect and read
 * timeouts, and returns the whole body decoded as UTF-8. encodeUrl prepares one value for a query
 * string, and gives an empty string for null. Callers build a URL by concatenating encodeUrl
 * results and pass it to openUrl, which reports every failure as an IOException.
 */
package app.WebController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.Config.Conn;

public class WebManager implements Conn {

	/**
	 * HTTP GET; returns the body, throws when the request fails
	 */
	public static String openUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		try {
			// Any status but 200 fails, including other 2xx codes, and the message carries the
			// code and the URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every throw, so the connection is released either way.
			conn.disconnect();
		}
	}

	/**
	 * URL-encodes a parameter; null gives ""
	 */
	public static String encodeUrl(String value) {
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
