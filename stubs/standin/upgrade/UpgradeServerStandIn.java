// Stand-in for the upgrade server, which can't be had: an HTTP server on 127.0.0.1 (ephemeral
// port). It holds the release it is given (version, mandated version, update list, package file)
// and serves, under <base>{eng|prod}/<carrier>/<model>/<os>/, the version.xml and version.json
// computed from that release and the package file they name. It keeps the path of each request.
package standin.upgrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class UpgradeServerStandIn implements HttpHandler
{
    private final HttpServer server;
    private final List<String> requests = new ArrayList<String>();
    private String versionLabel;
    private String mandatedVersionLabel;
    private String updateList;
    private byte[] packageFile;

    public UpgradeServerStandIn() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The upgrade server URL (config 1284). */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Holds a release; mandatedVersionLabel may be null when no version is mandated. */
    public synchronized void publish(String versionLabel, String mandatedVersionLabel, String updateList, byte[] packageFile)
    {
        this.versionLabel = versionLabel;
        this.mandatedVersionLabel = mandatedVersionLabel;
        this.updateList = updateList;
        this.packageFile = packageFile;
    }

    public synchronized List<String> requests()
    {
        return new ArrayList<String>(requests);
    }

    public void stop()
    {
        server.stop(0);
    }

    private String fileName()
    {
        return "cm-android-" + versionLabel + ".apk";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        String[] parts = path.split("/");
        byte[] body = null;
        String type = "text/xml";
        synchronized (this)
        {
            requests.add(path);
            if (versionLabel != null && parts.length == 6 && ("eng".equals(parts[1]) || "prod".equals(parts[1])))
            {
                if ("version.xml".equals(parts[5]))
                {
                    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Upgrade>\n");
                    element(xml, "VersionLabel", versionLabel);
                    element(xml, "VersionText", "Version " + versionLabel + " is available.");
                    if (mandatedVersionLabel != null)
                    {
                        element(xml, "MandatedVersionLabel", mandatedVersionLabel);
                        element(xml, "MandatedText", "Version " + mandatedVersionLabel + " is required.");
                    }
                    element(xml, "BuildType", parts[1]);
                    element(xml, "UpdateListText", updateList == null ? "" : updateList);
                    body = xml.append("</Upgrade>\n").toString().getBytes("UTF-8");
                }
                else if ("version.json".equals(parts[5]))
                {
                    body = ("{\"response\":{\"entries\":[{\"url\":\"" + url() + dir.substring(1) + fileName() + "\"}]}}").getBytes("UTF-8");
                    type = "application/json";
                }
                else if (parts[5].equals(fileName()) && packageFile != null)
                {
                    body = packageFile;
                    type = "application/vnd.android.package-archive";
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null)
        {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static void element(StringBuilder xml, String name, String text)
    {
        xml.append('<').append(name).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;"))
            .append("</").append(name).append(">\n");
    }
}
