package com.cysario.adlib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A POST of the request body to the ad server, run on its own thread. A 200 answer goes to
 * processResponse, anything else sets errorCode and responseText and goes to handleRequestError.
 * The system property "adlib.server" (scheme://host:port) points every library request at another server.
 */
abstract class AdRequestBase implements Runnable {
	boolean cancelled;
	int errorCode;
	boolean gzipped;
	byte[] responseBytes;
	String responseText;

	protected abstract String getRequestName();
	protected abstract String getBaseUrl();
	protected abstract String buildRequestBody();
	public abstract boolean processResponse();
	public abstract void handleRequestError();

	/** The url with its scheme and host replaced by the "adlib.server" setting when one is given. */
	static String serverUrl(String url) {
		String server = System.getProperty("adlib.server");
		if (server == null || server.length() == 0) return url;
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return server + (path == -1 ? "/" : url.substring(path));
	}

	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(getBaseUrl()) + getRequestName()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			OutputStream os = conn.getOutputStream();
			os.write(buildRequestBody().getBytes("UTF-8"));
			os.close();
			errorCode = conn.getResponseCode();
			gzipped = "gzip".equalsIgnoreCase(conn.getContentEncoding());
			InputStream is = errorCode == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) != -1;) bos.write(buf, 0, n);
				is.close();
			}
			responseBytes = bos.toByteArray();
			if (cancelled) return;
			if (errorCode == HttpURLConnection.HTTP_OK) {
				processResponse();
				return;
			}
			responseText = new String(responseBytes, "UTF-8");
		} catch (Exception e) {
			AdLog.logException(e);
			errorCode = 10014;
			responseText = String.valueOf(e.getMessage());
		} finally {
			if (conn != null) conn.disconnect();
		}
		if (!cancelled) handleRequestError();
	}
}
