/*
 * Both methods open an HttpURLConnection and hand it to read. read collects the whole body,
 * decodes it as UTF-8, parses it as one JSON object and disconnects whether or not that succeeds.
 * Any exception on the way, whether a bad URL, a network error, an error status that makes
 * getInputStream throw, or a body that is not a JSON object, becomes null.
 */
package it.m4w.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Fetches a JSON object over HTTP; every failure gives null.
 */
public class JSONParser {

	/**
	 * Posts the params as a form and parses the JSON answer.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0)
					form.append('&');
				// The '=' is always written, and a null value leaves the value empty: pairs (a, "x
				// y") and (b, null) give "a=x+y&b=". A null params list throws and so yields null.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null)
					form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Enabling output makes HttpURLConnection send the request as a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * GETs the url, waiting at most timeout seconds to connect and to read.
	 */
	public JSONObject getJSONFromUrl(String url, int timeout) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The timeout is in seconds, so 5 gives 5000 ms. A timeout of 0 means
			// HttpURLConnection waits without limit.
			connection.setConnectTimeout(timeout * 1000);
			connection.setReadTimeout(timeout * 1000);
			return read(connection);
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject read(HttpURLConnection connection) throws Exception {
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			// Runs even when reading or parsing throws, so the connection is released before the
			// caller turns the exception into null.
			connection.disconnect();
		}
	}
}
