/*
 * Posts form-encoded parameters to a URL on its own thread and hands the response stream and a
 * status code to a ResponseListener. The caller creates the task with the URL, calls configure,
 * and then starts the thread. Status stays 0 on success, becomes 3 for an unknown host and 2 for
 * any other failure. A single cookie store shared by all instances resends the kept cookies on
 * every later post. Calling setListener marks the task done, which acts as a cancel: run then
 * skips or stops after the callback and notifies the StatusListener with 4.
 */
package com.lanrerex.integration.data;

import com.lanrerex.auth.Strings;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.network.HttpConnection;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public final class FormPostTask extends Thread {

	/**
	 * Static and unsynchronized, shared by every task; it holds only cookie names accepted by
	 * storeCookies.
	 */
	private static Map cookies = new HashMap();

	private int status = 0;

	private Map params;

	private ResponseListener callback;

	private Object lock = new Object();

	/**
	 * Guarded by lock; set only by setListener, and read by run and ResponseStream.saveTo to abort
	 * work.
	 */
	private boolean done = false;

	private String url;

	StatusListener listener = null;

	public FormPostTask(final String surl) {
		url = surl;
	}

	/**
	 * Returns null and leaves a non-zero status on any failure. An SSLException triggers exactly
	 * one retry, with the trust manager installed for that and all later connections.
	 */
	private ResponseStream post(final Map params) {
		String query = "";

		if (params != null) {
			final StringBuilder res = new StringBuilder();
			for (Iterator it = params.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				// Keys are appended unencoded and values are UTF-8 URL-encoded; {a=1, b=x y} gives
				// "a=1&b=x+y" in map iteration order.
				res.append(key).append("=").append(
						encodeValue(String.valueOf(params.get(key)))).append("&");
			}
			// Drops the trailing '&'; an empty map leaves the query as "".
			if (res.length() > 0) {
				res.setLength(res.length() - 1);
			}
			query = res.toString();
		}

		try {
			URLConnection connection = openConnection3(query);
			if (connection == null) {
				status = 2;
				return null;
			}

			try {
				final OutputStreamWriter wr = new OutputStreamWriter(
						connection.getOutputStream());
				wr.write(query);
				wr.flush();

				connection.connect();
			} catch (final SSLException ex) {
				DebugLog.logDebug(23, ex.toString());
				// If the trust manager was already in place, a second attempt would fail the same
				// way, so the task gives up.
				if (HttpConnection.isTrustInstalled()) {
					status = 2;
					return null;
				}

				// retry once with the trust manager installed
				HttpConnection.markTrustInstalled();
				try {
					connection = openConnection3(query);
					if (connection == null) {
						status = 2;
						return null;
					}

					final OutputStreamWriter wr = new OutputStreamWriter(
							connection.getOutputStream());
					wr.write(query);
					wr.flush();

					connection.connect();

				} catch (final UnknownHostException ex2) {
					status = 3;
					return null;
				} catch (final MalformedURLException ex2) {
					status = 2;
					ex2.printStackTrace();
					return null;
				} catch (final Exception e2) {
					status = 2;
					e2.printStackTrace();
					return null;
				}
			} catch (final UnknownHostException ex) {
				status = 3;
				return null;
			} catch (final MalformedURLException ex) {
				status = 2;
				ex.printStackTrace();
				return null;
			} catch (final Exception e) {
				status = 2;
				e.printStackTrace();
				return null;
			}

			final InputStream stream = connection.getInputStream();
			if (stream == null) {
				throw new RuntimeException("stream is null");
			}

			// Only the cookie named S (or s) is kept from the response headers.
			storeCookies(connection, new String[] { "S" });

			return new ResponseStream(new DataInputStream(stream));
		} catch (final UnknownHostException ex) {
			status = 3;
			return null;
		} catch (final MalformedURLException ex) {
			status = 2;
			ex.printStackTrace();
			return null;
		} catch (final Exception e) {
			status = 2;
			e.printStackTrace();
			return null;
		}
	}

	private static String encodeValue(final String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (final UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns null instead of throwing, so post maps any setup failure to status 2.
	 */
	private URLConnection openConnection3(final String query) {
		URLConnection connection;

		try {
			URL url_conn = new URL(url);

			connection = url_conn.openConnection();

			if (connection instanceof HttpsURLConnection) {
				try {
					// The trust manager is installed only after a previous SSL failure has set the
					// flag.
					if (HttpConnection.isTrustInstalled()) {
						HttpConnection
								.installTrustManager((HttpsURLConnection) connection);
					}
				} catch (final KeyManagementException ex) {
					ex.printStackTrace();
				} catch (final NoSuchAlgorithmException ex) {
					ex.printStackTrace();
				}
			}
			connection.setDoOutput(true);
			final String cookieString = buildCookieHeader();
			if (cookieString.length() > 0) {
				connection.setRequestProperty("Cookie", cookieString);
			}
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// The length is the query's byte count in the platform default charset, the same
			// charset the OutputStreamWriter in post uses for the body.
			connection.setRequestProperty("Content-Length", String
					.valueOf(query.getBytes().length));

		} catch (final Exception e) {
			connection = null;
		}

		return connection;
	}

	// keeps only the cookies whose names are listed in cookieNames
	private static void storeCookies(final URLConnection connection,
			final String[] cookieNames) {
		// Each Set-Cookie value is split at ';' and each part at its first '='; "S=abc; Path=/"
		// stores S=abc, while " Path" keeps its leading space and is never matched.
		final Map headers = connection.getHeaderFields();
		final Map keys = new HashMap();

		for (int i = 0; i < cookieNames.length; ++i) {
			keys.put(cookieNames[i], cookieNames[i]);
		}

		final Iterator iter = headers.keySet().iterator();
		while (iter.hasNext()) {
			final String header = (String) iter.next();
			if (Strings.isBlank(header)) {
				continue;
			}

			if (!header.equalsIgnoreCase("set-cookie")) {
				continue;
			}

			final List cookielist = (List) headers.get(header);
			for (int i = 0; i < cookielist.size(); ++i) {
				final String cookie = (String) cookielist.get(i);
				final StringTokenizer values = new StringTokenizer(cookie, ";");
				while (values.hasMoreTokens()) {
					final String current = values.nextToken();
					final int sep = current.indexOf("=");
					if (sep < 0) {
						continue;
					}
					final String key = current.substring(0, sep);
					final String value = current.substring(sep + 1);
					boolean hasKey = keys.containsKey(key);
					// A name matches if it is listed exactly or if its lowercase form is listed.
					if (!hasKey)
						hasKey = keys.containsKey(key.toLowerCase());

					if (hasKey) {
						cookies.put(key, value);
					}
				}

			}

		}

	}

	/**
	 * Notifies at most once, because the listener is cleared after the call.
	 */
	private void releaseListener() {
		if (listener != null) {
			listener.onStatus(4);
			listener = null;
		}
	}

	/**
	 * Produces "name=value;" for each stored cookie, so a single cookie S=abc gives "S=abc;" and
	 * an empty store gives "", which causes the Cookie header to be skipped.
	 */
	private static String buildCookieHeader() {
		final StringBuilder res = new StringBuilder();
		for (Iterator it = cookies.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			res.append(key).append("=").append((String) cookies.get(key))
					.append(";");
		}

		return res.toString();
	}

	/**
	 * Setting a listener also marks the task done, so this is the way to cancel a running or
	 * pending post.
	 */
	public final void setListener(final StatusListener slistener) {
		synchronized (lock) {
			listener = slistener;
			done = true;
		}
	}

	public final void configure(final Map params, final ResponseListener hnd) {
		this.params = params;
		this.callback = hnd;
	}

	public final boolean isDone() {
		synchronized (lock) {
			return done;
		}
	}

	@Override
	public final void run() {
		ResponseStream response = null;
		try {
			response = post(params);
		} catch (final Exception ex) {
			status = 2;
			ex.printStackTrace();
		}

		if (isDone()) {
			releaseListener();
			return;
		}

		if (callback != null)
			callback.onResponse(response, status);

		if (isDone()) {
			releaseListener();
			return;
		}
	}
}
