/*
 * Sends one JSON POST per call and returns the reply body as a string. It throws IOException on a
 * transport failure or on any status other than 200.
 */
package com.lorberel.jkm.network;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a method's parameters as JSON to the service and returns the reply's body. The service's
 * base URL is the system property jkm.service.url, read at each call.
 */
public class WebService {

	private static final String DEFAULT_URL = "http://localhost:8080/JKMService.asmx/";

	public String webInvoke(String method, JSONObject params) throws IOException {

		// The method name is appended to the base as it stands, so the base must end with a slash:
		// a base ending /JKMService.asmx/ plus getMobileLogin gives
		// .../JKMService.asmx/getMobileLogin.
		URL url = new URL(System.getProperty("jkm.service.url", DEFAULT_URL) + method);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

			OutputStream out = connection.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();

			// An error status throws here, which the handler reports as a network error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Chunks are collected as raw bytes and decoded as UTF-8 once at the end, so a
			// character split across two 4096-byte reads stays whole.
			while ((read = in.read(buffer)) != -1)
				body.write(buffer, 0, read);
			in.close();

			return body.toString("UTF-8");

		} finally {
			// Runs on every path, including the status throw.
			connection.disconnect();
		}
	}

}
