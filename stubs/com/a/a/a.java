// Stand-in for the Facebook SDK's asynchronous Graph runner (the SDK, a sign-in service, is not
// rebuilt). Requests go to the endpoint named by the system property "facebook.graph.url" (a
// local stand-in), never to a real host; with the property unset a request fails.
package com.a.a;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class a {

    private final e session;

    public a(e session) {
        this.session = session;
    }

    /** Sends the request on its own thread and hands the reply or the failure to the listener. */
    public void request(final String path, final Bundle params, final String method, final c listener) {
        final Bundle sent = new Bundle(params);
        if (session.getAccessToken() != null)
            sent.putString("access_token", session.getAccessToken());
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(request(path, sent, method));
                } catch (FileNotFoundException e) {
                    listener.onFileNotFoundException(e);
                } catch (MalformedURLException e) {
                    listener.onMalformedURLException(e);
                } catch (IOException e) {
                    listener.onIOException(e);
                }
            }
        }.start();
    }

    /** One Graph request; the reply body is returned whatever the status, as Graph errors are JSON. */
    static String request(String path, Bundle params, String method) throws IOException {
        String base = System.getProperty("facebook.graph.url");
        if (base == null)
            throw new MalformedURLException("facebook.graph.url is not set");
        StringBuilder form = new StringBuilder();
        for (String key : params.keySet()) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        boolean post = "POST".equals(method);
        String url = base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
        connection.setRequestMethod(post ? "POST" : "GET");
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null)
            throw new FileNotFoundException(url);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        in.close();
        return body.toString("UTF-8");
    }
}
