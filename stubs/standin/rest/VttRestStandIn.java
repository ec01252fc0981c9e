// Stand-in for the voice-to-text REST server (config 6144 "REST locator URL"); not the real service.
// Plain Java on 127.0.0.1 with an ephemeral port. It keeps plans, subscriber preferences, consent and
// posted greetings, and answers in the XML shapes that vtt/XmlResponseHandler reads. A subscription is
// a purchase: every subscriber is unpaid (no active subscription) until a test calls setPaid.
package standin.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VttRestStandIn {

    /** One plan offered; code is the PlanCode the client subscribes with. */
    public static final class Plan {
        public final int code;
        public final String name;
        public final String price;
        public final int type;

        public Plan(int code, String name, String price, int type) {
            this.code = code;
            this.name = name;
            this.price = price;
            this.type = type;
        }
    }

    /** What is stored for one subscriber (by the 10-digit mdn in the path). */
    public static final class Subscriber {
        public final Map<String, String> preferences = new HashMap<>();
        public int requestedPlan = -1;
        public int paidPlan = -1;
        public long paidUntil = 0;
        public String consent = null;
        public String greetingType = null;
        public String greetingName = null;
        public byte[] greeting = null;
        public String greetingContentType = null;
    }

    private final HttpServer server;
    private final List<Plan> plans = new ArrayList<>();
    private final Map<String, Subscriber> subscribers = new HashMap<>();

    public VttRestStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    /** The locator URL to store under config 6144; resources are appended to it. */
    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public synchronized void addPlan(Plan plan) { plans.add(plan); }

    public synchronized Subscriber subscriber(String mdn) {
        return subscribers.computeIfAbsent(mdn, k -> new Subscriber());
    }

    /** The only way to make a subscriber paid: a test's own call. */
    public synchronized void setPaid(String mdn, int planCode, long untilSeconds) {
        Subscriber s = subscriber(mdn);
        s.paidPlan = planCode;
        s.paidUntil = untilSeconds;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        String reply;
        synchronized (this) {
            reply = answer(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        byte[] out = reply == null ? new byte[0] : reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private String answer(String method, String path, String contentType, byte[] body) throws IOException {
        String[] p = path.split("/");
        if (p.length >= 2 && p[0].equals("subscription") && method.equals("POST")) {
            return greeting(subscriber(p[1]), contentType, body);
        }
        if (p.length >= 2 && p[0].equals("service")) {
            return "<Response><Code>0</Code><Message>" + xml(p[1]) + "</Message></Response>";
        }
        if (p.length >= 2 && p[0].equals("adoptin")) {
            return "<adoptin><Code>0</Code></adoptin>";
        }
        if (p.length < 2) {
            return null;
        }
        Subscriber s = subscriber(p[0]);
        Map<String, String> form = form(new String(body, "UTF-8"));
        switch (p[1]) {
            case "vms":
                return "<VmsList></VmsList>";
            case "plans":
                return plansXml();
            case "subscription":
                return details(s, null);
            case "subscribe":
                keepPreferences(s, form);
                s.requestedPlan = parse(form.get("planCode"));
                return details(s, isActive(s) ? null : "no active subscription: payment required");
            case "unsubscribe":
                s.requestedPlan = -1;
                return details(s, null);
            case "preferences":
                if (method.equals("POST")) {
                    keepPreferences(s, form);
                }
                return preferencesXml(s);
            case "consent":
                s.consent = form.get("eula");
                return "<Response><Code>0</Code><Message>consent " + xml(s.consent) + "</Message></Response>";
            default:
                return null;
        }
    }

    private boolean isActive(Subscriber s) {
        return s.paidPlan >= 0 && s.paidUntil > System.currentTimeMillis() / 1000;
    }

    private String details(Subscriber s, String why) {
        // Status 1 is active; 0 means no subscription.
        StringBuilder b = new StringBuilder("<SubscriptionDetails><Subscription>");
        b.append("<Status>").append(isActive(s) ? 1 : 0).append("</Status>");
        b.append("<Expiration>").append(isActive(s) ? s.paidUntil : 0).append("</Expiration>");
        if (why != null) {
            b.append("<Error ResponseCode=\"402\" ErrorCode=\"402\" Description=\"").append(xml(why)).append("\"/>");
        }
        // the plan subscribed to, inside the Subscription (CurrentPlan would be the pending second plan)
        for (Plan plan : plans) {
            if (isActive(s) && plan.code == s.paidPlan) {
                b.append("<Plan>").append(planFields(plan)).append("</Plan>");
            }
        }
        return b.append("</Subscription></SubscriptionDetails>").toString();
    }

    private String plansXml() {
        StringBuilder b = new StringBuilder("<Plans>");
        for (Plan plan : plans) {
            b.append("<Plan>").append(planFields(plan)).append("</Plan>");
        }
        return b.append("</Plans>").toString();
    }

    private static String planFields(Plan plan) {
        return "<PlanName>" + xml(plan.name) + "</PlanName><PlanCode>" + plan.code + "</PlanCode><PlanType>"
                + plan.type + "</PlanType><Price>" + xml(plan.price) + "</Price>";
    }

    private String preferencesXml(Subscriber s) {
        return "<Preferences><ArchiveMode>" + xml(s.preferences.get("archiveMode")) + "</ArchiveMode><ArchiveEmail>"
                + xml(s.preferences.get("email")) + "</ArchiveEmail><FromName>" + xml(s.preferences.get("fromName"))
                + "</FromName><Lang>" + xml(s.preferences.get("lang")) + "</Lang></Preferences>";
    }

    private static void keepPreferences(Subscriber s, Map<String, String> form) {
        for (String key : new String[] {"fromName", "email", "archiveMode", "lang"}) {
            if (form.containsKey(key)) {
                s.preferences.put(key, form.get(key));
            }
        }
    }

    /** Keeps the greeting from a multipart/form-data body: the "type" text part and the audio part. */
    private String greeting(Subscriber s, String contentType, byte[] body) throws IOException {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || !contentType.startsWith("multipart/form-data")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(at + 9)).getBytes("ISO-8859-1");
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headStart = pos + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, "ISO-8859-1");
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            if (head.contains("name=\"type\"")) {
                s.greetingType = new String(data, "US-ASCII");
            } else if (head.contains("audio/")) {
                s.greeting = data;
                s.greetingContentType = head.substring(head.indexOf("audio/")).split("[\r\n;]")[0];
                int fn = head.indexOf("filename=\"");
                s.greetingName = fn < 0 ? null : head.substring(fn + 10, head.indexOf('"', fn + 10));
            }
            pos = next;
        }
        return s.greeting == null ? null : "<Response><Code>0</Code><Message>greeting " + s.greeting.length + "</Message></Response>";
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = Math.max(0, from); i + what.length <= data.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
