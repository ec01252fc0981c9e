// Stand-in for the Twitter and Facebook endpoints that shared notes go to, which can't be had: an
// HTTP server on 127.0.0.1 (ephemeral port). Twitter's OAuth and REST paths (as twitter4j 2.2.0
// calls them) and the Graph paths that the com.a.a stand-in calls; sign-in approves at once for the
// one account it is started with (user id 1, so tokens read "1-..." as twitter4j expects), and every
// post is kept so a test can read it back.
package standin.social;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialEndpoints implements HttpHandler
{
    private final HttpServer server;
    private final String user;
    private int next = 1;
    /** request token -> verifier (null until the sign-in page is passed) */
    private final Map<String, String> requestTokens = new HashMap<String, String>();
    private final Map<String, String> twitterTokens = new HashMap<String, String>();
    private final Map<String, String> facebookTokens = new HashMap<String, String>();
    private final List<String> tweets = new ArrayList<String>();
    private final List<String> facebookPosts = new ArrayList<String>();
    /** While set, status updates are answered 503, as Twitter answers when it is over capacity. */
    private boolean overCapacity = false;

    /** Starts the endpoints; user is the account that signs in to both services. */
    public SocialEndpoints(String user) throws IOException
    {
        this.user = user;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String twitterUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/twitter/";
    }

    public String facebookUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/facebook";
    }

    /**
     * Points twitter4j (through the system properties its ConfigurationBuilder reads) and the
     * com.a.a stand-in ("facebook.graph.url") here. Must run before twitter4j is first used.
     */
    public void useForThisProcess()
    {
        System.setProperty("twitter4j.restBaseURL", twitterUrl() + "1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", twitterUrl() + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", twitterUrl() + "oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", twitterUrl() + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", twitterUrl() + "oauth/access_token");
        System.setProperty("facebook.graph.url", facebookUrl());
    }

    public synchronized List<String> tweets()
    {
        return new ArrayList<String>(tweets);
    }

    public synchronized List<String> facebookPosts()
    {
        return new ArrayList<String>(facebookPosts);
    }

    public synchronized void setOverCapacity(boolean overCapacity)
    {
        this.overCapacity = overCapacity;
    }

    public void stop()
    {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(read(exchange.getRequestBody())));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int code = 200;
        String reply;
        String type = "application/x-www-form-urlencoded";
        try
        {
            if (path.equals("/twitter/oauth/request_token"))
            {
                String token = "rt" + next++;
                requestTokens.put(token, null);
                reply = "oauth_token=" + token + "&oauth_token_secret=rs" + token + "&oauth_callback_confirmed=true";
            }
            else if (path.equals("/twitter/oauth/authenticate") || path.equals("/twitter/oauth/authorize"))
            {
                String token = params.get("oauth_token");
                if (!requestTokens.containsKey(token))
                {
                    code = 401;
                    reply = "unknown request token";
                }
                else
                {
                    String verifier = "v" + next++;
                    requestTokens.put(token, verifier);
                    exchange.getResponseHeaders().set("Location",
                            "voicemail://tweet?oauth_token=" + token + "&oauth_verifier=" + verifier);
                    code = 302;
                    reply = "";
                }
            }
            else if (path.equals("/twitter/oauth/access_token"))
            {
                String token = oauth(auth, "oauth_token");
                String verifier = params.containsKey("oauth_verifier") ? params.get("oauth_verifier") : oauth(auth, "oauth_verifier");
                if (verifier == null || !verifier.equals(requestTokens.remove(token)))
                {
                    code = 401;
                    reply = "invalid verifier";
                }
                else
                {
                    String access = "1-at" + next++;
                    twitterTokens.put(access, user);
                    reply = "oauth_token=" + access + "&oauth_token_secret=as" + access + "&user_id=1&screen_name=" + user;
                }
            }
            else if (path.equals("/twitter/1/statuses/update.json"))
            {
                type = "application/json";
                String status = params.get("status");
                String screenName = twitterTokens.get(oauth(auth, "oauth_token"));
                if (overCapacity)
                {
                    code = 503;
                    reply = "{\"error\":\"Twitter is over capacity.\"}";
                }
                else if (screenName == null)
                {
                    code = 401;
                    reply = "{\"error\":\"Could not authenticate you.\"}";
                }
                else if (status == null || status.length() > 140)
                {
                    code = 403;
                    reply = "{\"error\":\"Status is over 140 characters.\"}";
                }
                else
                {
                    tweets.add(status);
                    JSONObject json = new JSONObject();
                    json.put("id", tweets.size());
                    json.put("text", status);
                    json.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date()));
                    json.put("user", new JSONObject().put("id", 1).put("screen_name", screenName).put("name", screenName)
                            .put("created_at", json.get("created_at")));
                    reply = json.toString();
                }
            }
            else
            {
                type = "application/json";
                reply = graph(path, params).toString();
                if (reply.startsWith("{\"error\""))
                    code = 400;
            }
        }
        catch (JSONException e)
        {
            code = 500;
            reply = e.getMessage();
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject graph(String path, Map<String, String> params) throws JSONException
    {
        if (path.equals("/facebook/oauth/access_token"))
        {
            String token = "fb" + next++;
            facebookTokens.put(token, user);
            return new JSONObject().put("access_token", token).put("expires_in", 0);
        }
        String name = facebookTokens.get(params.get("access_token"));
        if (name == null)
            return error("Error validating access token", 190);
        if (path.equals("/facebook/me"))
            return new JSONObject().put("id", "1").put("name", name);
        if (path.equals("/facebook/me/feed") && params.get("message") != null)
        {
            facebookPosts.add(params.get("message"));
            return new JSONObject().put("id", "1_" + facebookPosts.size());
        }
        return error("Unknown path " + path, 100);
    }

    private static JSONObject error(String message, int code) throws JSONException
    {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException").put("code", code));
    }

    private static String oauth(String header, String name) throws IOException
    {
        if (header == null)
            return null;
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : null;
    }

    private static Map<String, String> form(String text) throws IOException
    {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null && text.length() > 0)
            for (String pair : text.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return map;
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        return body.toString("UTF-8");
    }
}
