// Stand-in for the analytics endpoint, which can't be had: an HTTP server on 127.0.0.1 (ephemeral
// port) that accepts the engine's upload posts and keeps every event it receives.
package standin.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsEndpoint implements HttpHandler
{
    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final List<String> targets = new ArrayList<String>();

    public AnalyticsEndpoint() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/events", this);
        server.start();
    }

    /** The address to set as AnalyticsServerURL. */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
    }

    /** Events received so far, each {"name", "time", "data"}, oldest first. */
    public synchronized List<JSONObject> events()
    {
        return new ArrayList<JSONObject>(events);
    }

    /** The path and query of each request received so far, oldest first. */
    public synchronized List<String> targets()
    {
        return new ArrayList<String>(targets);
    }

    public void stop()
    {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        synchronized (this)
        {
            targets.add(exchange.getRequestURI().toString());
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        int code;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            code = 405;
            reply = "{\"error\":\"POST only\"}";
        }
        else try
        {
            JSONArray received = new JSONObject(body.toString("UTF-8")).getJSONArray("events");
            synchronized (this)
            {
                for (int i = 0; i < received.length(); i++)
                    events.add(received.getJSONObject(i));
                reply = "{\"received\":" + received.length() + ",\"stored\":" + events.size() + "}";
            }
            code = 200;
        }
        catch (JSONException e)
        {
            code = 400;
            reply = "{\"error\":\"" + e.getMessage().replace('"', '\'') + "\"}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
