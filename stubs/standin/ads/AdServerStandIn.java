// Stand-in for the ad servers, which are not rebuilt: an HTTP server on 127.0.0.1 (ephemeral port)
// that serves the CysaRio ad config (GET /sdk2/APP.xml, the placements added here), answers the
// CysaRio PSM ad request (POST /AdRequest) and the carrier banner's ad space (GET /ad?n=SPACE)
// with ad HTML made from the request, and keeps every request it was sent.
package standin.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServerStandIn implements HttpHandler
{
    private final HttpServer server;
    private final StringBuilder placements = new StringBuilder();
    private final List<String> requests = new ArrayList<String>();

    public AdServerStandIn() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** scheme://host:port of the server, for the "adlib.server" property and the PSM SERVER_URL. */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a placement to the ad config; rollover may be null. */
    public synchronized void addPlacement(String id, String network, String pubid, String siteid, String rollover)
    {
        placements.append("<placement id=\"").append(id).append("\" network=\"").append(network)
                .append("\" pubid=\"").append(pubid).append("\" siteid=\"").append(siteid).append('"');
        if (rollover != null) placements.append(" rollover=\"").append(rollover).append('"');
        placements.append("/>");
    }

    /** Each request so far as "METHOD path?query body". */
    public synchronized List<String> requests()
    {
        return new ArrayList<String>(requests);
    }

    public void stop()
    {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        synchronized (this)
        {
            requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + (body.length() > 0 ? " " + body : ""));
        }
        String type = "text/html";
        String answer;
        int status = 200;
        if (path.startsWith("/sdk2/"))
        {
            type = "text/xml";
            synchronized (this)
            {
                answer = "<placements>" + placements + "</placements>";
            }
        }
        else if (path.equals("/AdRequest"))
        {
            answer = adHtml("placement " + field(body, "placement") + ", site " + field(body, "siteid"));
        }
        else if (path.equals("/ad") && param(query, "n") != null)
        {
            answer = adHtml("ad space " + param(query, "n"));
        }
        else
        {
            status = 404;
            answer = "no such ad resource: " + path;
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String adHtml(String what)
    {
        return "<html><body><a href=\"http://127.0.0.1/click\">Ad for " + what + "</a></body></html>";
    }

    /** A field of the CysaRio request body, written as name:"value". */
    private static String field(String body, String name)
    {
        Matcher m = Pattern.compile("\\b" + name + ":\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private static String param(String query, String name) throws IOException
    {
        if (query == null) return null;
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
