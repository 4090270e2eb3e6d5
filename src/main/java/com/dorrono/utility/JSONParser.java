/*
 * Fetches JSON objects over HTTP in three ways: makeHttpRequest sends form-encoded params over
 * HttpURLConnection, getJSONHttpURLConnection makes a plain GET, and getJSONHttpClient goes
 * through the Apache client. The first two read the body through read. makeHttpRequest turns any
 * error into a null result and a log line, while the other two throw to the caller.
 */
package com.dorrono.utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * POST sends params as a form body, GET as the query string. Returns the answer parsed as a
	 * JSON object, or null when the request or the parse fails.
	 */
	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		JSONObject jObj = null;
		try {
			// Params are URL-encoded as UTF-8 once and used as either the POST body or the query
			// string. An empty list gives an empty string, so a GET then ends in a bare "?".
			String query = URLEncodedUtils.format(params, "UTF-8");
			HttpURLConnection conn;
			// The match is case-sensitive: anything but exactly "POST", such as "post", takes the
			// GET path.
			if (method.equals("POST")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.getBytes("UTF-8"));
				os.close();
			} else {
				conn = (HttpURLConnection) new URL(url + "?" + query)
						.openConnection();
			}
			jObj = new JSONObject(read(conn.getInputStream()));
		} catch (Exception e) {
			Log.e("JSON Parser", "Error " + e.toString());
		}
		return jObj;
	}

	public JSONObject getJSONHttpURLConnection(String url) throws IOException,
			JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			return new JSONObject(read(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	public JSONObject getJSONHttpClient(String url) throws IOException,
			JSONException {
		HttpEntity entity = new DefaultHttpClient().execute(new HttpGet(url))
				.getEntity();
		return new JSONObject(EntityUtils.toString(entity, "UTF-8"));
	}

	static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split across
		// two 4096-byte reads still decodes correctly.
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}
}
